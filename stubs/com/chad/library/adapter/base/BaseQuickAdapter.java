// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter, with the members the app calls; the registry
// serves only 3.x, another API. Not the vendor's code.
// Rows: a header (all header views in one vertical LinearLayout), the data rows (or the empty view when there is
// no data), a footer likewise. Load more: when the last data row is bound, load more is on, a listener is set and
// no load is running or ended, the listener's onLoadMoreRequested() is called; the caller then reports
// loadMoreComplete() (done, more to come), loadMoreEnd() / loadMoreEnd(gone) (no more) or loadMoreFail() (failed: the
// next time the last row is bound it asks again).
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int HEADER_VIEW = 0x00000111;
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    /** Load-more listener. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /** Row click listener. */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Row child-view click listener. */
    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    private static final int LOAD_IDLE = 0;
    private static final int LOAD_RUNNING = 1;
    private static final int LOAD_END = 2;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;
    protected int mLayoutResId;

    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private View emptyView;
    private boolean headerWithEmpty = true;
    private boolean footerWithEmpty;
    private boolean loadMoreEnabled;
    private int loadState = LOAD_IDLE;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loadState = LOAD_IDLE;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int getFooterLayoutCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = newContainer(header.getContext());
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = newContainer(footer.getContext());
        }
        footerLayout.addView(footer);
        notifyDataSetChanged();
    }

    private static LinearLayout newContainer(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public void setHeaderFooterEmpty(boolean isHeadAndEmpty, boolean isFootAndEmpty) {
        headerWithEmpty = isHeadAndEmpty;
        footerWithEmpty = isFootAndEmpty;
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
    }

    /** Lets a new load start again (on) or holds further loads (off). */
    public void enableLoadMoreRequests(boolean enable) {
        loadState = enable ? LOAD_IDLE : LOAD_END;
    }

    /** Sets the load-more listener and the list it watches. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
    }

    /** The page loaded and more may follow. */
    public void loadMoreComplete() {
        loadState = LOAD_IDLE;
    }

    /** The last page loaded: no more loads. */
    public void loadMoreEnd() {
        loadState = LOAD_END;
    }

    /** No more loads; the flag says whether load more shows nothing (always so here). */
    public void loadMoreEnd(boolean gone) {
        loadState = LOAD_END;
    }

    /** The load failed: the next time the last row is bound it asks again. */
    public void loadMoreFail() {
        // The library instead shows a failure row and asks again only when that row is tapped.
        loadState = LOAD_IDLE;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * The listener is only stored, and nothing here calls it, whereas the library calls it for
     * child views registered on the view holder.
     */
    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    private boolean showsEmpty() {
        return emptyView != null && mData.isEmpty();
    }

    private int headersShown() {
        return showsEmpty() && !headerWithEmpty ? 0 : getHeaderLayoutCount();
    }

    private int footersShown() {
        return showsEmpty() && !footerWithEmpty ? 0 : getFooterLayoutCount();
    }

    @Override
    public int getItemCount() {
        // No load-more row is counted, unlike the library, which adds one row for its load-more
        // view when load more is on.
        return headersShown() + (showsEmpty() ? 1 : mData.size()) + footersShown();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = headersShown();
        if (position < headers) {
            return HEADER_VIEW;
        }
        int body = showsEmpty() ? 1 : mData.size();
        if (position >= headers + body) {
            return FOOTER_VIEW;
        }
        return showsEmpty() ? EMPTY_VIEW : getDefItemViewType(position - headers);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view;
        switch (viewType) {
            case HEADER_VIEW:
                view = detach(headerLayout);
                break;
            case FOOTER_VIEW:
                view = detach(footerLayout);
                break;
            case EMPTY_VIEW:
                view = detach(emptyView);
                break;
            default:
                view = mLayoutInflater.inflate(getLayoutId(viewType), parent, false);
                final BaseViewHolder holder = new BaseViewHolder(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getAdapterPosition() - getHeaderLayoutCount());
                        }
                    }
                });
                return (K) holder;
        }
        return (K) new BaseViewHolder(view);
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW) {
            return;
        }
        int index = position - headersShown();
        convert(holder, mData.get(index));
        if (index == mData.size() - 1 && loadMoreEnabled && loadMoreListener != null && loadState == LOAD_IDLE) {
            loadState = LOAD_RUNNING;
            Runnable load = new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMoreRequested();
                }
            };
            if (recyclerView != null) {
                recyclerView.post(load);
            } else {
                load.run();
            }
        }
    }
}
