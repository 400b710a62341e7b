/*
 * Shows a paged list of wallpaper collections and opens WallpaperActivity for the one tapped.
 * getWallpaperCollections requests the page at offset limit. On status 0 the listener has JsonUtil
 * parse the collections into list, redraws the list and raises limit by 20, and onLoadMode repeats
 * the request for the next page. The click handler passes the collection's id, name, cover,
 * description and picture count as the extras WallpaperActivity reads.
 */
package com.talvibex.appstorevn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.adapter.WallpaperCollectionAdapter;
import com.talvibex.appstorevn.model.Wallpaper;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;
import com.talvibex.appstorevn.view.SwipeBackActivity;
import com.talvibex.appstorevn.view.SwipeBackLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperCollectionActivity extends SwipeBackActivity implements
        StaggeredLoadModeView.OnLoadMode {
    private StaggeredLoadModeView listWall;
    private NetworkOperator networkOperator;
    private WallpaperCollectionAdapter adapter;
    /**
     * Backs the adapter; each successful response is passed to JsonUtil.getWallCollection together
     * with it.
     */
    private ArrayList<Wallpaper> list = new ArrayList<Wallpaper>();
    private ProgressBar loading;
    /**
     * Offset of the next collection request: 0, then 20, 40 and so on after each page with status
     * 0.
     */
    private int limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_collection);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);
        networkOperator = NetworkOperator.getInstance().init(this);
        listWall = (StaggeredLoadModeView) findViewById(R.id.list_app);
        loading = (ProgressBar) findViewById(R.id.loading);
        adapter = new WallpaperCollectionAdapter(this, R.layout.item_wall_collection, list);
        listWall.setAdapter(adapter);
        listWall.setOnLoadMode(this);
        // The first page, at offset 0, is requested as soon as the list and adapter are wired.
        getWallpaperCollections();
        listWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                Wallpaper item = (Wallpaper) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(WallpaperCollectionActivity.this,
                        WallpaperActivity.class);
                // Keys must match those WallpaperActivity reads; NUMBER is read there with
                // getIntExtra and defaults to 0.
                intent.putExtra("ID", item.getId());
                intent.putExtra("NAME", item.getName());
                intent.putExtra("COVER", item.getCover());
                intent.putExtra("DES", item.getDesc());
                intent.putExtra("NUMBER", item.getNum_pics());
                startActivity(intent);

            }
        });

    }

    private void getWallpaperCollections() {
        networkOperator.getWallpaperCollection(limit, getWallpaperSuccess(),
                getWallpaperError());
    }

    private Response.Listener<JSONObject> getWallpaperSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                loading.setVisibility(View.GONE);
                try {
                    int code = jsonObject.getInt("status");
                    // Any other status only hides the spinner, leaving limit and list unchanged.
                    if (code == 0) {
                        // Raised before parsing, so a JSONException from JsonUtil still moves the
                        // offset on by 20.
                        limit = limit + 20;
                        list = JsonUtil.getWallCollection(jsonObject, list);
                        adapter.notifyDataSetChanged();
                        listWall.onLoadMoreComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Marking the load finished after a parse error lets a later scroll try again.
                    listWall.onLoadMoreComplete();
                }
            }
        };
    }

    private Response.ErrorListener getWallpaperError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // A network error only hides the spinner; limit keeps its value, so the next
                // request repeats the same offset.
                loading.setVisibility(View.GONE);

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
        // Requests the next page using the current limit.
        getWallpaperCollections();
    }
}
