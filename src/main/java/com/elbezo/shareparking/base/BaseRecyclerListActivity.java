/*
 * Gives an activity a paged RecyclerView list, with an optional pull-to-refresh layout and an
 * optional empty or error view. A pull, a tap on the empty view and autoRefresh all end in
 * resetPage, which sets the inherited currentPage back to 1. Subclasses override resetPage and
 * onLoadMoreRequested to send the request for currentPage, then pass the answer to updateList.
 * updateList advances currentPage after a successful page and tells the adapter whether more pages
 * remain. onRequestError reports a failed untagged request as a failed page, and setListAdapter
 * only works after onCreate has found the RecyclerView.
 */
package com.elbezo.shareparking.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.RefreshLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity version of BaseRecyclerListFragment: a paged list whose RecyclerView comes from
 * getLayoutId(). It is the adapter's load-more listener; subclasses request a page in resetPage
 * and onLoadMoreRequested and hand each result to updateList.
 */
public class BaseRecyclerListActivity extends BaseActivity
        implements BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * These are the mode values updateList accepts. Any other value only stops the refresh, and on
     * page 1 it also stores the total.
     */
    public static final int MODE_REFRESH = 0;
    public static final int MODE_EMPTY = 1;
    public static final int MODE_ERROR = 2;
    /**
     * Found in onCreate. It is never null after that, because onCreate throws when the layout has
     * no R.id.recycler.
     */
    protected RecyclerView recyclerView;
    protected EmptyLayout emptyLayout;
    /**
     * Null when the layout has no R.id.layout_refresh, so every use checks it first.
     */
    protected RefreshLayout refreshLayout;

    /**
     * Pulling down starts over at page 1 (after 100 ms, so the header shows).
     */
    private final PtrDefaultHandler ptrHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(final PtrFrameLayout frame) {
            frame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // postDelayed runs this on the main thread, so resetPage can touch views.
                    resetPage();
                }
            }, 100L);
        }
    };

    /**
     * Override to use another layout. It must contain R.id.recycler and may contain
     * R.id.layout_refresh and R.id.layout_empty.
     */
    public int getLayoutId() {
        return R.layout.recycler_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before initListViews, or every findViewById there returns
        // null.
        setContentView(getLayoutId());
        initListViews();
    }

    private void initListViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView == null) {
            throw new RuntimeException("Your content must have a RecyclerView whose id attribute is 'R.id.recycler'");
        }
        // The factory methods run inside onCreate, so overrides must not rely on fields a subclass
        // sets later in its own onCreate.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setItemAnimator(createItemAnimator());
        // An override can return null to get no divider; nothing is added then.
        RecyclerView.ItemDecoration decoration = createItemDecoration();
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }

        // the refresh and empty layouts are optional
        refreshLayout = (RefreshLayout) findViewById(R.id.layout_refresh);
        if (refreshLayout != null) {
            refreshLayout.setPtrHandler(ptrHandler);
        }
        emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
        if (emptyLayout != null) {
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the empty or error view retries, starting again from page 1.
                    autoRefresh();
                }
            });
        }
    }

    protected RecyclerView.ItemAnimator createItemAnimator() {
        return new DefaultItemAnimator();
    }

    @Nullable
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Load-more wiring applies to a BaseQuickAdapter only; any other adapter is just attached.
     */
    public void setListAdapter(RecyclerView.Adapter adapter, boolean enableLoadMore) {
        if (adapter instanceof BaseQuickAdapter) {
            BaseQuickAdapter quickAdapter = (BaseQuickAdapter) adapter;
            quickAdapter.setEnableLoadMore(enableLoadMore);
            quickAdapter.enableLoadMoreRequests(enableLoadMore);
            // From now on the adapter calls onLoadMoreRequested when the user scrolls to its last
            // row.
            quickAdapter.setOnLoadMoreListener(this, recyclerView);
            quickAdapter.setOnItemClickListener(this);
            quickAdapter.setOnItemChildClickListener(this);
        }
        // This uses recyclerView, so calling it before onCreate throws a NullPointerException.
        recyclerView.setAdapter(adapter);
    }

    /** The page number, page size under "count" and "size". */
    public Map<String, String> getRequestParams() {
        // A new map on each call, so callers can add their own keys. For example, on page 3 with
        // the default size the map holds page=3, count=10 and size=10.
        Map<String, String> params = new HashMap<>();
        params.put("page", currentPage + "");
        params.put("count", getPageSize() + "");
        params.put("size", getPageSize() + "");
        return params;
    }

    /**
     * updateList works out the page count with this same size, so an override changes both the
     * request and the end-of-list test.
     */
    protected int getPageSize() {
        return 10;
    }

    /**
     * Starts over at page 1; subclasses request the page.
     */
    public void resetPage() {
        // Going back to 1 is also what makes the next updateList take its total as the new
        // totalCount.
        currentPage = 1;
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter reached its last row; pull-to-refresh is held until the page arrives.
     * Subclasses request the next page.
     */
    @Override
    public void onLoadMoreRequested() {
        // stopRefreshing, called from updateList, enables the pull again. Every load-more must
        // therefore end in an updateList call, or pull-to-refresh stays disabled.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    public void autoRefresh() {
        if (refreshLayout != null) {
            // posted so that the refresh starts once the layout is measured
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The animated refresh goes through the same onRefreshBegin path as a pull by
                    // hand.
                    refreshLayout.autoRefresh(true, 100);
                }
            });
        } else {
            // With no refresh layout there is no header to animate, so the list starts over at
            // once.
            resetPage();
        }
    }

    /**
     * Reports a page: MODE_REFRESH with the total count, MODE_EMPTY or MODE_ERROR with the text
     * shown on page 1 (a default when empty). Only page 1 sets the total.
     */
    public void updateList(int total, int mode, String msg) {
        if (currentPage == 1) {
            totalCount = total;
        }
        // Example: a total of 25 with a size of 10 gives ceil(2.5) = 3 pages. A total of 0 gives 0
        // pages, so page 1 already counts as the last page.
        int pageCount = (int) Math.ceil(totalCount / (double) getPageSize());
        stopRefreshing();
        // Null for an adapter that is not a BaseQuickAdapter. Then only the empty view and
        // currentPage change.
        BaseQuickAdapter adapter = recyclerView.getAdapter() instanceof BaseQuickAdapter
                ? (BaseQuickAdapter) recyclerView.getAdapter() : null;
        switch (mode) {
            case MODE_REFRESH:
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    // currentPage is still the page just received here, because it only advances
                    // below.
                    if (currentPage >= pageCount) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                }
                // After a success, currentPage names the next page that getRequestParams will ask
                // for. The empty and error modes do not advance it, so a retry asks for the same
                // page again.
                currentPage++;
                break;
            case MODE_EMPTY:
            case MODE_ERROR:
                if (currentPage == 1) {
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.showError(TextUtils.isEmpty(msg) ? (mode == MODE_EMPTY ? "暂无数据" : "获取数据失败") : msg);
                    }
                    if (adapter != null) {
                        // With true, the load-more footer is hidden, and the empty view carries
                        // the message instead.
                        adapter.loadMoreEnd(true);
                    }
                } else if (adapter != null) {
                    // a later page: an empty one ends loading, a failed one is asked for again
                    if (mode == MODE_EMPTY) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreFail();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the pull back on after onLoadMoreRequested disabled it, and closes the header if a
     * refresh is showing.
     */
    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
        }
    }

    @Override
    public void onRequestError(String apiName, int code, String message, String error, Object... args) {
        super.onRequestError(apiName, code, message, error, args);
        // a failed list request is a failed page: the lists are asked for with no tag, other requests (a delete) carry one
        if (args.length == 0) {
            // On page 1 this also sets totalCount to 0.
            updateList(0, MODE_ERROR, getErrorMessage(code, message, "获取数据失败"));
        }
    }

    /**
     * Empty hooks. Subclasses override them to react to taps on rows or on views inside rows.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }
}
