/*
 * Base activity for a paged RecyclerView list that drives its own loading footer instead of an
 * adapter's load-more. setContentView binds the views and adds a scroll listener. When the list
 * reaches its end, that listener shows the Loading footer, unless a refresh is running or the
 * footer is already Loading or at TheEnd. A pull resets the inherited currentPage and totalCount.
 * Results come back through updateList, which sets the footer to Normal, TheEnd or Error, advances
 * the page and shows the placeholder for an empty or failed first page. setListAdapter2 wraps the
 * adapter so headers and the footer can be added.
 */
package com.elbezo.shareparking.base;

import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.RefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import com.elbezo.shareparking.views.recyclerView.EndlessRecyclerOnScrollListener;
import com.elbezo.shareparking.views.recyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.elbezo.shareparking.views.recyclerView.LoadingFooter;
import com.elbezo.shareparking.views.recyclerView.LoadingFooterHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.HashMap;
import java.util.Map;

public abstract class old_BaseRecyclerListActivity extends BaseActivity{
    protected RecyclerView recyclerView;
    protected EmptyLayout emptyLayout;
    public static final int MODE_REFRESH = 0;
    public static final int MODE_EMPTY = 1;
    public static final int MODE_ERROR = 2;
    private HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter;
    protected RefreshLayout refreshLayout;


    /**
     * Views are bound right after the layout is set, so the layout passed here must hold
     * R.id.recycler or this throws.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }



    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView == null) {
            throw new RuntimeException("Your content " +
                    "must have a RecyclerView whose id attribute is " +
                    "'R.id.recycler'");
        }

        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setItemAnimator(createItemAnimator());
        if (createItemDecoration() != null) {
            recyclerView.addItemDecoration(createItemDecoration());
        }

        // This scroll listener triggers load-more through the footer state.
        recyclerView.addOnScrollListener(endlessScrollListener);

        refreshLayout = (RefreshLayout) findViewById(R.id.layout_refresh);
        if (refreshLayout != null) {
            refreshLayout.setPtrHandler(ptrHandler);
        }

        emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
        if (emptyLayout != null) {
            // The placeholder starts hidden, and tapping it clears the footer text and starts a
            // refresh.
            emptyLayout.setVisibility(View.GONE);
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshList();
                }
            });
        }
    }

    /**
     * Runs resetPage 100 ms after the pull starts.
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

    public void updateList(int count, int mode, CharSequence message) {
        updateListWithListener(count, mode, message, null);
    }

    /**
     * The message and listener, when given, are put on the footer.
     */
    public void updateListWithListener(int total, int mode, CharSequence message, View.OnClickListener listener) {
        LogUtils.log("total==>" + total);
        // totalCount is replaced on the first page or whenever a positive total arrives; a later
        // page reporting 0 keeps the old value.
        if (currentPage == 1 || total > 0) {
            totalCount = total;
        }
        // The page count comes from the total passed in, not from totalCount. 25 items at 10 per
        // page give ceil(2.5) = 3, and a page size of zero or less leaves it at 1.
        int count = 1;

        if (getPageSize() > 0) {
            count = (int) Math.ceil((float) total / (float) getPageSize());
        }

        LogUtils.log("count===>" + count);
        LogUtils.log("total11111==>" + totalCount);
        LogUtils.log("curPage:" + currentPage);
        switch (mode) {
            case MODE_REFRESH:
                resetRefreshLayout();
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
                // With 3 pages, a result at page 1 or 2 sets the footer to Normal and moves to the
                // next page, while page 3 shows TheEnd and leaves currentPage unchanged. A call
                // with total 0 gives 0 pages, so TheEnd is shown.
                if (currentPage >= count) {
                    LoadingFooterHelper.setFooterViewStateWithText(old_BaseRecyclerListActivity.this, recyclerView, getPageSize(), LoadingFooter.State.TheEnd, message, listener);
                } else {
                    LoadingFooterHelper.setFooterViewStateWithText(old_BaseRecyclerListActivity.this, recyclerView, getPageSize(), LoadingFooter.State.Normal, message, listener);
                    currentPage++;
                }
                break;
            case MODE_EMPTY:
                resetRefreshLayout();
                // The footer is reset to Normal on any page; only the first page also brings up
                // the placeholder, with the message or a default text.
                LoadingFooterHelper.setFooterViewStateWithText(old_BaseRecyclerListActivity.this, recyclerView, getPageSize(), LoadingFooter.State.Normal, message, listener);
                if (currentPage == 1) {
                    //如果没有数据，要显示一个缺省页,不能让无数据的时候显示出“没有更多了”
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.showError(message = TextUtils.isEmpty(message) ? "暂无数据" : message);
                    }
                }
                break;
            case MODE_ERROR:
                resetRefreshLayout();
                // On a failed later page the footer shows Error with the given listener, or
                // retryListener if none is given; currentPage is not changed.
                if (currentPage == 1) {
                    LoadingFooterHelper.setFooterViewStateWithText(old_BaseRecyclerListActivity.this, recyclerView, getPageSize(), LoadingFooter.State.Normal, message, listener);
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.showError(message = TextUtils.isEmpty(message) ? "获取数据失败" : message);
                    }
                } else {
                    LoadingFooterHelper.setFooterViewStateWithText(old_BaseRecyclerListActivity.this, recyclerView, getPageSize(), LoadingFooter.State.Error, message, listener == null ? retryListener : listener);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Re-enables pull-to-refresh, which showLoadingFooter turns off, and ends any running refresh
     * animation.
     */
    public void resetRefreshLayout() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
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
     * page is the 1-based currentPage, and the page size is sent under both count and size.
     */
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("page", currentPage + "");
        params.put("count", getPageSize() + "");
        params.put("size", getPageSize() + "");
        return params;
    }

