/*
 * Shows a paged, pull-to-refresh grid of "trending" apps, with no banner or error view. init
 * fetches the first page once, the grid asks for more through onLoadMode, and a refresh resets the
 * offset and clears the list before fetching again. Each reply with status 0 appends to listapp
 * and moves limit on by 20. Replies made stale by a refresh are dropped.
 */
package com.talvibex.appstorevn.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.adapter.AppAdapter;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StaggeredLoadModeView.OnLoadMode{
    private View mParent;
    private NetworkOperator networkOperator;
    private AppAdapter adapter;
    private StaggeredLoadModeView list_app;
    private ProgressBar loading;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set on the first init call so the first page is fetched only once.
     */
    private boolean isLoad = false;
    private CircleIndicator indicator;
    /**
     * Offset of the next page: 0 after a refresh, plus 20 for each page with status 0.
     */
    private int limit = 0;
    private ArrayList<Apps> listapp = new ArrayList<Apps>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept from onCreate, so the operator stays while the view may be rebuilt.
        networkOperator = NetworkOperator.getInstance().init(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_gird, container, false);
        list_app  = (StaggeredLoadModeView) mParent.findViewById(R.id.list_app);
        loading   = (ProgressBar) mParent.findViewById(R.id.loading);
        // The grid calls onLoadMode when it wants the next page.
        list_app.setOnLoadMode(this);
        adapter = new AppAdapter(getActivity(), R.layout.item_layout, listapp);
        list_app.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) mParent.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        refreshLayout.setOnRefreshListener(this);
        list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Apps apps = (Apps) parent.getItemAtPosition(position);
                Util.goToDetail(getActivity(), apps, view.findViewById(R.id.avatar));
            }
        });

        list_app.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top of the first child on screen, or 0 when there is none.
                int topRowVerticalPosition = list_app == null || list_app.getChildCount() == 0 ? 0 : list_app.getChildAt(0).getTop();
                // Refresh is enabled only at the top. With firstVisibleItem 0 but its top at -8,
                // it is still disabled.
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
        return mParent;
    }

    public void init()
    {
        // Later calls do nothing; reloads come from refresh or onLoadMode.
        if(!isLoad)
        {
            isLoad = true;
            getApp();
        }
    }

    private void getApp()
    {
        // The offset is read here, and getAppSuccess captures it again to compare when the reply
        // arrives.
        networkOperator.getApp(limit, "trending", getAppSuccess(), getAppError());
    }

    private Response.Listener<JSONObject> getAppSuccess() {
        // The offset this reply answers; if a refresh has since reset it, the reply is dropped.
        final int from = limit;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (from != limit) {
                    return;
                }
                // Any response hides the spinner, ends the refresh and lets the grid ask for a
                // page again, whatever its status.
                loading.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                list_app.onLoadMoreComplete();
                try {
                    int status_code = response.getInt("status");
                    if(status_code == 0)
                    {
                        // Pages go 0, 20, 40. A page with another status keeps the offset, so it
                        // is asked for again.
                        limit += 20;
                        listapp = JsonUtil.getApps(response, listapp);
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        loading.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.setVisibility(View.GONE);
                }
            }
        };
    }

    private Response.ErrorListener getAppError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only clears the spinner and the refresh and load-more states.
                // limit stays, so the next load asks for the same page.
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                list_app.onLoadMoreComplete();
                loading.setVisibility(View.GONE);
            }
        };
    }



    @Override
    public void onLoadMode() {
        // Requests the page at the current offset.
        getApp();
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // Reset before the request so that pending replies for older offsets fail the from check.
        limit = 0;
        listapp.clear();
        // The grid is emptied right away, before the first page comes back.
        adapter.notifyDataSetChanged();
        getApp();
    }
}
