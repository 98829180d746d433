/*
 * Shows an editable list of ListingTimes intervals. Tapping a start or end time opens a
 * TimePickerDialog, and the clear icon deletes its row. Edits and deletions write straight into
 * the items list the caller passed in, so results are read back through getItems. Deleting
 * re-renders by setting a new adapter on the same ListLayout with the same list and views. When
 * both optional views are present and the list becomes empty, the content view is hidden and the
 * empty view shown.
 */
package com.elbezo.shareparking.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.ListingTimes;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;
import com.elbezo.shareparking.views.ListLayout.ListLayout;
import com.elbezo.shareparking.views.dialog.TimePickerDialog;

import java.util.List;

public class IntervalEditAdapter extends BaseListAdapter{
	/**
	 * Needed so that a deletion can rebuild every row.
	 */
	private ListLayout listLayout;
	private TimePickerDialog dialog;
	/**
	 * Optional. When either of these views is null, the first row cannot be cleared and no
	 * empty-state swap happens.
	 */
	private View emptyView;
	private View contentView;
	
	public IntervalEditAdapter(Context context, List<ListingTimes> list, ListLayout listLayout, View emptyView, View contentView) {
		super(context, list);
		this.listLayout = listLayout;
		this.emptyView = emptyView;
		this.contentView = contentView;
	}

	@Override
	public List<ListingTimes> getItems() {
		return items;
	}

	@Override
	public View getView(final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.share_interval_edit_item, null);
		TextView startView = (TextView) view.findViewById(R.id.tv_start);
		TextView endView = (TextView) view.findViewById(R.id.tv_end);
		ImageView clearView = (ImageView) view.findViewById(R.id.iv_clear);
		TextView titleView = (TextView) view.findViewById(R.id.tv_interval_title);
		// 只有第一项显示title
		if (position == 0) {
			titleView.setVisibility(View.VISIBLE);
		}else{
			titleView.setVisibility(View.INVISIBLE);
		}
		ListingTimes item = (ListingTimes) getItem(position);
		String start = item.startTimeStr;
		// Both times must be non-null here. Longer values are cut to "HH:mm".
		if (start.length()>5) {
			start = start.substring(0,5);
		}
		String end = item.endTimeStr;
		if (end.length()>5) {
			end = end.substring(0,5);
		}
		startView.setText(start);
		// Equal times count as a same-day end, so 08:00–08:00 shows a plain "08:00" without the
		// next-day prefix.
		if (start.equals(end) || DateTimeUtils.isBeforeWithPattern(start, end, "HH:mm")) {
			endView.setText(end);
		}else{
			endView.setText("次日"+end);
		}
		// 没有空视图时第一项不显示清除按钮
		if (position == 0 && (contentView == null || emptyView == null)) {
			clearView.setVisibility(View.GONE);
		}else{
			clearView.setVisibility(View.VISIBLE);
		}
		// 添加点击事件
		startView.setOnClickListener(new TimeClickListener(position));
		endView.setOnClickListener(new TimeClickListener(position));
		clearView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is the index captured when this row was built. Rebuilding the adapter
				// right after the removal gives the remaining rows fresh indices, so later clicks
				// edit the right item.
				items.remove(position);
				listLayout.setAdapter(new IntervalEditAdapter(context,items,listLayout,emptyView,contentView));
				// 如果contentView不为空，且集合为空时
				if (contentView != null && emptyView != null && items.size()==0) {
					contentView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
		return view;
	}

	/**
	 * Opens a time picker seeded with the clicked view's current text. The view id is passed along
	 * so that onConfirm knows which field to change.
	 */
	public class TimeClickListener implements View.OnClickListener{
		int position;
		public TimeClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			TextView textView = (TextView) v;
			dialog = new TimePickerDialog(context,v.getId(), textView.getText().toString(),15);
			dialog.setOnDialogClickListener(new DialogValueListener(textView, position));
			dialog.show();
		}
	}
	
	class DialogValueListener implements TimePickerDialog.Listener{
		private TextView targetView;
		private int position;
		
		public DialogValueListener(TextView targetView, int position) {
			super();
			this.targetView = targetView;
			this.position = position;
		}

		@Override
		public void onCancel(Dialog dialog,int viewId) {
		}

		@Override
		public void onConfirm(Dialog dialog,int viewId,String newValue) {
			// Writes the picked value into both the model and the clicked TextView. Any other view
			// id changes nothing, but the dialog is still dismissed.
			if (viewId == R.id.tv_start) {
				((ListingTimes) items.get(position)).startTimeStr = newValue;
				targetView.setText(newValue);
			}else if (viewId == R.id.tv_end) {
				((ListingTimes) items.get(position)).endTimeStr = newValue;
				targetView.setText(newValue);
			}
			dialog.dismiss();
		}
	}

}
