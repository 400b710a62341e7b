/*
 * Shows a paged list of collections fetched from the server, twenty at a time by offset. init
 * requests the first page once, the list's load-more callback asks for further pages, and
 * pull-to-refresh clears the list and restarts from offset zero. A tap on the error view retries
 * the current offset. Every request shares the limit offset, which advances only when the server
 * answers with status 0. Each success reply is tied to the offset it asked for, so a reply
 * arriving after a refresh is ignored.
 */
package com.talvibex.appstorevn.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.adapter.CollectionAdapter;
import com.talvibex.appstorevn.model.Collection;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.view.ErrorView;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StaggeredLoadModeView.OnLoadMode {
    private View mParent;
    private ProgressBar loading;
    private NetworkOperator networkOperator;
    private SwipeRefreshLayout refreshLayout;
    private StaggeredLoadModeView list_app;
    private ErrorView errorView;
    /**
     * Guards init so the first page is requested only once per fragment instance, even if init is
     * called again.
     */
    private boolean isLoad = false;
    /**
     * Offset of the next page to ask for. It grows by 20 per accepted page (0, 20, 40) and is
     * reset to 0 by onRefresh.
     */
    private int limit = 0;
    private CollectionAdapter adapter;
    /**
     * The adapter is built over this list, and onRefresh clears it in place before the first page
     * is fetched again.
     */
    private ArrayList<Collection> list = new ArrayList<Collection>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkOperator = NetworkOperator.getInstance().init(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_collection_layout, container, false);
        list_app = (StaggeredLoadModeView) mParent.findViewById(R.id.list_app);
        loading = (ProgressBar) mParent.findViewById(R.id.loading);
        errorView = (ErrorView) mParent.findViewById(R.id.errorView);
        list_app.setOnLoadMode(this);
        adapter = new CollectionAdapter(getActivity(), R.layout.item_collection, list);
        list_app.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) mParent.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        refreshLayout.setOnRefreshListener(this);
        list_app.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Offset of the first visible row's top edge. It is 0 when the list is empty, so
                // refresh stays available then.
                int topRowVerticalPosition = (list_app == null || list_app.getChildCount() == 0) ? 0 : list_app.getChildAt(0).getTop();
                // Pull-to-refresh is allowed only when the list is scrolled fully to the top, so a
                // downward swipe in the middle of the list scrolls instead of refreshing.
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current offset, so a failed later page is requested again
                // rather than restarting from zero.
                getCollection();
            }
        });

        return mParent;
    }

    public void init() {
        if (!isLoad) {
            isLoad = true;
            getCollection();
        }

    }

    private void getCollection() {
        // The success listener is created here, before the call goes out, so it captures the
        // offset as it is at request time.
        networkOperator.getCollection(limit, "collections", getCollectionsSuccess(), getCollectionsError());
    }

    private Response.Listener<JSONObject> getCollectionsSuccess() {
        // The offset this reply answers; if a refresh has since reset it, the reply is dropped.
        final int from = limit;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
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
                        // The offset advances only on status 0. Any other status leaves it alone,
                        // so the next load-more asks for the same page again.
                        limit = limit + 20;
                        list = JsonUtil.getCollections(response, list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener getCollectionsError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Like a success, an error ends the refresh spinner and the load-more state so
                // that another attempt can start.
                refreshLayout.setRefreshing(false);
                list_app.onLoadMoreComplete();
                loading.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public void onLoadMode() {
        getCollection();
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // Reset before requesting, so the new first page is fetched from offset 0. A reply still
        // pending for an older offset, say 40, then fails the from check in the success listener
        // and is dropped.
        limit = 0;
        list.clear();
        adapter.notifyDataSetChanged();
        getCollection();
    }
}
