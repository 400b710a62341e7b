/*
 * Shows one wallpaper collection: a header with its cover image, name, description and picture
 * count, followed by a paged list of its wallpapers. The collection's fields come from intent
 * extras set by WallpaperCollectionActivity. getWallpapers then requests pictures for the
 * collection id at offset limit, and the success listener appends them to list and advances limit
 * by 20. onLoadMode asks for the next page when the list needs more, and tapping a picture opens
 * DetailImageActivity with its full-size link.
 */
package com.talvibex.appstorevn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.adapter.WallpaperAdapter;
import com.talvibex.appstorevn.model.Wallpaper;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;
import com.talvibex.appstorevn.view.SwipeBackActivity;
import com.talvibex.appstorevn.view.SwipeBackLayout;
import com.ctrlplusz.anytextview.AnyTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperActivity extends SwipeBackActivity implements StaggeredLoadModeView.OnLoadMode {
    private StaggeredLoadModeView listWall;
    private NetworkOperator networkOperator;
    /**
     * Inflated from the same item_wall_collection layout that WallpaperCollectionActivity uses for
     * its rows, and added as this list's first row.
     */
    private View header;
    private FadeInNetworkImageView avatar;
    private AnyTextView tvname, tvdesc, number;
    private WallpaperAdapter adapter;
    private ProgressBar loading;
    private ArrayList<Wallpaper> list = new ArrayList<Wallpaper>();
    /**
     * Offset of the next picture request; starts at 0 and grows by 20 for each page with status 0.
     */
    private int limit = 0;
    private String cover = "", name = "", desc = "", id = "";
    private int number_pics = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);
        networkOperator = NetworkOperator.getInstance().init(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it becomes part of the list only through addHeaderView below.
        header = inflater.inflate(R.layout.item_wall_collection, null);
        listWall = (StaggeredLoadModeView) findViewById(R.id.list_app);
        loading = (ProgressBar) findViewById(R.id.loading);
        listWall.addHeaderView(header);
        adapter = new WallpaperAdapter(this, R.layout.item_wallpaper, list);
        listWall.setAdapter(adapter);
        listWall.setOnLoadMode(this);
        avatar = (FadeInNetworkImageView) header.findViewById(R.id.avatar);
        tvname = (AnyTextView) header.findViewById(R.id.name);
        tvdesc = (AnyTextView) header.findViewById(R.id.desc);
        number = (AnyTextView) header.findViewById(R.id.number_image);

        Intent intent = getIntent();
        // Loading and item clicks are set up only when an intent is present; missing string extras
        // come back as null, and NUMBER falls back to 0.
        if (intent != null) {
            name = intent.getStringExtra("NAME");
            id = intent.getStringExtra("ID");
            cover = intent.getStringExtra("COVER");
            desc = intent.getStringExtra("DES");
            number_pics = intent.getIntExtra("NUMBER", 0);
            tvname.setText(name);
            tvdesc.setText(desc);
            actionBar.setTitle(name);
            avatar.setImageUrl(cover, MyVolley.getImageLoader());
            // Example: NUMBER 12 shows "12 Images".
            number.setText(number_pics + " Images");
            // The first page is requested only after id has been read from the extras.
            getWallpapers();
            listWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 is the header view
                    if (i != 0) {
                        // Opens the full image: the pic link, not the thumbnail, goes into the
                        // "LINK" extra.
                        Wallpaper item = (Wallpaper) adapterView.getItemAtPosition(i);
                        Intent intent = new Intent(WallpaperActivity.this, DetailImageActivity.class);
                        intent.putExtra("LINK", item.getPic());
                        startActivity(intent);
                    }
                }
            });
        }

    }

    private void getWallpapers() {
        networkOperator.getWallpaper(limit, id, getSuccess(), getError());
    }

    private Response.Listener<JSONObject> getSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                loading.setVisibility(View.GONE);
                try {
                    int code = jsonObject.getInt("status");
                    // A non-zero status hides the spinner and ends the load; nothing is added and
                    // limit stays as it is.
                    if (code == 0) {
                        // limit is raised before the pics are read, so a page that fails part-way
                        // through parsing still counts as fetched. With limit 20, a failure on the
                        // fifth picture leaves limit at 40 and four new items in list that the
                        // adapter has not been told about.
                        limit = limit + 20;
                        // Expected reply: content.pics, an array of objects that each hold "pic"
                        // and "thumb".
                        JSONObject content = jsonObject.getJSONObject("content");
                        JSONArray pics = content.getJSONArray("pics");
                        for (int i = 0; i < pics.length(); i++) {
                            JSONObject obj = pics.getJSONObject(i);
                            Wallpaper wall = new Wallpaper();
                            wall.setPic(obj.getString("pic"));
                            wall.setThumb(obj.getString("thumb"));
                            list.add(wall);
                        }
                        adapter.notifyDataSetChanged();
                        listWall.onLoadMoreComplete();
                    } else {
                        listWall.onLoadMoreComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The list is still told the load finished after a parse error, so a later
                    // scroll can request again.
                    listWall.onLoadMoreComplete();
                }
            }
        };
    }

    private Response.ErrorListener getError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                loading.setVisibility(View.GONE);
                listWall.onLoadMoreComplete();
            }
        };
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;


            default:
                break;
        }
        return super.onOptionsItemSelected(item);


    }


    @Override
    public void onLoadMode() {
        // Uses the id from the intent and the current limit, fetching the following page.
        getWallpapers();
    }
}
