/*
 * setFooterViewState passes a null message to setFooterViewStateWithText, which does all the work.
 * That method takes the LoadingFooter the wrapper holds as its first footer, or adds one. It then
 * sets the footer's state, text and click listener, and scrolls to it while loading or after a
 * failure. getFooterViewState reads the state back from the same first footer. A call made after
 * the activity starts finishing, or on a list without the wrapper, changes nothing.
 */
package com.elbezo.shareparking.views.recyclerView;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Shows the paging state in the LoadingFooter of a list whose adapter is a
 * HeaderAndFooterRecyclerViewAdapter. The footer is only added once the list holds a full page:
 * a shorter list is all there is.
 */
public class LoadingFooterHelper {

    private LoadingFooterHelper() {
    }

    public static void setFooterViewState(Activity activity, RecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener listener) {
        setFooterViewStateWithText(activity, recyclerView, pageSize, state, null, listener);
    }

    /**
     * @param listener called when the footer is tapped
     */
    public static void setFooterViewStateWithText(Activity activity, RecyclerView recyclerView, int pageSize,
                                                  LoadingFooter.State state, CharSequence message,
                                                  View.OnClickListener listener) {
        // Because of this check, a page result that arrives after the screen starts closing
        // changes nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = (HeaderAndFooterRecyclerViewAdapter) adapter;
        LoadingFooter footer;
        if (headerAndFooterAdapter.getFooterView() instanceof LoadingFooter) {
            footer = (LoadingFooter) headerAndFooterAdapter.getFooterView();
        } else {
            // The count comes from the inner adapter, so header views don't count. With pageSize
            // 20, a list of 12 items returns here, and a list of 20 items gets a footer.
            if (headerAndFooterAdapter.getInnerAdapter().getItemCount() < pageSize) {
                return;
            }
            footer = new LoadingFooter(activity);
            headerAndFooterAdapter.addFooterView(footer);
        }
        footer.setState(state, message);
        // The same listener is set for every state, so the caller decides what a tap does in each
        // state. A null listener leaves taps doing nothing.
        footer.setOnClickListener(listener);
        if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.Error) {
            // The footer holds the last position, so this brings the spinner or the retry text
            // into view.
            recyclerView.scrollToPosition(headerAndFooterAdapter.getItemCount() - 1);
        }
    }

    /**
     * The state of the list's footer; Normal when it has none.
     */
    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            View footer = ((HeaderAndFooterRecyclerViewAdapter) adapter).getFooterView();
            if (footer instanceof LoadingFooter) {
                return ((LoadingFooter) footer).getState();
            }
        }
        return LoadingFooter.State.Normal;
    }
}
