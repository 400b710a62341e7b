/*
 * Shows a paged, pull-to-refresh feed of News items for the category held in
 * FlashActivity.news_cat, and opens NewsActivity for a tapped item. onCreate gets the
 * NetworkOperator singleton, and onCreateView wires the list, adapter, refresh control and error
 * view. init starts the first request once per instance. Every request goes through getNews with
 * limit as its offset. The success listener appends the parsed items to the list the adapter shows
 * and advances limit by 10, while onRefresh resets limit to 0 and empties the list before fetching
 * again.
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
import com.talvibex.appstorevn.adapter.NewsAdapter;
import com.talvibex.appstorevn.model.News;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.view.ErrorView;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StaggeredLoadModeView.OnLoadMode {
    /**
     * Set by the first init call and never cleared, so later init calls do nothing; refresh,
     * load-more and retry fetch without checking it.
     */
    private boolean isLoad = false;
    private View mParent;
    private StaggeredLoadModeView list_item;
    private ProgressBar loading;
    private ErrorView errorView;

    private NewsAdapter adapter;
    /**
     * The adapter receives this same list object in onCreateView, so items appended to it or
     * cleared from it appear after notifyDataSetChanged.
     */
    private ArrayList<News> list = new ArrayList<>();

    private NetworkOperator networkOperator;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Offset sent with each request, counted in items: 0 for the first page, then 10, 20 and so on
     * after each successful page.
     */
    private int limit = 0;

    public NewsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getNews calls through this field, so no request can start before onCreate has run.
        networkOperator = NetworkOperator.getInstance().init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_news, container, false);

        refreshLayout = (SwipeRefreshLayout) mParent.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        refreshLayout.setOnRefreshListener(this);

        list_item = (StaggeredLoadModeView) mParent.findViewById(R.id.list_item);
        adapter = new NewsAdapter(getActivity(), R.layout.item_news_layout, list);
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
                // Top pixel of the first visible child; an empty list counts as 0, so pulling is
                // still allowed.
                int topRowVerticalPosition = (list_item == null || list_item.getChildCount() == 0) ? 0 : list_item.getChildAt(0).getTop();
                // Refresh is enabled only at the very top of the list. If the first row is visible
                // but scrolled so its top is -12, refresh stays off until the row is fully back in
                // view.
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the request at the current offset, so the failed page is asked for
                // again rather than the first page.
                getNews();
            }
        });
        list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each extra comes from the tapped News: its guid as LINK, its app value as
                // LINK_TYPE, its gift-code flag and its id.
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
        // The category is turned into a string by concatenation. Fresh listeners are built on each
        // call, so each success listener remembers the offset its request was sent with.
        networkOperator.getNews("featured", FlashActivity.news_cat + "", limit, getNewsSuccess(), getNewsError());
    }

    private Response.Listener<JSONObject> getNewsSuccess() {
        // The offset this reply answers; if a refresh has since reset it, the reply is dropped.
        final int from = limit;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // This also drops a duplicate reply. If two load-more requests leave at offset 10
                // and the first succeeds, limit becomes 20 and the second reply is ignored.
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
                        // The offset only advances when status is 0; other statuses and parse
                        // failures leave it unchanged.
                        limit = limit + 10;
                        // The parsed page is added to the current list, and the returned list is
                        // stored back in the field.
                        list = JsonUtil.getNews(response, list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener getNewsError() {
        // Has no offset check, so any failed request, including an older one, stops both spinners
        // and shows the error view, which retries on click.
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
        // limit is reset before getNews, so the new request carries offset 0 and a reply still
        // pending for an older offset fails the check in the success listener.
        refreshLayout.setRefreshing(true);
        limit = 0;
        list.clear();
        // Notifying here empties the visible list at once, before the first page returns.
        adapter.notifyDataSetChanged();
        getNews();
    }

    @Override
    public void onLoadMode() {
        // Asks for the next page at the current offset; either listener then tells the list the
        // load has finished.
        getNews();
    }
}
