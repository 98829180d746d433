/*
 * Base fragment for a paged RecyclerView list with pull-to-refresh, a placeholder layout and
 * load-more through BaseQuickAdapter. onViewCreated binds the views, and setListAdapter must come
 * after that, since it hooks the adapter's load-more and click callbacks to this fragment and the
 * recycler view. A pull resets the inherited currentPage to 1. Each page's result is reported
 * through updateList, which advances the page, ends or completes load-more, and shows the
 * placeholder for an empty or failed first page. getRequestParams turns the current page and page
 * size into request parameters.
 */
package com.elbezo.shareparking.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.VpRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.HashMap;
import java.util.Map;

public class BaseRecyclerListFragment extends BaseFragment
        implements BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener {

    protected RecyclerView recyclerView;
    protected EmptyLayout emptyLayout;
    /**
     * Modes passed to updateList: a loaded page, an empty result, or a failed request.
     */
    public static final int MODE_REFRESH = 0;
    public static final int MODE_EMPTY = 1;
    public static final int MODE_ERROR = 2;
    protected VpRefreshLayout refreshLayout;

    /**
     * Re-enables pull-to-refresh, which onLoadMoreRequested turns off, and ends the refresh
     * animation if one is running.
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
    public int getLayoutId() {
        return R.layout.recycler_layout;
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled while more items load, so a refresh cannot start during a
        // load-more; stopRefreshing turns it back on when the result arrives.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * Runs resetPage 100 ms after the pull starts, putting the page counter back to 1 and hiding
     * the placeholder.
     */
    PtrDefaultHandler ptrHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(final PtrFrameLayout frame) {
            frame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetPage();
                }
            }, 100L);
        }
    };


    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // The layout must contain R.id.recycler; without it the fragment fails at view creation
        // with a RuntimeException.
        if (recyclerView == null) {
            throw new RuntimeException("Your content " +
                    "must have a RecyclerView whose id attribute is " +
                    "'R.id.recycler'");
        }

        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setItemAnimator(createItemAnimator());
        // An override of createItemDecoration can return null to have no divider.
        if (createItemDecoration() != null) {
            recyclerView.addItemDecoration(createItemDecoration());
        }

        // The refresh and empty layouts are optional; each later use checks them for null.
        refreshLayout = (VpRefreshLayout) view.findViewById(R.id.layout_refresh);
        if (refreshLayout != null) {
            refreshLayout.setPtrHandler(ptrHandler);
        }

        emptyLayout = (EmptyLayout) view.findViewById(R.id.layout_empty);
        if (emptyLayout != null) {
            // Tapping the placeholder starts a new refresh.
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    autoRefresh();
                }
            });
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    public void updateList(int total, int mode) {
        updateListWithMessage(total, mode, "");
    }

    public void updateListWithMessage(int total, int mode, String msg) {
        // Only the first page's total is kept, so later pages can pass any total without changing
        // the page count.
        if (currentPage == 1) {
            totalCount = total;
        }

        // Number of pages from the stored total; with 25 items and a page size of 10, ceil(2.5)
        // gives 3.
        int pageCount = (int) Math.ceil(totalCount / (double) getPageSize());
        LogUtils.log("pageCount===>" + pageCount);

        stopRefreshing();
        switch (mode) {
            case MODE_REFRESH:
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
                if (recyclerView.getAdapter() instanceof BaseQuickAdapter) {
                    BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
                    // On or beyond the last page load-more ends, otherwise it is reopened, and in
                    // both cases the counter moves on. With 3 pages, a result at currentPage 3
                    // calls loadMoreEnd and leaves currentPage at 4. Nothing here runs unless the
                    // adapter is a BaseQuickAdapter.
                    if (currentPage >= pageCount) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                    currentPage++;
                }
                break;
            case MODE_EMPTY:
                // Only an empty first page shows the placeholder; an empty later page ends the
                // load-more.
                if (currentPage == 1) {
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        // An empty msg is replaced by a default text before it is shown.
                        emptyLayout.showError(msg = TextUtils.isEmpty(msg) ? "暂无数据" : msg);
                    }
                    if (recyclerView.getAdapter() instanceof BaseQuickAdapter) {
                        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
                        // Passing true hides the load-more footer, so only the placeholder is
                        // visible.
                        adapter.loadMoreEnd(true);
                    }
                } else {
                    if (recyclerView.getAdapter() instanceof BaseQuickAdapter) {
                        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
                        adapter.loadMoreEnd();//不是第一页，不需要显示缺省页
                    }
                }
                break;
            case MODE_ERROR:
                // A failed first page shows the placeholder with the message; a failed later page
                // keeps the loaded items and puts the footer into its failed state. currentPage is
                // not changed here, so getRequestParams still names the failed page.
                if (currentPage == 1) {
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.showError(msg = TextUtils.isEmpty(msg) ? "获取数据失败" : msg);
                    }
                    if (recyclerView.getAdapter() instanceof BaseQuickAdapter) {
                        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
                        adapter.loadMoreEnd(true);
                    }
                } else {
                    if (recyclerView.getAdapter() instanceof BaseQuickAdapter) {
                        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
                        adapter.loadMoreFail();
                    }
                }
                break;
            default:
                break;
        }
    }

    protected RecyclerView.ItemAnimator createItemAnimator() {
        return new DefaultItemAnimator();
    }

    @Nullable
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }


    /**
     * Sends the 1-based current page and the page size under both count and size; on the second
     * page this gives page=2, count=10, size=10.
     */
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("page", currentPage + "");
        params.put("count", getPageSize() + "");
        params.put("size", getPageSize() + "");
        return params;
    }

    /**
     * Subclasses can override this; the same value drives the page count in updateListWithMessage.
     */
    protected int getPageSize() {
        return 10;
    }


    public void resetPage() {
        currentPage = 1;
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /** Starts a refresh, or ends a running one. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            autoRefresh();
        } else {
            stopRefreshing();
        }
    }

    /**
     * Posts to the refresh layout so the animated refresh starts from the message queue; without a
     * refresh layout nothing happens.
     */
    public void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh(true, 100);
                }
            });
        }
    }

    /**
     * Load-more, item clicks and child clicks are hooked to this fragment only for a
     * BaseQuickAdapter; other adapters are attached without them. recyclerView must already be
     * bound by onViewCreated.
     */
    public void setListAdapter(RecyclerView.Adapter adapter, boolean enableLoadMore) {
        if (adapter instanceof BaseQuickAdapter) {
            BaseQuickAdapter baseQuickAdapter = (BaseQuickAdapter) adapter;
            baseQuickAdapter.setEnableLoadMore(enableLoadMore);
            baseQuickAdapter.enableLoadMoreRequests(enableLoadMore);
            baseQuickAdapter.setOnLoadMoreListener(this, recyclerView);
            baseQuickAdapter.setOnItemClickListener(this);
            baseQuickAdapter.setOnItemChildClickListener(this);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Any request error is reported as MODE_ERROR with a total of 0, which on page 1 also sets
     * totalCount to 0.
     */
    @Override
    public void onRequestError(String apiName, int httpCode, String errCode, String errMsg, Object... params) {
        super.onRequestError(apiName, httpCode, errCode, errMsg, params);
        String msg = formatText(errCode, errMsg, "获取数据失败");
        updateListWithMessage(0, MODE_ERROR, msg);
    }


    /**
     * Empty hooks that subclasses override to handle item and child clicks.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
