/*
 * Lets the user pick reasons for cancelling a parking order and sends the cancellation to the
 * server. The order arrives as a serializable intent extra set by createIntent. onCreate wires the
 * views, reads the order, decides whether to show the notice and inflates one checkbox per reason
 * string. Submit collects the checked reason tags and picks the endpoint by booking type. The base
 * class's request callbacks then show a success dialog; closing it, by tap or by the five-second
 * timer, posts a refresh event and opens the order detail screen before finishing.
 */
package com.elbezo.shareparking.ui.myorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.GridRadioGroup;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CancelReasonActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Holds one inflated row per reason; each row's checkbox carries a tag that serves as the
	 * reason code.
	 */
	private GridRadioGroup reasonGroup;

	private EditText additionalEdit;

	private View otherLayout;

	/**
	 * Tag given to the free-text reason checkbox; submission skips it, and the check listener uses
	 * it to keep that box exclusive of the others.
	 */
	private static final int DEFAULT_TAG = 0;

	private TextView noticeView;

	/**
	 * Main-thread handler used only to post the delayed dialog cancel.
	 */
	private Handler handler = new Handler();

	private OrderDetail orderDetail;

	private android.support.v7.app.AlertDialog dialog;

	public static Intent createIntent(Context context, OrderDetail orderDetail) {
		Intent intent = new Intent(context, CancelReasonActivity.class);
		intent.putExtra("orderDetail", orderDetail);
		return intent;
	}

	/**
	 * Builds the cause as 1-based reason indices joined by ';', skipping unchecked boxes and the
	 * tag-0 free-text box. With the second and fourth reasons checked the cause is "2;4". With
	 * only the free-text box checked it is empty, and the reason travels in the additional field.
	 */
	private void submitCancel() {
		if (orderDetail == null || TextUtils.isEmpty(orderDetail.tradeNo)) {
			ToastUtils2.showToast(this, "获取订单数据失败，取消失败");
			return;
		}
		StringBuffer sb = new StringBuffer();
		int reasonCount = reasonGroup.getChildCount();
		int count = 0;
		for (int i = 0; i < reasonCount; i++) {
			View view = reasonGroup.getChildAt(i);
			final CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
			if (cb.isChecked()) {
				if (cb.getTag() != null && !TextUtils.isEmpty(cb.getTag().toString())
					&& !"0".equals(cb.getTag().toString())) {
					if (count > 0) {
						sb.append(";");
					}
					sb.append(cb.getTag().toString());
					count ++;
				}
			}
		}

		// Booking type 8 goes to the pay-cancel endpoint, whose success reply carries a fee; every
		// other type uses the plain cancel endpoint.
		if (8 == (orderDetail.bookType)) {
			cancelPreBookOrder(sb.toString());
		} else {
			cancelRentOrder(sb.toString());
		}
	}

	/**
	 * The additional text is sent whether or not its layout is visible; unchecking the free-text
	 * box clears it.
	 */
	private void cancelRentOrder(final String cause) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tradeNo", orderDetail.tradeNo);
		params.put("cause", cause);
		params.put("additional", additionalEdit.getText().toString());
		sendRequest(ApiEndpoints.v3OrderNewCancelUrl, params, "订单取消中");
	}

	private void cancelPreBookOrder(final String cause) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tradeNo", orderDetail.tradeNo);
		params.put("cause", cause);
		params.put("additional", additionalEdit.getText().toString());
		sendRequest(ApiEndpoints.v3OrderPayCancelUrl, params, "订单取消中");
	}

	/**
	 * Both the OK button and cancellation (back press or the timed cancel below) run the same
	 * navigation, so the user moves on either way.
	 */
	private void showCancelSuccess(final String fee, final boolean hasFee) {
		dialog = DialogHelper.createMessageDialog(this, "您的订单已取消！", "感谢使用共享停车！",
			"确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (hasFee) {
						openDetailWithFee(fee);
					} else {
						openDetailWithoutFee(fee);
					}
				}
			}, "", null, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (hasFee) {
						openDetailWithFee(fee);
					} else {
						openDetailWithoutFee(fee);
					}
				}
			});

		// close the dialog automatically after five seconds
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only cancels a dialog still on screen, so the timer has no effect once the user
				// has tapped OK.
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
			}
		}, 5000);
	}

	/**
	 * Posts event code 2 so listeners can refresh, stores the fee on the order and opens the
	 * detail screen in auto-cancel mode. The fee is the raw response body; if it does not parse as
	 * a long, for example "1.5", the fee stays 0.
	 */
	private void openDetailWithFee(String fee) {
		EventBus.getDefault().post(new MessageEvent(2));

		long feeLong = 0l;
		try {
			feeLong = Long.valueOf(fee);
		} catch (Exception e) {

		}
		orderDetail.totalFee = feeLong;
		startActivity(MyOrderDetailRentActivity.buildAutoCancelIntent(this, true, feeLong));
		finish();
	}

	private void openDetailWithoutFee(String fee) {
		EventBus.getDefault().post(new MessageEvent(2));
		startActivity(MyOrderDetailRentActivity.buildAutoCancelIntent(this, false, 0));
		finish();
	}

	/**
	 * Must run before initData, which sets the visibility of noticeView and fills reasonGroup.
	 */
	private void initViews() {
		additionalEdit = (EditText) findViewById(R.id.et_other);
		otherLayout = findViewById(R.id.layout_other);
		otherLayout.setVisibility(View.GONE);
		reasonGroup = (GridRadioGroup) findViewById(R.id.layout_reason);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		noticeView = (TextView) findViewById(R.id.tv_notice);
	}

	private void initData() {
		setTitle("取消订单");
		orderDetail = (OrderDetail) getIntent().getSerializableExtra("orderDetail");
		// autoStartTime is in minutes and is converted to milliseconds; 15 minutes adds 900000 ms
		// to createdDate.
		long overDate = orderDetail.createdDate + orderDetail.autoStartTime * 60 * 1000;
		// The notice shows only for type-8 bookings cancelled after that start time, measured with
		// the time from MyApplication.
		if (8 == orderDetail.bookType && MyApplication.getInstance().getCurrentTime() > overDate) {
			noticeView.setVisibility(View.VISIBLE);
		} else {
			noticeView.setVisibility(View.GONE);
		}
		fillReasons();
	}

	private void fillReasons() {
		// Tags are 1-based positions in the string array, so the cause codes follow the array
		// order; the other-reason label gets tag 0 instead.
		final String reasons[] = getResources().getStringArray(R.array.cancel_reason);
		int len = reasons.length;
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < len; i++) {
			View view = inflater.inflate(R.layout.cancel_reason_item, null);
			CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
			cb.setText(reasons[i]);
			if ("其它原因".equals(reasons[i])) {
				cb.setTag(DEFAULT_TAG);
			} else {
				cb.setTag(i + 1);
			}
			cb.setOnCheckedChangeListener(this);
			reasonGroup.addView(view, i);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		// Comparing tag strings works because the tags are Integers. Checking the free-text box
		// unchecks all others and shows its input, and unchecking it hides and clears the input.
		// Checking any other box unchecks the free-text box, which re-enters this method and
		// clears the text.
		if (String.valueOf(DEFAULT_TAG).equals(cb.getTag().toString())) {
			otherLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			if (!isChecked) {
				additionalEdit.setText("");
			} else {
				int reasonCount = reasonGroup.getChildCount();
				for (int i = 0; i < reasonCount; i++) {
					View view = reasonGroup.getChildAt(i);
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb);
					if (!String.valueOf(DEFAULT_TAG).equals(checkBox.getTag().toString())) {
						checkBox.setChecked(false);
					}
				}
			}
		} else {
			if (isChecked) {
				// findViewWithTag matches by equals, so the boxed 0 finds the free-text checkbox
				// inside its inflated row.
				CheckBox checkBox = (CheckBox) reasonGroup.findViewWithTag(DEFAULT_TAG);
				checkBox.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.btn_submit:
				submitCancel();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_reason_layout);
		initViews();
		initData();
	}

	@Override
	public void onRequestSuccess(String url, String jsonString, Object... objects) {
		super.onRequestSuccess(url, jsonString, objects);
		// The pay-cancel reply body is treated as the fee; the plain cancel reply must be exactly
		// "1" to count as success.
		if (ApiEndpoints.v3OrderPayCancelUrl.equals(url)) {
			showCancelSuccess(jsonString, true);
		} else if (ApiEndpoints.v3OrderNewCancelUrl.equals(url)) {
			if ("1".equals(jsonString)) {
				showCancelSuccess(jsonString, false);
			} else {
				ToastUtils2.showToast(this, "取消失败");
			}
		}
	}

	@Override
	public void onRequestError(String url, int statusCode, String errorType, String errorDetail, Object... objects) {
		super.onRequestError(url, statusCode, errorType, errorDetail, objects);
		// Only errors from the two cancel endpoints are shown here; other URLs are left to the
		// base class.
		if (ApiEndpoints.v3OrderNewCancelUrl.equals(url) ||
			ApiEndpoints.v3OrderPayCancelUrl.equals(url)) {
			ToastUtils2.showToast(this, formatText(errorType, errorDetail, "取消订单失败"));
		}
	}
}
