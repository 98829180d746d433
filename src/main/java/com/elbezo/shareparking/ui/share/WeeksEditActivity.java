/*
 * Lets the user pick the repeat weekdays for a record and saves them as one integer bitmask.
 * onCreate binds the layout, reads the record id and current mask from the launching intent, and
 * checks the matching boxes. The save menu item sums the checked boxes' tags into a new mask and
 * sends it with the id. A successful save returns the mask to the caller under the "data" extra
 * and closes the screen; a failed one only shows a toast.
 */
package com.elbezo.shareparking.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

public class WeeksEditActivity extends BaseActivity {

	private int weekDays;
	private long recordId;
	private LinearLayout weekLayout;

	/**
	 * Builds the launch intent; initData reads the "id" and "weekDays" extras back and uses 0 when
	 * either is absent.
	 */
	public static Intent newIntent(Context context, long id, int weekDays) {
		Intent intent = new Intent(context, WeeksEditActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("weekDays", weekDays);
		return intent;
	}

	private void returnResult() {
		Intent data = new Intent();
		data.putExtra("data", weekDays);
		setResult(RESULT_OK, data);
		finish();
	}

	private void saveWeeks() {
		// The field is overwritten before validation, and returnResult later sends this same value
		// back to the caller.
		weekDays = computeSelectedWeekDays();
		// With no box checked the mask is 0, so the user is prompted and no request is sent.
		if (weekDays <= 0) {
			ToastUtils2.showToast(this, "请选择重复时间");
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("week", "" + weekDays);
		params.put("id", "" + recordId);
		this.sendRequest(ApiEndpoints.listingWeekEditUrl, params, "数据保存中");
	}

	// Each checkbox tag holds one weekday bit; the checked bits are summed into a mask
	private int computeSelectedWeekDays() {
		int numChildren = weekLayout.getChildCount();
		int selectedWeekDays = 0;
		for (int i = 0; i < numChildren; i++) {
			View view = weekLayout.getChildAt(i);
			if (view instanceof CheckBox) {
				CheckBox cb = (CheckBox) view;
				// Summing works as a bitwise OR only while every tag is a distinct single bit:
				// with tags 1, 2 and 4 and the first and last checked, the mask is 5.
				selectedWeekDays += cb.isChecked() ? Integer.valueOf(cb.getTag().toString()) : 0;
			}
		}
		return selectedWeekDays;
	}

	private void initData() {
		setTitle("重复时间");

		recordId = this.getIntent().getLongExtra("id", 0);
		weekDays = this.getIntent().getIntExtra("weekDays", 0);

		restoreCheckBoxes();
	}

	private void restoreCheckBoxes() {
		int numChildren = weekLayout.getChildCount();
		for (int i = 0; i < numChildren; i++) {
			View view = weekLayout.getChildAt(i);
			if (view instanceof CheckBox && view.getTag() != null) {
				// A box is checked only when all of its tag's bits are in the mask: with mask 5,
				// tag 4 gives 5 & 4 = 4 and is checked, while tag 2 gives 0 and is not.
				int value = Integer.valueOf(view.getTag().toString());
				((CheckBox) view).setChecked(value == (weekDays & value));
			}
		}
	}

	private void initViews() {
		findViewById(R.id.tv_title_week).setVisibility(View.GONE);
		weekLayout = (LinearLayout) findViewById(R.id.layout_weeks);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_edit_weeks_layout);

		// initViews must run first because initData restores the checkboxes through weekLayout.
		initViews();
		initData();
	}

	@Override
	public int getMenuResId() {
		return R.menu.action_save;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.action_save) {
			saveWeeks();
		}
		return super.onMenuItemClick(menuItem);
	}

	@Override
	public void onRequestError(String apiUrl, int errorCode, String errorMsg, String dataString, Object... extra) {
		super.onRequestError(apiUrl, errorCode, errorMsg, dataString, extra);
		ToastUtils2.showToast(this, formatText(errorMsg, dataString, "保存数据失败"));
	}

	@Override
	public void onRequestSuccess(String apiUrl, String response, Object... extra) {
		super.onRequestSuccess(apiUrl, response, extra);
		ToastUtils2.showToast(this, "保存成功");
		returnResult();
	}
}
