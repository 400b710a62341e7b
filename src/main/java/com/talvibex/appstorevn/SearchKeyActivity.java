/*
 * Lists suggested search keywords fetched from NetworkOperator and lets the user search either by
 * tapping one or by typing in the action-bar SearchView. Both paths start SearchActivity with the
 * keyword in the "SEARCH" extra. Typed queries are also reported as an analytics event, to Google
 * Analytics or to Parse depending on FlashActivity.turnGoogle. The keyword list is loaded once in
 * onCreate, and mSearchView exists only after onCreateOptionsMenu has run.
 */
package com.talvibex.appstorevn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.adapter.KeywordAdapter;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;
import com.talvibex.appstorevn.view.SwipeBackActivity;
import com.talvibex.appstorevn.view.SwipeBackLayout;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.parse.ParseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeyActivity extends SwipeBackActivity implements SearchView.OnQueryTextListener {
    private ActionBar actionBar;
    private StaggeredLoadModeView list;
    private NetworkOperator networkOperator;
    /**
     * Keywords shown by the adapter; each response's "keywords" array is appended to it.
     */
    private ArrayList<String> list_key = new ArrayList<String>();
    private KeywordAdapter adapter;
    private SearchView mSearchView;
    /**
     * Sent as the offset of the keyword request; nothing in this class changes it, so it stays 0.
     */
    private int limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_key);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        networkOperator = NetworkOperator.getInstance().init(this);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);
        list = (StaggeredLoadModeView) findViewById(R.id.list);
        adapter = new KeywordAdapter(this, R.layout.item_keyword, list_key);
        list.setAdapter(adapter);
        // No OnLoadMode listener is set on this list; it is told its load is complete before the
        // first fetch.
        list.onLoadMoreComplete();
        getKeyword();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String keyword = (String) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(SearchKeyActivity.this, SearchActivity.class);
                intent.putExtra("SEARCH", keyword);
                startActivity(intent);
            }
        });
    }

    private void getKeyword() {
        // "search-tags" is passed along with offset limit; the response handler expects a
        // "keywords" array in the reply.
        networkOperator.getKeyword(limit, "search-tags", getSuccess(), getError());
    }

    private Response.Listener<JSONObject> getSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    // A missing "keywords" array throws JSONException before anything is added, so
                    // the list stays empty.
                    JSONArray array = jsonObject.getJSONArray("keywords");
                    for (int i = 0; i < array.length(); i++)
                        list_key.add(array.getString(i));
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener getError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);

            case R.id.action_search:
                // Expands the SearchView so the user can type at once; mSearchView is assigned in
                // onCreateOptionsMenu, which must have run for this menu item to exist.
                mSearchView.setIconified(false);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_key, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // The menu item's action view is the SearchView, and this activity receives its submit and
        // change events.
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.search));
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // For an empty or null query, a toast asks for a keyword and false is returned, so no
        // search starts.
        if (TextUtils.isEmpty(s)) {
            Toast.makeText(this, getString(R.string.input_keyword), Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("SEARCH", s);
        startActivity(intent);
        // The search activity starts first, and the event is sent afterwards. Google Analytics
        // gets the action "Application-Mobi" followed by MyApplication.lang, while Parse stores
        // the query under the key "Application-Mobi-" plus lang. Both use the ga_search_cate
        // string as the category or event name.
        if (FlashActivity.turnGoogle) {
            EasyTracker.getInstance(this).send(MapBuilder
                    .createEvent(getString(R.string.ga_search_cate),
                            "Application-Mobi" + MyApplication.lang, s, null)
                    .build());
        }else {
            Map<String, String> dimensions = new HashMap<String, String>();
            dimensions.put("Application-Mobi-" + MyApplication.lang, s);
            ParseAnalytics.trackEventInBackground(getString(R.string.ga_search_cate), dimensions);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false leaves typing to the SearchView's default handling, so searches start
        // only on submit.
        return false;
    }
}
