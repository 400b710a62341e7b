/*
 * Loads a banner carousel of "featured-new" items and then pages of "new" apps into one list, with
 * the app request starting 1000 ms after the banners arrive. getBanner is reached from the first
 * init call, from a swipe refresh and from the error view. A status-0 reply installs a fresh
 * BannerAdapter, restarts the 4000 ms carousel runnable and schedules getApp on a separate
 * Handler. Each later page is asked for through onLoadMode, and each good reply appends to listapp
 * and adds 20 to limit. onRefresh empties both lists and sets limit to 0, and getAppSuccess
 * discards replies whose captured limit no longer matches.
 */
package com.talvibex.appstorevn.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

public class NewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,StaggeredLoadModeView.OnLoadMode{
    private SwipeRefreshLayout refreshLayout;
    private StaggeredLoadModeView list_app;
    private ErrorView errorView;
    private NetworkOperator networkOperator;
    /**
     * Guards init so the network chain starts only once; later loads go through onRefresh or the
     * error view.
     */
    private boolean isLoad = false;
    /**
     * Sent with each page request: 0 for the first page, then 20, 40 and so on as status-0 replies
     * arrive. Only onRefresh lowers it.
     */
    private int limit = 0;
    private AppAdapter adapter;
    private ArrayList<Apps> listapp = new ArrayList<>();
    private ArrayList<Apps> listbanner = new ArrayList<>();
    private BannerAdapter adapterBanner;
    private View mParent,mHeader;
    private Handler handler = new Handler();
    private ViewPager banner;
    private CircleIndicator indicator;
    private ProgressBar loading;
    /**
     * Carried over across banner reloads. If a refresh brings fewer banners than count, the next
     * tick sees count past the last index and returns to 0.
     */
    private int count = 0;
    /**
     * Cycles the banner every 4000 ms by reposting itself. With 3 banners, count goes 1, 2 and
     * then back to 0.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(count < listbanner.size() - 1){
                count++;
                banner.setCurrentItem(count,true);
                handler.postDelayed(this,4000);
            }else{
                count = 0;
                banner.setCurrentItem(0,true);
                // Both branches repost, so the loop runs until removeCallbacks in onDestroyView. A
                // banner success removes it only to post it again.
                handler.postDelayed(this,4000);
            }


        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //init network operator
        networkOperator = NetworkOperator.getInstance().init(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate parent view
        mParent = inflater.inflate(R.layout.fragment_hot,container,false);
        // No parent is given because the view is added to the list through addHeaderView rather
        // than attached to a container.
        mHeader = inflater.inflate(R.layout.header_layout,null);

        //find ui for banner
        banner = (ViewPager) mHeader.findViewById(R.id.banner);
        indicator = (CircleIndicator) mHeader.findViewById(R.id.indicator);

        //find ui for list
        errorView = (ErrorView) mParent.findViewById(R.id.errorView);
        list_app = (StaggeredLoadModeView) mParent.findViewById(R.id.list_app);
        loading = (ProgressBar) mParent.findViewById(R.id.loading);

        //create list load mode
        list_app.setOnLoadMode(this);

        //create app adapter
        adapter = new AppAdapter(getActivity(),R.layout.item_layout,listapp);

        //add header and set adapter
        list_app.addHeaderView(mHeader);

        list_app.setAdapter(adapter);

        //find refresh layout and add event refresh
        refreshLayout = (SwipeRefreshLayout) mParent.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(
                android.graphics.Color.RED, android.graphics.Color.GREEN,
                android.graphics.Color.BLUE, android.graphics.Color.CYAN);

        refreshLayout.setOnRefreshListener(this);

        //list app On item
        list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Apps app = (Apps) parent.getItemAtPosition(position);
                Util.goToDetail(getActivity(),app,view.findViewById(R.id.avatar));

            }
        });

        list_app.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int topRowVerticalPosition =
                        (list_app == null || list_app.getChildCount() == 0) ?
                                0 : list_app.getChildAt(0).getTop();
                // A pull-down only refreshes when the list sits at its very top, with the first
                // item visible and its top at 0 or more. Any first child scrolled upward gives a
                // negative top and turns refresh off.
                refreshLayout.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
            }
        });


        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view restarts from the banners with limit unchanged.
                getBanner();
            }
        });


        return mParent;
    }

    public void init(){
        if(!isLoad){
            isLoad = true;
            getBanner();
        }
    }

    private void getBanner(){
        // Banner calls always pass 0 and "featured-new".
        networkOperator.getBanner(0,"featured-new",getBannerSuccess(),getBannerError());
    }


    private Response.Listener<JSONObject> getBannerSuccess(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    if(status == 0){
                        // On a non-zero status or a JSON error, nothing further loads and no error
                        // view is shown; only the refresh spinner stops.
                        listbanner = JsonUtil.getApps(response,listbanner);
                        adapterBanner = new BannerAdapter(getActivity(),listbanner);
                        banner.setAdapter(adapterBanner);
                        indicator.setViewPager(banner);
                        // Removing a pending tick first stops repeated banner replies from running
                        // two carousel loops at once.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable,4000);
                        // This Handler is separate from the field one, so
                        // removeCallbacks(runnable) in onDestroyView does not cancel this delayed
                        // getApp. The first page goes out 1000 ms after the banner reply.
                        Handler getapp = new Handler();
                        getapp.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getApp();
                            }
                        },1000);

                    }else{
                        refreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                }
            }
        };
    }

    private Response.ErrorListener getBannerError(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                // Banner failures show the error view; app page failures never do.
                errorView.setVisibility(View.VISIBLE);
            }
        };
    }

    private void getApp(){
        // The listener pair is built in this call, so getAppSuccess captures the limit sent with
        // this request.
        networkOperator.getApp(limit,"new",getAppSuccess(),getAppError());
    }

    private Response.Listener<JSONObject> getAppSuccess(){
        // The offset this reply answers; if a refresh has since reset it, the reply is dropped.
        final int from = limit;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // For example, a request is sent at limit 20 and then a refresh runs. Limit is 0
                // when the reply arrives and from is 20, so the reply is thrown away without
                // touching listapp, limit or the spinners.
                if (from != limit) {
                    return;
                }
                errorView.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                // Any reply ends the refresh and lets the list ask for a page again.
                refreshLayout.setRefreshing(false);
                list_app.onLoadMoreComplete();
                try {
                    int status = response.getInt("status");
                    if(status == 0){
                        // A page with a non-zero status or unreadable JSON does not advance limit,
                        // so the same page is requested on the next onLoadMode.
                        limit = limit + 20;
                        listapp = JsonUtil.getApps(response,listapp);
                        adapter.notifyDataSetChanged();
                    }else{
                        loading.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.setVisibility(View.GONE);
                }
            }
        };
    }


    private Response.ErrorListener getAppError(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Failures are not matched against limit, so any failed page ends the refresh
                // spinner and resets the list's load-more state.
                refreshLayout.setRefreshing(false);
                list_app.onLoadMoreComplete();
                loading.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onLoadMode() {
        // Goes straight to the next page at the current limit, with no banner reload and no 1000
        // ms wait.
        getApp();
    }


    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // Back to 0 so paging restarts and older page replies fail the from check.
        limit = 0;
        listbanner.clear();
        listapp.clear();
        adapter.notifyDataSetChanged();
        // No banner adapter exists before the first status-0 banner reply, so the check skips that
        // redraw until then.
        if(adapterBanner != null){
            adapterBanner.notifyDataSetChanged();
        }
        getBanner();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The carousel goes with its view.
        handler.removeCallbacks(runnable);
    }
}
