/*
 * Base fragment for a paged list in a RecyclerView, with an optional pull-to-refresh layout and an
 * optional empty/error layout. After the view is created, initViews binds the views and attaches
 * the scroll and refresh handlers. Scrolling to the bottom calls loadMore, which shows the loading
 * footer and disables pull-to-refresh. Nothing here fetches data, so each result must be reported
 * through finishLoading or handleLoadResult; these re-enable refresh, set the footer state and
 * advance currentPage. Pull-to-refresh and retry lead to resetPaging, which restarts at page 1,
 * and getRequestParams turns the current page and page size into request parameters.
 */
package com.elbezo.shareparking.base;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.RefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import com.elbezo.shareparking.views.recyclerView.EndlessRecyclerOnScrollListener;
import com.elbezo.shareparking.views.recyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.elbezo.shareparking.views.recyclerView.LoadingFooter;
import com.elbezo.shareparking.views.recyclerView.LoadingFooterHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.Map;

public abstract class old_BaseRecyclerListFragment extends BaseFragment {
    /**
     * Modes for handleLoadResult: APPEND after a page arrived, REFRESH for the branch that may
     * show the empty layout, ERROR after a failed request.
     */
    public static final int MODE_APPEND = 0;
    public static final int MODE_REFRESH = 1;
    public static final int MODE_ERROR = 2;

    /**
     * Set only by wrapAdapter. The scroll listener loads further pages only when the
     * RecyclerView's adapter is this wrapper type, so the list adapter has to be installed through
     * wrapAdapter.
     */
    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter;

    protected RecyclerView recyclerView;
    protected RefreshLayout refreshLayout;
    protected EmptyLayout emptyLayout;

