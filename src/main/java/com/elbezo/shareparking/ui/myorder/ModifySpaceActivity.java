/*
 * Shows the spaces an order's car can move to and submits the chosen one. onCreate wires the
 * views, reads the trade number and deadline from the intent, and requests the first five
 * candidate spaces while the empty layout shows loading. When the list arrives, the first space is
 * preselected, a countdown to the deadline starts, and each tap rebuilds the adapter with a single
 * checked row. The submit button asks for confirmation, then sends the selected space with the
 * reason option and text that the previous screen put in the intent. On success it posts a refresh
 * event and opens the order detail.
 */
package com.elbezo.shareparking.ui.myorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.model.SelfHelpOption;
import com.elbezo.shareparking.model.SpaceAdjustList;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;
import com.elbezo.shareparking.views.ListLayout.ListLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ModifySpaceActivity extends BaseActivity implements View.OnClickListener {

	private ListLayout listLayout;

	private EmptyLayout emptyLayout;

	private SpaceAdapter adapter;

	private String tradeNo;

	/**
	 * The space that submitAdjust sends; it is null until the list loads, and submission does
	 * nothing while it is null.
	 */
	private SpaceAdjustList.Space selectedSpace;

	private TextView countDownView;

	/**
	 * Deadline on the same time base as MyApplication's current time; 0 means no countdown is
	 * started.
	 */
	private long adjustDeadline;

	/**
	 * Kept so onDestroy can cancel it.
	 */
	private CountDown countDownTimer;

	public static Intent createIntent(Context context,
									  String tradeNo, SelfHelpOption option, String other, long deadline) {
		Intent intent = new Intent(context, ModifySpaceActivity.class);
		intent.putExtra("tradeNo", tradeNo);
		intent.putExtra("option", option);
		intent.putExtra("additions", other);
		intent.putExtra("adjustDeadline", deadline);
		return intent;
	}

	/**
	 * Marks only the tapped item as checked and rebuilds the adapter so the radio buttons redraw;
	 * the same Space objects are reused, so the checked flags carry over.
	 */
	ListLayout.OnItemClickListener itemClickListener = new ListLayout.OnItemClickListener() {

		@Override
		public void onItemClick(View view, Object item, int position) {
			List<SpaceAdjustList.Space> list = adapter.getItems();
			for (int i = 0; i < list.size(); i++) {
				if (i == position) {
					selectedSpace = list.get(i);
					list.get(i).checked = true;
				} else {
					list.get(i).checked = false;
				}
			}
			updateSpaceList(list);
		}
	};

	private void submitAdjust() {
		if (selectedSpace == null) {
			return;
		}
		// The reason option and text come from the intent built by createIntent, not from this
		// screen.
		SelfHelpOption selfHelpOption = (SelfHelpOption) getIntent().getSerializableExtra("option");
		String tradeNo = getIntent().getStringExtra("tradeNo");
		String additions = getIntent().getStringExtra("additions");
		Map<String, String> params = new HashMap<String, String>();
		params.put("tradeNo", tradeNo);
		// An option id of 0, the id of the free-text option added on the previous screen, sends no
		// rId.
		if (selfHelpOption.id != 0l) {
			params.put("rId", "" + selfHelpOption.id);
		}
		if (!TextUtils.isEmpty(additions)) {
			params.put("additions", additions);
		}
		// A space whose name is the temporary-parking label is sent with an empty spaceId; any
		// other space sends its numeric id.
		params.put("spaceId", "临停车位".equals(selectedSpace.spaceName) ? "" : ("" + selectedSpace.spaceId));
		sendRequest(ApiEndpoints.v3OrderModifySpaceUrl, params, "提交数据中");
	}

	/**
	 * Tapping the empty layout retries this same request; the list is limited to page 1 with five
	 * entries.
	 */
	private void loadSpaces() {
		emptyLayout.showLoading();
		emptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSpaces();
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("tradeNo", tradeNo);
		params.put("count", "5");
		params.put("page", "1");
		sendRequestWithoutTip(ApiEndpoints.v3SpaceNewAdjustListUrl, params);
	}

	private void showSpaces(List<SpaceAdjustList.Space> list) {
		// The remaining time is converted to seconds for CountDown; a deadline 125000 ms away
		// gives 125. A past deadline gives a non-positive total, and CountDownTimer.start then
		// calls onFinish at once, showing 00:00.
		if (adjustDeadline > 0l) {
			long currentDate = MyApplication.getInstance().getCurrentTime();
			long total = (adjustDeadline - currentDate) / 1000;
			countDownTimer = new CountDown(total);
			countDownTimer.start();
		}
		// The caller passes a non-empty list; the first space is selected by default so the button
		// can submit without a tap.
		list.get(0).checked = true;
		selectedSpace = list.get(0);
		updateSpaceList(list);
	}

	private void initData() {
		setTitle("申请调位");
		tradeNo = getIntent().getStringExtra("tradeNo");
		adjustDeadline = getIntent().getLongExtra("adjustDeadline", 0l);
		loadSpaces();
	}

	/**
	 * A fresh adapter is created on each change instead of notifying the old one.
	 */
	private void updateSpaceList(List<SpaceAdjustList.Space> list) {
		adapter = new SpaceAdapter(this, list);
		listLayout.setAdapter(adapter);
	}

	private void initViews() {
		countDownView = (TextView) findViewById(R.id.tv_count_down);
		listLayout = (ListLayout) findViewById(R.id.layout_list);
		listLayout.setOnItemClickListener(itemClickListener);
		emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn:
				DialogHelper.createConfirmDialog(this, "调位说明",
					"调位成功后，将按照新的车位价格进行收取停车费！", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							submitAdjust();
						}
					}, "", null);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_space_layout);
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so they no longer write to the view after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestSuccess(String url, String jsonString, Object... objects) {
		super.onRequestSuccess(url, jsonString, objects);
		if (ApiEndpoints.v3SpaceNewAdjustListUrl.equals(url)) {
			SpaceAdjustList spaceAdjustList = JsonUtils.fromJson(jsonString, SpaceAdjustList.class);
			// An empty or unparsable list replaces the retry tap with one that dials customer
			// service, and hides the refresh control.
			if (spaceAdjustList == null ||
					spaceAdjustList.list == null ||
					spaceAdjustList.list.size() <= 0) {
				emptyLayout.showError(Html.fromHtml(getString(R.string.order_modify_space)));
				emptyLayout.setRefreshVisibility(View.GONE);
				emptyLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppHelper.dialPhone(ModifySpaceActivity.this,
								MyApplication.getAppContext().getString(R.string.customer_phone_tag));
					}
				});
			} else {
				emptyLayout.setVisibility(View.GONE);
				showSpaces(spaceAdjustList.list);
			}
		} else if (ApiEndpoints.v3OrderModifySpaceUrl.equals(url)) {
			// The reply is parsed as the updated order, whose trade number opens the detail
			// screen.
			OrderDetail orderDetail = JsonUtils.fromJson(jsonString, OrderDetail.class);
			ToastUtils2.showToast(this, "调位成功");
			EventBus.getDefault().post(new MessageEvent(2));
			startActivity(MyOrderDetailRentActivity.buildTradeLaunchIntent(
					this, orderDetail.tradeNo));
		}
	}

	@Override
	public void onRequestError(String url, int statusCode, String errorType, String errorDetail, Object... objects) {
		super.onRequestError(url, statusCode, errorType, errorDetail, objects);
		// List errors appear in the empty layout, whose tap still retries; submit errors appear as
		// a toast.
		if (ApiEndpoints.v3SpaceNewAdjustListUrl.equals(url)) {
			emptyLayout.showError(formatText(errorType, errorDetail, "获取数据失败"));
		} else if (ApiEndpoints.v3OrderModifySpaceUrl.equals(url)) {
			ToastUtils2.showToast(this, formatText(errorType, errorDetail, "调位失败"));
		}
	}

	/**
	 * Counts down to the deadline once per second and writes HH:MM:SS, or MM:SS under an hour, to
	 * countDownView.
	 */
	class CountDown extends CountDownTimer {

		/**
		 * Takes whole seconds and shows the starting text at once, before the first tick. For 3725
		 * s: hour 1, leftover 125 s, minute 2, second 5, giving "01:02:05"; 125 s gives "02:05".
		 */
		public CountDown(long total/*second unit*/) {
			super(total * 1000, 1000);
			int hour = (int) (total / 60 / 60);
			long second = (total - hour * 60 * 60);
			int minute = (int) second / 60;
			int real = (int) (second - minute * 60);
			String minuteSecond = (minute > 9 ? String.valueOf(minute) : ("0" + minute)) + ":" +
				(real > 9 ? String.valueOf(real) : ("0" + real));
			String time = hour > 0 ? ((hour > 9 ? String.valueOf(hour) : ("0" + hour)) + ":" + minuteSecond)
					: minuteSecond;
			countDownView.setText(time);
		}

		@Override
		public void onFinish() {
			countDownView.setText("00:00");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Same split as the constructor but in milliseconds: 125400 ms gives hour 0, minute 2
			// and (125400 - 120000) / 1000 = 5 seconds, showing "02:05".
			int hour = (int) (millisUntilFinished / 1000 / 60 / 60);
			long second = (millisUntilFinished - hour * 1000 * 60 * 60);
			int minute = (int) second / 1000 / 60;
			int real = (int) (second - minute * 1000 * 60) / 1000;
			String minuteSecond = (minute > 9 ? String.valueOf(minute) : ("0" + minute)) + ":" +
				(real > 9 ? String.valueOf(real) : ("0" + real));
			String time = hour > 0 ? ((hour > 9 ? String.valueOf(hour) : ("0" + hour)) + ":" + minuteSecond)
				: minuteSecond;
			countDownView.setText(time);
		}
	}

	/**
	 * Inflates a new row for every position without reuse; the radio button only mirrors
	 * Space.checked, and selection is handled in itemClickListener.
	 */
	class SpaceAdapter extends BaseListAdapter {

		public SpaceAdapter(Context context, List<SpaceAdjustList.Space> items) {
			super(context, items);
		}

		@Override
		public View getView(int position) {
			View view = LayoutInflater.from(context).inflate(R.layout.modify_space_item, null);
			RadioButton rb = (RadioButton) view.findViewById(R.id.cb);
			TextView tvSpace = (TextView) view.findViewById(R.id.tv_space);
			TextView tvEndDate = (TextView) view.findViewById(R.id.tv_end_date);
			TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);

			SpaceAdjustList.Space space = (SpaceAdjustList.Space) getItem(position);
			tvSpace.setText(space.spaceName);
			String endDate = DateTimeUtils.formatTimeLabel(space.availableTime, false, false);
			tvEndDate.setText("可停至：" + endDate);
			String price = AppHelper.formatUnitPrice(space.minute, space.price, true, false);
			tvPrice.setText("车位价格：" + price);
			rb.setChecked(space.checked);
			return view;
		}
	}
}
