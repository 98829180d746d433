/*
 * Connects the cancelled-order view in an OrderFragment layout to the fragment's onClick and
 * removes that link in unbind. The constructor looks up the required view and installs a
 * debouncing listener. Because unbind clears the fragment reference first, it may run only once.
 */
package com.elbezo.shareparking.ui.myorder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;

public class OrderFragment_ViewBinding implements Unbinder {
	private OrderFragment target;
    private View orderCancelledView;

    @UiThread
    public OrderFragment_ViewBinding(final OrderFragment target, View source) {
        this.target = target;
        orderCancelledView = Utils.findRequiredView(source, R.id.tv_order_cancelled, "method 'onClick'");
        orderCancelledView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);

            }

        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the reference before releasing the view means any second unbind call hits the
        // exception above.
        this.target = null;

        orderCancelledView.setOnClickListener(null);
        orderCancelledView = null;
    }
}
