/*
 * Shows a carousel of "featured-hot" banners above a paged list of "hot" apps, with
 * pull-to-refresh and a retry view. The first load, a refresh or a tap on the error view requests
 * the banners first. A banner reply with status 0 fills the carousel, starts its 4000 ms
 * auto-advance and only then requests the first app page. Later pages come when the list calls
 * onLoadMode, each successful page adding 20 to the offset limit. Replies to a page request made
 * before a refresh reset limit are discarded.
 */
package com.talvibex.appstorevn.fragment;

import android.app.Activity;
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

public class TopFreeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StaggeredLoadModeView.OnLoadMode{
    private View mParent;
    private NetworkOperator networkOperator;
    private AppAdapter adapter;
    private ErrorView errorView;
    private StaggeredLoadModeView list_app;
    private ProgressBar loading;
    private SwipeRefreshLayout refreshLayout;
    private BannerAdapter adapterBanner;
    /**
     * Becomes true on the first init call so that the initial fetch happens once.
     */
    private boolean isLoad = false;
    private ViewPager banner;
    private CircleIndicator indicator;
    /**
     * Offset of the next app page: 0 after a refresh, plus 20 for each page with status 0.
     */
    private int limit = 0;
    private ArrayList<Apps> listapp = new ArrayList<Apps>();
    private ArrayList<Apps> listbanner = new ArrayList<Apps>();
    /**
     * The carousel runnable is posted here; onDestroyView removes it.
     */
    private Handler handler = new Handler();
    private int count = 0;
    private View mHeader;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held from onCreate, so it survives while the view is torn down and rebuilt.
        networkOperator = NetworkOperator.getInstance().init(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_hot, container, false);
        // Inflated with no parent; addHeaderView below puts it at the top of the list.
        mHeader = inflater.inflate(R.layout.header_layout, null);
        banner  = (ViewPager) mHeader.findViewById(R.id.banner);
        indicator = (CircleIndicator) mHeader.findViewById(R.id.indicator);
        errorView = (ErrorView) mParent.findViewById(R.id.errorView);
        list_app  = (StaggeredLoadModeView) mParent.findViewById(R.id.list_app);
        loading   = (ProgressBar) mParent.findViewById(R.id.loading);
        // The list asks for more rows through onLoadMode.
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
                // The item is read from the list view, which resolves the position itself with the
                // header row counted, instead of by index into listapp.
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
                // The first visible child's top edge, or 0 if the list has no children yet.
                int topRowVerticalPosition = list_app == null || list_app.getChildCount() == 0 ? 0 : list_app.getChildAt(0).getTop();
                // A swipe refreshes only when the list is scrolled fully up. A first row at top -5
                // turns refresh off even with firstVisibleItem 0.
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry begins with the banners; the app list follows only if they succeed.
                getBanner();
            }
        });
        return mParent;
    }

    /**
     * Only the first call fetches. After that, reloads come from refresh, the error view or
     * onLoadMode.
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
        // Banners are always requested at offset 0 and never paged.
        networkOperator.getBanner(0, "featured-hot", getBannerSuccess(), getBannerError());
    }

    private Response.Listener<JSONObject> getBannerSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The whole banner reply goes to the error log before it is parsed.
                    Log.e("featured-hot", response.toString());
                    int status_code = response.getInt("status");
                    // With a non-zero status nothing follows but the end of the refresh: no
                    // carousel, no app list, no error view.
                    if(status_code == 0)
                    {
                        listbanner = JsonUtil.getApps(response, listbanner);
                        adapterBanner = new BannerAdapter(getActivity(), listbanner);
                        banner.setAdapter(adapterBanner);
                        // The indicator is bound after the pager has its new adapter.
                        indicator.setViewPager(banner);
                        // Clearing the pending runnable first means a refresh or retry restarts a
                        // single loop instead of adding a second one that would double the paging
                        // speed.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 4000);
                        // On the load, refresh and retry paths, the app list is first requested
                        // only here, after the banners.
                        getApp();
                    }
                    else
                    {
                        refreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    // Malformed JSON ends the refresh in the same way as a non-zero status.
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
                // The error view appears only when the banner request fails at the network level.
                // A later app reply that passes the offset check hides it.
                errorView.setVisibility(View.VISIBLE);
            }
        };
    }

    private void getApp()
    {
        // The current offset is read when the request is sent; getAppSuccess captures it too for
        // the check on reply.
        networkOperator.getApp(limit, "hot", getAppSuccess(), getAppError());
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
                // Each page reply is logged in full, after the staleness check.
                Log.e("JSON_hot", response.toString());
                errorView.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                // Any reply ends the refresh and lets the list ask for a page again.
                refreshLayout.setRefreshing(false);
                list_app.onLoadMoreComplete();
                try {
                    int status_code = response.getInt("status");
                    if(status_code == 0)
                    {
                        // Pages run 0, 20, 40 while each has status 0. A page with another status
                        // keeps the offset, so the next load asks for it again.
                        limit += 20;
                        // The returned list takes the place of listapp before the redraw.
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
                // A failed page clears the refresh and load-more state and keeps limit, so
                // scrolling on asks for the same page. No error view is shown.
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

            // Moves forward until count reaches the last index, then wraps to 0. With 2 banners: 1,
            // 0, 1, ... Each pass re-posts itself 4000 ms later.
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
        // Requests the page at the current offset.
        getApp();
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // Resetting limit before fetching makes older page replies fail the from check, so they
        // cannot append to the cleared list.
        limit = 0;
        listbanner.clear();
        listapp.clear();
        // The list and carousel empty right away instead of waiting for the new data.
        adapter.notifyDataSetChanged();
        // the banner adapter only exists once a banner request has succeeded
        if (adapterBanner != null) {
            adapterBanner.notifyDataSetChanged();
        }
        // The new banner request chains to the app list from offset 0.
        getBanner();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The carousel goes with its view.
        handler.removeCallbacks(runnable);
    }
}
