/*
 * Shows a banner carousel above a paged, pull-to-refresh list of apps fetched from the network.
 * The first load, a refresh and a tap on the error view all start with the banner request. Only a
 * banner reply with status 0 then starts the app request, so on those paths the list is never
 * fetched by itself. Each app page with status 0 appends to listapp and moves the offset limit on
 * by 20, and the list asks for later pages through onLoadMode. A Handler runnable turns the banner
 * pages every 4000 ms until the view is destroyed.
 */
package com.talvibex.appstorevn.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.talvibex.appstorevn.adapter.BannerAdapter;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.ErrorView;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class TopDownloadFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StaggeredLoadModeView.OnLoadMode{
    private View mParent;
    private NetworkOperator networkOperator;
    private AppAdapter adapter;
    private ErrorView errorView;
    private StaggeredLoadModeView list_app;
    private ProgressBar loading;
    private SwipeRefreshLayout refreshLayout;
    private BannerAdapter adapterBanner;
    /**
     * Set by the first init call so that later calls do not fetch again.
     */
    private boolean isLoad = false;
    private ViewPager banner;
    private CircleIndicator indicator;
    /**
     * Offset sent with the next app request. It grows by 20 for each page with status 0 and goes
     * back to 0 on refresh.
     */
    private int limit = 0;
    private ArrayList<Apps> listapp = new ArrayList<Apps>();
    private ArrayList<Apps> listbanner = new ArrayList<Apps>();
    /**
     * Created with the fragment, so the carousel runnable is posted to the looper of the thread
     * that built it.
     */
    private Handler handler = new Handler();
    /**
     * Index of the banner page the carousel shows; the auto-advance runnable moves and wraps it.
     */
    private int count = 0;
    private View mHeader;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done in onCreate rather than onCreateView, so the operator lasts for the fragment
        // instance while its view may be rebuilt.
        networkOperator = NetworkOperator.getInstance().init(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_hot, container, false);
        // The header is inflated without a parent because addHeaderView below attaches it to the
        // list, above the app rows.
        mHeader = inflater.inflate(R.layout.header_layout, null);
        banner  = (ViewPager) mHeader.findViewById(R.id.banner);
        indicator = (CircleIndicator) mHeader.findViewById(R.id.indicator);
        errorView = (ErrorView) mParent.findViewById(R.id.errorView);
        list_app  = (StaggeredLoadModeView) mParent.findViewById(R.id.list_app);
        loading   = (ProgressBar) mParent.findViewById(R.id.loading);
        // The list calls onLoadMode back when it wants the next page.
        list_app.setOnLoadMode(this);
        adapter = new AppAdapter(getActivity(), R.layout.item_layout, listapp);
        list_app.addHeaderView(mHeader);
        list_app.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) mParent.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        refreshLayout.setOnRefreshListener(this);
        list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up through the list view rather than by index into listapp,
                // so the view resolves the position with the header row counted.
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
                // Top of the first child on screen, or 0 when there is none; a negative value
                // means the first row is partly scrolled off.
                int topRowVerticalPosition = list_app == null || list_app.getChildCount() == 0 ? 0 : list_app.getChildAt(0).getTop();
                // Pull-to-refresh is allowed only at the very top. If the first row's top is at
                // -12, the swipe is off even though firstVisibleItem is 0.
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from the banner step, which then chains to the app list.
                getBanner();
            }
        });
        return mParent;
    }

    /**
     * Starts the first load. Because of isLoad it runs once per fragment instance; later loads
     * come from refresh, the error view or onLoadMode.
     */
    public void init()
    {
        if(!isLoad)
        {
            isLoad = true;
            getBanner();
        }
    }

    private void getBanner()
    {
        // Banners are always asked for at offset 0 and are not paged.
        networkOperator.getBanner(0, "featured-top", getBannerSuccess(), getBannerError());
    }

    private Response.Listener<JSONObject> getBannerSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    int status_code = response.getInt("status");
                    // A non-zero status only stops the refresh: no banner, no app request and no
                    // error view.
                    if(status_code == 0)
                    {
                        listbanner = JsonUtil.getApps(response, listbanner);
                        // The pager gets a new adapter on every banner success, and the indicator
                        // is bound only after the pager has that adapter.
                        adapterBanner = new BannerAdapter(getActivity(), listbanner);
                        banner.setAdapter(adapterBanner);
                        indicator.setViewPager(banner);
                        // The pending runnable is removed first so that only one carousel loop
                        // runs when the banner reloads on refresh or retry. Without this, each
                        // success would add another loop and the pages would turn faster.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 4000);
                        // For the first load, refresh and retry, this is the only place the app
                        // list is requested.
                        getApp();
                    }
                    else
                    {
                        refreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    // Unreadable JSON ends the refresh in the same way as a non-zero status.
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                }
            }
        };
    }

    private Response.ErrorListener getBannerError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                // Only a network failure of the banner shows the error view. The next app reply
                // that passes the offset check hides it again.
                errorView.setVisibility(View.VISIBLE);
            }
        };
    }

    private void getApp()
    {
        // The offset is read here when the request is made, and getAppSuccess captures it as well
        // so it can check the reply.
        networkOperator.getApp(limit, "top", getAppSuccess(), getAppError());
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
                errorView.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                // Any reply ends the refresh and lets the list ask for a page again.
                refreshLayout.setRefreshing(false);
                list_app.onLoadMoreComplete();
                try {
                    int status_code = response.getInt("status");
                    if(status_code == 0)
                    {
                        // The offset moves only on status 0, so pages go 0, 20, 40. A failed page
                        // leaves the offset unchanged, and the next onLoadMode asks for the same
                        // offset again.
                        limit += 20;
                        // The returned list replaces listapp before the adapter is told to redraw.
                        listapp = JsonUtil.getApps(response, listapp);
                        Log.e("Size: ", listapp.size() + "");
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
                // A failed page ends the refresh and the load-more state but keeps limit and shows
                // no error view, so scrolling on retries the same page.
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                list_app.onLoadMoreComplete();
                loading.setVisibility(View.GONE);
            }
        };
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // Advances while count is below the last index, otherwise jumps back to 0. With
            // 3 banners, count runs 1, 2, then 0. Each branch re-posts itself, so it keeps
            // running every 4000 ms.
            if(count < (listbanner.size() - 1))
            {
                count++;
                banner.setCurrentItem(count, true);
                handler.postDelayed(runnable, 4000);
            } else{
                count = 0;
                banner.setCurrentItem(count, true);
                handler.postDelayed(runnable, 4000);
            }

        }
    };

    @Override
    public void onLoadMode() {
        // Asks for the page at the current offset.
        getApp();
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // limit is reset before the new request so that any page reply still in flight fails the
        // from check and is dropped.
        limit = 0;
        listbanner.clear();
        // Both lists are emptied and the adapter is notified at once, so the old rows disappear
        // before the new data arrives.
        listapp.clear();
        adapter.notifyDataSetChanged();
        // the banner adapter only exists once a banner request has succeeded
        if (adapterBanner != null) {
            adapterBanner.notifyDataSetChanged();
        }
        // Once the banner request succeeds, it leads on to the app list from offset 0.
        getBanner();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The carousel goes with its view.
        handler.removeCallbacks(runnable);
    }
}
