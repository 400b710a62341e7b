/*
 * Fills a paged, pull-to-refresh news grid for the category in FlashActivity.news_gird_cat,
 * inflating fragment_news_gird and parsing pages with JsonUtil.getNewsGird. onCreate obtains the
 * NetworkOperator singleton, and onCreateView builds the views and their listeners. init issues
 * the first request only once. Each request sends limit as its offset. The success listener
 * appends the page to the list shared with the adapter and moves limit on by 10. onRefresh clears
 * that list, sets limit back to 0 and fetches again. Because both listeners touch the views,
 * requests should start only after onCreateView.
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

/**
 * Grid variant of the news feed; same paging and refresh flow as NewsFragment but with its own
 * layout and category.
 */
public class NewsGirdFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StaggeredLoadModeView.OnLoadMode {
    /**
     * Guards init only; once true, init never fetches again for this instance, while the refresh,
     * load-more and error-view paths fetch regardless.
     */
    private boolean isLoad = false;
    private View mParent;
    private StaggeredLoadModeView list_item;
    private ProgressBar loading;
    private ErrorView errorView;

    private NewsAdapter adapter;
    /**
     * Shared with the adapter built in onCreateView; clearing or appending here changes what the
     * grid shows once the adapter is notified.
     */
    private ArrayList<News> list = new ArrayList<>();

    private NetworkOperator networkOperator;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Item offset for the next request: 0 before any page, then 10 more for each page answered
     * with status 0, so after three such pages it is 30.
     */
    private int limit = 0;

    public NewsGirdFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getNews uses this singleton, so requests depend on onCreate having run first.
        networkOperator = NetworkOperator.getInstance().init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_news_gird, container, false);

        refreshLayout = (SwipeRefreshLayout) mParent.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        refreshLayout.setOnRefreshListener(this);

        list_item = (StaggeredLoadModeView) mParent.findViewById(R.id.list_item);
        // The adapter holds this same list object; the inflated row layout is item_news_layout, as
        // in NewsFragment.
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
                // When the grid has no children yet, the first child's top is taken as 0, which
                // keeps pull-to-refresh available on an empty grid.
                int topRowVerticalPosition = (list_item == null || list_item.getChildCount() == 0) ? 0 : list_item.getChildAt(0).getTop();
                // Pulling works only with position 0 first and its top at or below the grid's
                // edge; a top of -5 means the grid is scrolled and refresh is disabled.
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry uses whatever offset limit holds now, so a failed later page is asked for
                // again without reloading earlier ones.
                getNews();
            }
        });
        list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item's guid, app value, gift-code flag and id are passed to
                // NewsActivity under the keys LINK, LINK_TYPE, GIFT and ID.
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
        // The category comes from a static field turned into a string. New listeners are made per
        // call, so each success listener is tied to the offset of its own request.
        networkOperator.getNews("featured", FlashActivity.news_gird_cat + "", limit, getNewsSuccess(), getNewsError());
    }

    private Response.Listener<JSONObject> getNewsSuccess() {
        // The offset this reply answers; if a refresh has since reset it, the reply is dropped.
        final int from = limit;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A second request sent at the same offset is also dropped: if two requests go out
                // at 20 and the first succeeds, limit is 30 and the later reply no longer matches.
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
                        // Advances by 10 only when status is 0; any other status leaves the offset
                        // as it is.
                        limit = limit + 10;
                        // Pages are parsed with the grid-specific JsonUtil.getNewsGird, and the
                        // returned list replaces the field.
                        list = JsonUtil.getNewsGird(response, list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // On a parse failure the spinners are already hidden and limit stays where it
                    // was, so the next load-more asks for the same page.
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener getNewsError() {
        // No offset check happens here, so a failure from any request, old or current, ends the
        // refresh and load-more states.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                list_item.onLoadMoreComplete();
                // Shows the retry view.
                errorView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // Resetting limit before the fetch gives the new request offset 0 and makes replies to
        // earlier offsets fail the match in the success listener.
        limit = 0;
        list.clear();
        // The grid empties immediately instead of showing old items until the first page arrives.
        adapter.notifyDataSetChanged();
        getNews();
    }

    @Override
    public void onLoadMode() {
        // Triggered through setOnLoadMode; requests the page at the current offset, and both
        // listeners later call onLoadMoreComplete.
        getNews();
    }
}
