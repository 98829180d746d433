/*
 * Shows the QR code for one order, fetched from the server by the trade number in the launching
 * intent, with the car plate displayed beside it. onCreate binds the views, then initData reads
 * the extras and requests the code without a loading tip; tapping the image asks again with a tip.
 * A successful reply is decoded from Base64 into a bitmap. A failed one opens a dialog whose
 * confirm button and cancel both go through onBackPressed, which either reopens the rent order
 * detail screen or posts MessageEvent(2), depending on the fromOrderDetail flag.
 */
package com.elbezo.shareparking.ui.myorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.OrderQrcodeInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OrderQrcodeActivity extends BaseActivity {
	private ImageView qrcodeImage;
	private boolean fromOrderDetail;
	private String tradeNo;
	private TextView plateText;

	/**
	 * The extra keys written here are the ones initData reads back.
	 */
	public static Intent createIntent(Context context, String tradeNo,
									  String plate, boolean fromOrderDetail) {
		Intent intent = new Intent(context, OrderQrcodeActivity.class);
		intent.putExtra("tradeNo", tradeNo);
		intent.putExtra("plate", plate);
		intent.putExtra("isFromOrderDetail", fromOrderDetail);
		return intent;
	}

	private void requestQrcode(boolean tipNeeded) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tradeNo", tradeNo);
		// An empty tip is passed for the silent first load, and the loading text only for retries
		// made by tapping the image.
		sendRequest(ApiEndpoints.v3OrderCreateQrcodeUrl, params,
				tipNeeded ? "获取数据中" : "");

	}

	private void initData() {
		setTitle("订单码");
		// Defaults to true when the extra is absent, so pressing back then leads to the order
		// detail screen.
		fromOrderDetail = getIntent()
				.getBooleanExtra("isFromOrderDetail", true);
		tradeNo = getIntent().getStringExtra("tradeNo");
		String plate = getIntent().getStringExtra("plate");
		plateText.setText(AppHelper.insertMiddleDot(plate));
		requestQrcode(false);
	}

	private void initViews() {
		plateText = (TextView) findViewById(R.id.tv_plate);
		qrcodeImage = (ImageView) findViewById(R.id.iv_qrcode);
		qrcodeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestQrcode(true);
			}
		});
	}

	@Override
	public void onBackPressed() {

		if (fromOrderDetail) {
			startActivity(MyOrderDetailRentActivity.buildDefaultIntent(this));
		} else {
			EventBus.getDefault().post(new MessageEvent(2));
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_qrcode_layout);
		// Views must be bound first, because initData writes the plate into plateText and the
		// reply to its request sets qrcodeImage.
		initViews();
		initData();
	}

	@Override
	public void onRequestError(String requestUrl, int statusCode, String url,
							   String msg, Object... orginalRequestParams) {
		super.onRequestError(requestUrl, statusCode, url, msg,
				orginalRequestParams);
		DialogHelper.createMessageDialog(OrderQrcodeActivity.this, "提示",
				AppHelper.firstNotEmpty(url, msg, "获取数据失败"), "确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						onBackPressed();
					}
				}, "", null, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						onBackPressed();
					}
				});
	}

	@Override
	public void onRequestSuccess(String url, String response, Object... params) {
		super.onRequestSuccess(url, response, params);
		OrderQrcodeInfo info = JsonUtils
				.fromJson(response, OrderQrcodeInfo.class);
		if (info != null && !TextUtils.isEmpty(info.url)) {
			// the QR code image arrives as Base64-encoded bytes
			byte[] bitmapArray;
			bitmapArray = Base64.decode(info.url, Base64.NO_WRAP);
			Bitmap qrcodeBmp = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
			// A null bitmap means the bytes were not a decodable image, and the previous image is
			// left in place.
			if (qrcodeBmp != null) {
				qrcodeImage.setImageBitmap(qrcodeBmp);
			}

		}
	}
}
