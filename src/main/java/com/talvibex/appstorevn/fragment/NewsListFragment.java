/*
 * Shows a paged, pull-to-refresh news list for the category in FlashActivity.news_list_cat, using
 * NewsListAdapter over the fragment_news layout and opening NewsActivity for a tapped item.
 * onCreate fetches the NetworkOperator singleton, and onCreateView sets up views and listeners.
 * init makes the first request at most once. Each request passes limit as its offset. A reply with
 * status 0 appends the parsed items to the list shared with the adapter and raises limit by 10,
 * and onRefresh resets limit and the list before fetching page 0.
 */
package com.talvibex.appstorevn.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.talvibex.appstorevn.FlashActivity;
import com.talvibex.appstorevn.NewsActivity;
import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.adapter.NewsListAdapter;
import com.talvibex.appstorevn.model.News;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.view.ErrorView;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StaggeredLoadModeView.OnLoadMode {
    /**
     * Becomes true on the first init call and stays true, so init fetches only once; other fetch
     * paths ignore it.
     */
    private boolean isLoad = false;
    private View mParent;
    private StaggeredLoadModeView list_item;
    private ProgressBar loading;
    private ErrorView errorView;

    private NewsListAdapter adapter;
    /**
     * The adapter holds this list object, so clearing or appending to it shows in the list after
     * notifyDataSetChanged.
     */
    private ArrayList<News> list = new ArrayList<>();

    private NetworkOperator networkOperator;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Offset in items for the next request: 0, then 10, 20, 30 after each page answered with
     * status 0.
     */
    private int limit = 0;

    public NewsListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All requests go through this field, so getNews must not be reached before onCreate.
        networkOperator = NetworkOperator.getInstance().init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_news, container, false);

        refreshLayout = (SwipeRefreshLayout) mParent.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        refreshLayout.setOnRefreshListener(this);

        list_item = (StaggeredLoadModeView) mParent.findViewById(R.id.list_item);
        adapter = new NewsListAdapter(getActivity(), R.layout.item_news_layout, list);
        list_item.setAdapter(adapter);
        list_item.setOnLoadMode(this);
        loading = (ProgressBar) mParent.findViewById(R.id.loading);
        errorView = (ErrorView) mParent.findViewById(R.id.errorView);
        list_item.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list yields 0, so refresh stays possible while nothing is shown.
                int topRowVerticalPosition = (list_item == null || list_item.getChildCount() == 0) ? 0 : list_item.getChildAt(0).getTop();
                // Refresh is allowed only when row 0 is first and not scrolled above the top; a
                // top of -8 disables it.
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry requests the current offset again, not the first page.
                getNews();
            }
        });
        list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // NewsActivity receives the item's guid as LINK, app value as LINK_TYPE, gift-code
                // flag as GIFT and id as ID.
                News news = (News) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                intent.putExtra("LINK", news.getGuid());
                intent.putExtra("LINK_TYPE", news.getApp());
                intent.putExtra("GIFT", news.isGiftcode());
                intent.putExtra("ID", news.getId());
                startActivity(intent);
            }
        });
        return mParent;
    }

    public void init() {
        if (!isLoad) {
            isLoad = true;
            getNews();
        }
    }

    private void getNews() {
        // Each call builds new listeners, so every success listener carries the offset its own
        // request used.
        networkOperator.getNews("featured", FlashActivity.news_list_cat + "", limit, getNewsSuccess(), getNewsError());
    }

    private Response.Listener<JSONObject> getNewsSuccess() {
        // The offset this reply answers; if a refresh has since reset it, the reply is dropped.
        final int from = limit;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Also skips a second reply at the same offset: two requests at 0 where the first
                // succeeds leave limit at 10, so the second is ignored.
                if (from != limit) {
                    return;
                }
                Log.e("NEWS: ", response.toString());
                errorView.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                // Any reply ends the refresh and lets the list ask for a page again.
                refreshLayout.setRefreshing(false);
                list_item.onLoadMoreComplete();
                try {
                    int status = response.getInt("status");
                    if (status == 0) {
                        // Offset moves forward only on status 0.
                        limit = limit + 10;
                        // The parsed page is added to the list, and the returned list is kept in
                        // the field.
                        list = JsonUtil.getNews(response, list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // On a parse error limit is unchanged, so the next load-more requests this
                    // page again.
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener getNewsError() {
        // Applies to any failed request without checking its offset; it ends both loading states
        // and shows the error view.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                list_item.onLoadMoreComplete();
                errorView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // Because limit is reset first, getNews sends offset 0 and older pending replies fail the
        // offset check.
        limit = 0;
        list.clear();
        // Clears the visible rows right away, before the new first page arrives.
        adapter.notifyDataSetChanged();
        getNews();
    }

    @Override
    public void onLoadMode() {
        // Fetches the page at the current offset; the listeners end the load-more state
        // afterwards.
        getNews();
    }
}