    PtrDefaultHandler refreshHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(final PtrFrameLayout frame) {
            // Resetting is posted 100 ms later instead of running inside the callback. In this
            // class it only resets the paging counters and hides the empty layout.
            frame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetPaging();
                }
            }, 100);
        }
    };

    EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View currentView) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
                // A pull-to-refresh in progress will reload from page 1, so no next page is
                // requested meanwhile.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    return;
                }

                // The footer state doubles as the paging lock. Loading means a request is pending
                // and TheEnd means the last page was reached, so either one blocks a duplicate
                // request.
                if (LoadingFooter.State.TheEnd == LoadingFooterHelper.getFooterViewState(recyclerView)
                        || LoadingFooter.State.Loading == LoadingFooterHelper.getFooterViewState(recyclerView)) {
                    return;
                }

                super.onLoadNextPage(currentView);

                // loadMore switches the footer to Loading, which makes the check above reject
                // further calls until handleLoadResult changes the footer again.
                loadMore();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // After the base listener handles each scroll event, it is passed on to the
            // overridable hooks onScrollStateChange and onListScrolled.
            onScrollStateChange(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            onListScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Used as the footer click listener in MODE_ERROR when the caller supplies none, so tapping
     * the error footer requests the same page again.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);

        // The layout from getLayoutId must contain R.id.recycler. Without it the fragment fails at
        // once instead of failing later on a null recyclerView.
        if (recyclerView == null) {
            throw new RuntimeException("Your content must have a RecyclerView whose id attribute is " +
                "'R.id.recycler'");
        }

        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setItemAnimator(createItemAnimator());

        // Returning null from createItemDecoration leaves the list without a decoration.
        if (createItemDecoration() != null) {
            recyclerView.addItemDecoration(createItemDecoration());
        }

        recyclerView.addOnScrollListener(scrollListener);

        // The refresh and empty layouts are optional, and every later use checks them for null.
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.layout_refresh);
        if (refreshLayout != null) {
            refreshLayout.setPtrHandler(refreshHandler);
        }

        emptyLayout = (EmptyLayout) rootView.findViewById(R.id.layout_empty);

        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
            // The empty layout starts hidden. Tapping it calls retry, which restarts loading
            // through pull-to-refresh.
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, so recyclerView is null before onViewCreated, and wrapAdapter and
        // the loading methods must not be called earlier.
        initViews(view);
    }

    /**
     * override this method to change the recyclerView's layoutManager
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    /**
     * override this method to change the recyclerView's itemAnimator
     */
    protected RecyclerView.ItemAnimator createItemAnimator() {
        return new DefaultItemAnimator();
    }

    /**
     * override this method to change the recyclerView's ItemDecoration
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
    }

    /**
     * @see RecyclerView.OnScrollListener#onScrolled(RecyclerView, int, int)
     */
    public void onListScrolled(RecyclerView rv, int dx, int dy) {
    }

    /**
     * @see RecyclerView.OnScrollListener#onScrollStateChanged(RecyclerView, int)
     */
    public void onScrollStateChange(RecyclerView recyclerView, int newState) {
    }

    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        if (refreshLayout != null) {
            // Re-enables pull-to-refresh, which loadMore disabled while a page was loading.
            refreshLayout.setEnabled(true);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
        }
    }

    /**
     * @param total   the total count
     * @param mode    to set up the recyclerView's set list mode {@link #MODE_APPEND}, {@link #MODE_REFRESH}, {@link #MODE_ERROR}
     * @param message the message to show
     */
    public void finishLoading(int total, int mode, CharSequence message) {
        handleLoadResult(total, mode, message, null);
    }

    /**
     * call this method to finish loading and prepare to the next loading
     *
     * @param total       the total count
     * @param mode        to set up the recyclerView's set list mode {@link #MODE_APPEND}, {@link #MODE_REFRESH}, {@link #MODE_ERROR}
     * @param message     the message to show
     * @param clickToView LoadingFooter's click listener
     */
    public void handleLoadResult(int total, int mode, CharSequence message,
                                 View.OnClickListener clickToView) {
        totalCount = total;
        // Page count, rounded up: a total of 25 with page size 10 gives 3. A page size of zero or
        // less counts as a single page.
        int pageCount = getPageSize() > 0 ? (int) Math.ceil(totalCount * 1.0f / getPageSize()) : 1;

        LogUtils.log("curPage:" + currentPage);
        switch (mode) {
            // currentPage advances only while pages remain. Example with 3 pages: after
            // resetPaging, page 1 arrives, and since 1 < 3 the footer stays Normal and currentPage
            // becomes 2. The same happens at 2, which becomes 3. When page 3 arrives, 3 >= 3 sets
            // TheEnd, and the scroll listener stops loading.
            case MODE_APPEND:
                // 停止刷新
                stopRefreshing();
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }

                // 设置底部加载状态
                if (currentPage >= pageCount) {
                    LoadingFooterHelper.setFooterViewStateWithText(getActivity(), recyclerView, getPageSize(),
                        LoadingFooter.State.TheEnd, message, clickToView);
                } else {
                    LoadingFooterHelper.setFooterViewStateWithText(getActivity(), recyclerView, getPageSize(),
                        LoadingFooter.State.Normal, message, clickToView);
                    currentPage++;
                }
                break;
            case MODE_REFRESH:
                // 停止刷新
                stopRefreshing();

                // 设置底部加载状态
                LoadingFooterHelper.setFooterViewStateWithText(getActivity(), recyclerView, getPageSize(), LoadingFooter
                    .State.Normal, message, clickToView);

                // The empty layout is shown only while the list is on its first page, with the
                // message or a default text when the message is empty.
                if (currentPage == 1) {
                    // 显示空白提示页
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        // 设置文本
                        emptyLayout.showError(TextUtils.isEmpty(message) ? "暂无数据" : message);
                    }
                }
                break;
            // An error on the first page shows the empty layout with the message or a default
            // text. On later pages the rows are kept, and only the footer switches to Error with a
            // retry listener.
            case MODE_ERROR:
                // 停止刷新
                stopRefreshing();

                // 设置底部加载状态
                if (currentPage == 1) {
                    LoadingFooterHelper.setFooterViewStateWithText(getActivity(), recyclerView, getPageSize(),
                        LoadingFooter.State.Normal, message, clickToView);

                    // 显示空白提示页
                    LogUtils.log("emptyLayout===>" + emptyLayout);
                    if (emptyLayout != null) {
                        LogUtils.log("emptyLayout==>visible===>");
                        emptyLayout.setVisibility(View.VISIBLE);
                        // 设置文本
                        emptyLayout.showError(TextUtils.isEmpty(message) ? "获取数据失败" : message);
                    }
                } else {
                    LoadingFooterHelper.setFooterViewStateWithText(getActivity(), recyclerView, getPageSize(),
                        LoadingFooter.State.Error, message, clickToView == null ? retryClickListener :
                            clickToView);
                }
                break;
            default:
                break;
        }

    }

    /**
     * @return 设置页大小：默认为 10，子类可覆盖实现
     */
    protected int getPageSize() {
        // Used both for the page count and for the size and count request parameters. Override it
        // to change the page size.
        return 10;
    }

    protected void resetPaging() {
        // Paging restarts at page 1. An override should call through so that the counters and the
        // empty layout are reset.
        currentPage = 1;
        totalCount = 0;
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    protected void loadMore() {
        // Marks a load as pending. The Loading footer blocks further scroll-triggered loads, and
        // pull-to-refresh stays disabled until handleLoadResult calls stopRefreshing.
        LoadingFooterHelper.setFooterViewState(getActivity(), recyclerView, getPageSize(),
            LoadingFooter.State.Loading, null);
        // 禁用刷新功能
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }


    /**
     * 重试
     */
    public void retry() {
        // 设置底部显示为正常状态
        LoadingFooterHelper.setFooterViewStateWithText(getActivity(), recyclerView, getPageSize(),
            LoadingFooter.State.Normal, "", null);

        if (refreshLayout != null) {
            // autoRefresh is posted onto the refresh layout's queue and starts a refresh that
            // reaches refreshHandler and then resetPaging. Without a refresh layout, retry only
            // resets the footer.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh(true, 100);
                }
            });
        }
    }

    public void wrapAdapter(RecyclerView.Adapter adapter) {
        // Wraps the caller's adapter so the loading footer can be shown. recyclerView must already
        // be bound by onViewCreated.
        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerFooterAdapter);
    }

    public Map<String, String> getRequestParams() {
        Map params = new HashMap();
        // page carries currentPage, the page about to be requested, and count and size both carry
        // the page size.
        params.put("page", "" + currentPage);
        params.put("count", "" + getPageSize());
        params.put("size", "" + getPageSize());
        return params;
    }

    @Override
    public void onRequestError(String requestTag, int errCode, String errMsg, String
            responseString, Object...
                                       extras) {
        super.onRequestError(requestTag, errCode, errMsg, responseString, extras);

        // A failed request ends the load in MODE_ERROR with a total of 0, showing the error text
        // or a default message.
        finishLoading(0, MODE_ERROR,
                formatText(errMsg, responseString, "获取数据失败"));
    }

    @Override
    public int getLayoutId() {
        // The default layout must provide R.id.recycler and may provide R.id.layout_refresh and
        // R.id.layout_empty.
        return R.layout.recycler_layout;
    }
}