    protected int getPageSize() {
        return 10;
    }

    /**
     * Acts only for a HeaderAndFooterRecyclerViewAdapter, so an adapter set without
     * setListAdapter2 gets no loading footer.
     */
    EndlessRecyclerOnScrollListener endlessScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
                if (refreshLayout != null && (refreshLayout.isRefreshing())) {
                    return;
                }

                // Skipped while the footer is already Loading, so repeated scroll events start one
                // load, and after TheEnd, so nothing loads past the last page.
                if (LoadingFooter.State.TheEnd == LoadingFooterHelper.getFooterViewState(recyclerView) || LoadingFooter.State.Loading == LoadingFooterHelper.getFooterViewState(recyclerView)) {
                    return;
                }

                super.onLoadNextPage(view);
                showLoadingFooter();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Scroll events are passed to the empty onListScrollStateChanged and onListScrolled
            // hooks for subclasses.
            super.onScrollStateChanged(recyclerView, newState);
            onListScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            onListScrolled(recyclerView, dx, dy);
        }
    };

    public void onListScrollStateChanged(RecyclerView view, int scrollState) {
    }

    public void onListScrolled(RecyclerView view, int dx, int dy) {
    }

    /**
     * Disables pull-to-refresh until resetRefreshLayout runs on the result.
     */
    protected void showLoadingFooter() {
        LoadingFooterHelper.setFooterViewState(old_BaseRecyclerListActivity.this, recyclerView, getPageSize(), LoadingFooter.State.Loading, null);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * Also clears totalCount, so the next first-page result sets it afresh.
     */
    protected void resetPage() {
        currentPage = 1;
        totalCount = 0;
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the footer text and posts an animated refresh; without a refresh layout only the
     * footer is reset.
     */
    public void refreshList() {
        LoadingFooterHelper.setFooterViewStateWithText(old_BaseRecyclerListActivity.this, recyclerView, getPageSize(), LoadingFooter.State.Normal, "", null);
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
     * Wraps the adapter so headers and the loading footer can be added; addHeaderView depends on
     * this wrapper.
     */
    public void setListAdapter2(RecyclerView.Adapter adapter) {
        headerAndFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerAndFooterAdapter);
    }

    /**
     * Header views are stretched to full width with wrapped height; calling this before
     * setListAdapter2 throws.
     */
    public void addHeaderView(View headView) {
        if (headerAndFooterAdapter != null) {
            headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerAndFooterAdapter.addHeaderView(headView);
        } else {
            throw new RuntimeException("headerAndFooterRecyclerViewAdapter is null , please setListAdapter()");
        }
    }

    /**
     * Retry on the Error footer only puts the footer back into Loading and disables
     * pull-to-refresh.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoadingFooter();
        }
    };


    /**
     * Any request error is reported as MODE_ERROR with total 0, which on page 1 also sets
     * totalCount to 0.
     */
    @Override
    public void onRequestError(String apiName, int httpCode, String errCode, String errMsg, Object... params) {
        super.onRequestError(apiName, httpCode, errCode, errMsg, params);
        String msg = formatText(errCode, errMsg, "获取数据失败");
        updateList(0, MODE_ERROR, msg);
    }
}
