/*
 * Shows a paged list of apps matching a keyword that arrives in the "SEARCH" intent extra.
 * onCreate wires up the list, the adapter and pull-to-refresh, then getSearchApp asks
 * NetworkOperator for the page at offset limit. The success listener appends the parsed apps to
 * listapp, redraws the list and advances limit by 20. Scrolling to the end triggers onLoadMode for
 * the next page, while onRefresh resets limit and empties listapp before asking again, so limit
 * and listapp are the state these callbacks share.
 */
package com.talvibex.appstorevn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.adapter.AppAdapter;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;
import com.talvibex.appstorevn.view.SwipeBackActivity;
import com.talvibex.appstorevn.view.SwipeBackLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends SwipeBackActivity implements
        SwipeRefreshLayout.OnRefreshListener, StaggeredLoadModeView.OnLoadMode {
    private String keyword = "";
    private ProgressBar loading;
    private StaggeredLoadModeView list_app;
    private AppAdapter adapter;
    /**
     * Backs the adapter built in onCreate; each successful page is merged into it through
     * JsonUtil.getApps, and onRefresh empties it.
     */
    private ArrayList<Apps> listapp = new ArrayList<Apps>();
    private ActionBar actionBar;
    private NetworkOperator networkOperator;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Offset sent with each search request: 0 for the first page, then raised by 20 after every
     * page with status 0.
     */
    private int limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the fragment_hot layout, which must hold the list_app, loading and refreshLayout
        // views looked up below.
        setContentView(R.layout.fragment_hot);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);
        networkOperator = NetworkOperator.getInstance().init(this);
        list_app = (StaggeredLoadModeView) findViewById(R.id.list_app);
        loading = (ProgressBar) findViewById(R.id.loading);
        // The list calls onLoadMode when it wants another page.
        list_app.setOnLoadMode(this);
        adapter = new AppAdapter(this, R.layout.item_layout, listapp);
        list_app.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Apps apps = (Apps) adapterView.getItemAtPosition(i);
                // The avatar view of the tapped row is handed to goToDetail along with the app.
                Util.goToDetail(SearchActivity.this, apps, view.findViewById(R.id.avatar));
            }
        });
        list_app.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only allow pull-to-refresh when the list is scrolled to the very top
                int topRowVerticalPosition = (list_app == null || list_app.getChildCount() == 0) ? 0 : list_app.getChildAt(0).getTop();
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // The keyword comes from the "SEARCH" extra set by SearchKeyActivity, and the first
            // request goes out with limit still 0.
            keyword = intent.getStringExtra("SEARCH");
            getSearchApp(keyword);
        }
    }

    private void getSearchApp(String key) {
        networkOperator.searchApp(limit, key, getSearchSuccess(), getSearchError());
    }

    private Response.Listener<JSONObject> getSearchSuccess() {
        // The offset this reply answers; if a refresh has since reset limit, the reply belongs to
        // the emptied list and is dropped.
        final int from = limit;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                loading.setVisibility(View.GONE);
                if (from != limit) {
                    return;
                }
                try {
                    int code = jsonObject.getInt("status");
                    // Only status 0 appends results and advances the offset; any other status
                    // hides the spinners, ends the load and leaves limit as it was.
                    if (code == 0) {
                        // Example: after the first page limit goes from 0 to 20, so the next
                        // onLoadMode asks for offset 20, then 40.
                        limit = limit + 20;
                        refreshLayout.setRefreshing(false);
                        listapp = JsonUtil.getApps(jsonObject, listapp);
                        adapter.notifyDataSetChanged();
                        // Tells the list this load has finished so it can ask for more later.
                        list_app.onLoadMoreComplete();
                    } else {
                        loading.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        list_app.onLoadMoreComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.setVisibility(View.GONE);
                }
            }
        };
    }

    private Response.ErrorListener getSearchError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                loading.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                list_app.onLoadMoreComplete();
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
        // Reuses the stored keyword with the current limit, so each call fetches the following
        // page.
        getSearchApp(keyword);
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // limit and the list are reset before the request so the first page replaces the old
        // results instead of being appended after them; the adapter is told about the emptied list
        // right away.
        limit = 0;
        listapp.clear();
        adapter.notifyDataSetChanged();
        getSearchApp(keyword);
    }
}
