/*
 * Shows a paged, pull-to-refresh list of suggested Apps from NetworkOperator.getApp and opens the
 * detail screen for a tapped app through Util.goToDetail. onCreate gets the network singleton,
 * onCreateView builds the list, adapter, refresh and error views, and init starts the first
 * request once. Each request sends limit as its offset. A reply with status 0 appends the parsed
 * apps to the list shared with the adapter and raises limit by 20. onRefresh resets limit to 0 and
 * clears the list before fetching again.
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
import com.talvibex.appstorevn.adapter.SuggestAdapter;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.ErrorView;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StaggeredLoadModeView.OnLoadMode {
    private StaggeredLoadModeView list_app;
    private ProgressBar loading;
    /**
     * Set on the first init call and never reset, so only that call fetches; refresh, load-more
     * and retry fetch without checking it.
     */
    private boolean isLoad = false;
    private ErrorView errorView;

    private SuggestAdapter adapter;
    /**
     * The adapter is built over this list object, so changes made here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Apps> listapp = new ArrayList<>();

    private NetworkOperator networkOperator;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Offset in apps for the next request: 0, then 20, 40 and so on after each page answered with
     * status 0.
     */
    private int limit = 0;

    public SuggestFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getApp goes through this singleton, so it needs onCreate to have run.
        networkOperator = NetworkOperator.getInstance().init(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the root of fragment_suggest are not
        // applied from a container.
        View view = inflater.inflate(R.layout.fragment_suggest, null);
        list_app = (StaggeredLoadModeView) view.findViewById(R.id.list_suggest);
        list_app.setOnLoadMode(this);
        loading = (ProgressBar) view.findViewById(R.id.suggest_loading);
        // Each row uses item_suggest, with item_suggest_des as the text view id passed to the
        // adapter.
        adapter = new SuggestAdapter(getActivity(), R.layout.item_suggest, R.id.item_suggest_des, listapp);
        list_app.setAdapter(adapter);
        errorView = (ErrorView) view.findViewById(R.id.errorView);

        //setSwipeRefreshLayout
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        refreshLayout.setOnRefreshListener(this);

        list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Apps apps = (Apps) parent.getItemAtPosition(position);
                // The clicked row's view is handed along with the app and the activity.
                Util.goToDetail(getActivity(), apps, view);
            }
        });

        list_app.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no children yet the top is taken as 0, so refresh still works on an empty
                // list.
                int topRowVerticalPosition = (list_app == null || list_app.getChildCount() == 0) ? 0 : list_app.getChildAt(0).getTop();
                // Refresh is enabled only when row 0 is first and its top is not above the list's
                // edge; a top of -10 turns it off.
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry asks again for the page at the current offset.
                getApp();
            }
        });

        return view;
    }

    private Response.Listener<JSONObject> getAppSuccess() {
        // The offset this reply answers; if a refresh has since reset it, the reply is dropped.
        final int from = limit;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Also drops a duplicate: if two requests go out at 20 and the first succeeds,
                // limit is 40 and the second reply is ignored.
                if (from != limit) {
                    return;
                }
                loading.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                // Any reply ends the refresh and lets the list ask for a page again.
                refreshLayout.setRefreshing(false);
                list_app.onLoadMoreComplete();
                try {
                    int status = response.getInt("status");
                    if (status == 0) {
                        limit = limit + 20;
                        // The activity, the reply and the current list go to the parser, and the
                        // returned list replaces the field.
                        listapp = JsonUtil.getAppsDes(getActivity(), response, listapp);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Repeats the hide done above; a non-zero status leaves limit and the list
                        // unchanged.
                        loading.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.setVisibility(View.GONE);
                }
            }
        };
    }

    public void init() {
        if (!isLoad) {
            isLoad = true;
            getApp();
        }
    }

    private Response.ErrorListener getAppError() {
        // No offset check here, so any failed request ends both loading states and shows the error
        // view.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                list_app.onLoadMoreComplete();
                loading.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        };
    }

    private void getApp() {
        // Unlike the news fragments, no category is sent: only the offset and "featured".
        networkOperator.getApp(limit, "featured", getAppSuccess(), getAppError());
    }

    @Override
    public void onLoadMode() {
        getApp();
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // limit is reset before getApp, so the new request uses offset 0 and older pending replies
        // fail the offset check.
        limit = 0;
        listapp.clear();
        // Empties the visible list immediately, before the first page comes back.
        adapter.notifyDataSetChanged();
        getApp();
    }
}
