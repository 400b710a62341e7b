/*
 * Shows a rotating banner of featured apps above a paged list of top apps. init (once) or a tap on
 * the error view requests the banner first. Only a successful banner reply starts the slide timer
 * and requests the first page of apps, so the app list depends on the banner call. Further pages
 * come from the list's load-more callback and move an offset forward by 20 for each accepted page.
 * A Handler reposts the slide runnable every 4 seconds, and onDestroyView removes it.
 */
package com.talvibex.appstorevn.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FreeFragment extends Fragment implements StaggeredLoadModeView.OnLoadMode {
    private View mParent, mHeader;
    private ProgressBar loading;
    private AppAdapter adapter;
    private BannerAdapter adapterBanner;
    private ViewPager banner;
    private CircleIndicator indicator;
    private NetworkOperator networkOperator;
    private boolean isLoad = false;
    private StaggeredLoadModeView list_app;
    /**
     * Offset of the next page of top apps. It starts at 0 and grows by 20, but only on a status 0
     * reply.
     */
    private int limit = 0;
    private ArrayList<Apps> listapp = new ArrayList<Apps>();
    private ArrayList<Apps> listbanner = new ArrayList<Apps>();
    private ErrorView errorView;
    /**
     * Created while the fragment is built on the main thread, so the slide runnable runs where the
     * pager may be changed.
     */
    private Handler handler = new Handler();
    /**
     * Index of the banner page the timer last moved to.
     */
    private int count = 0;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Steps forward until the last page, then wraps to the first: with 3 banners, count
            // goes 0, 1, 2, 0. With no banners, size minus 1 is -1, so the wrap branch is always
            // taken and count stays at 0.
            if (count < listbanner.size() - 1) {
                count++;
                banner.setCurrentItem(count, true);
                // Each run reposts itself, so the slides continue until the callbacks are removed.
                handler.postDelayed(runnable, 4000);
            } else {
                count = 0;
                banner.setCurrentItem(0, true);
                handler.postDelayed(runnable, 4000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkOperator = NetworkOperator.getInstance().init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_hot, container, false);
        //init header in list apps
        mHeader = inflater.inflate(R.layout.header_layout, null);
        banner = (ViewPager) mHeader.findViewById(R.id.banner);
        indicator = (CircleIndicator) mHeader.findViewById(R.id.indicator);
        //init variable apps
        errorView = (ErrorView) mParent.findViewById(R.id.errorView);
        list_app = (StaggeredLoadModeView) mParent.findViewById(R.id.list_app);
        loading = (ProgressBar) mParent.findViewById(R.id.loading);
        list_app.setOnLoadMode(this);
        adapter = new AppAdapter(getActivity(), R.layout.item_layout, listapp);
        list_app.addHeaderView(mHeader);
        list_app.setAdapter(adapter);
        list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Apps apps = (Apps) parent.getItemAtPosition(position);
                Util.goToDetail(getActivity(), apps, view.findViewById(R.id.avatar));
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry starts again from the banner, since the app list is requested only after
                // a banner success.
                getBanner();
            }
        });

        return mParent;
    }

    public void init() {
        if (!isLoad) {
            isLoad = true;
            getBanner();
        }
    }

    private void getBanner() {
        networkOperator.getBanner(0, "featured", getBannerSuccess(), getBannerError());
    }

    private Response.Listener<JSONObject> getBannerSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    if (status == 0) {
                        //definite contain listapp in response
                        listbanner = JsonUtil.getApps(response, listbanner);
                        adapterBanner = new BannerAdapter(getActivity(), listbanner);
                        banner.setAdapter(adapterBanner);
                        indicator.setViewPager(banner);
                        // Removing any pending run first keeps a single timer, even when the
                        // banner loads again after a retry.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 4000);
                        // The first page of apps uses the current offset, which is 0 on the first
                        // load.
                        getApp();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private Response.ErrorListener getBannerError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // update error view
                errorView.setVisibility(View.VISIBLE);
            }
        };
    }

    private void getApp() {
        networkOperator.getApp(limit, "top", getAppSuccess(), getAppError());
    }

    private Response.Listener<JSONObject> getAppSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading.setVisibility(View.GONE);
                try {
                    int status = response.getInt("status");
                    if (status == 0) {
                        // Only an accepted page moves the offset; for example, after two pages it
                        // is 40.
                        limit = limit + 20;
                        // Have listapp in response of server
                        listapp = JsonUtil.getApps(response, listapp);
                        adapter.notifyDataSetChanged();
                        // Load-more is marked done only on a status 0 reply.
                        list_app.onLoadMoreComplete();
                    } else {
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
                error.printStackTrace();
                loading.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onLoadMode() {
        // Asks for the page at the current offset, so after an error the same page is asked for
        // again.
        getApp();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so it no longer moves a pager whose view has been destroyed.
        handler.removeCallbacks(runnable);
    }
}
