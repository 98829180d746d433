/*
 * Lets the user type a coupon code and redeem it. submitCode checks the trimmed input locally and
 * then sends it with a progress message. On success the activity returns RESULT_OK and closes, so
 * the caller can refresh. On failure it shows a toast.
 */
package com.elbezo.shareparking.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

public class CouponExchangeActivity extends BaseActivity implements View.OnClickListener
{

	private EditText codeInput;

	public static Intent createIntent(Context context)
	{
		Intent it = new Intent(context, CouponExchangeActivity.class);

		return it;
	}

	/**
	 * 检查信息
	 */
	private void submitCode()
	{
		// Input is trimmed before checking, so a code made only of spaces counts as empty.
		String code = codeInput.getText().toString().trim();

		if (TextUtils.isEmpty(code))
		{
			ToastUtils2.showToast(this, "请输入优惠码");
			return;
		}

		// Codes shorter than 8 characters are rejected without a request.
		if (code.length() < 8)
		{
			ToastUtils2.showToast(this, "请输入正确的优惠码");
			return;
		}

		Map<String, String> param = new HashMap<String, String>();
		param.put("code", code);

		sendRequest(ApiEndpoints.couponCodeExchangeUrl, param, "优惠码兑换中...");
	}

	private void initViews()
	{
		setTitle("优惠码兑换");

		codeInput = (EditText) findViewById(R.id.et);

		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn)
		{
			submitCode();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coupon_exchange_activity);

		initViews();
	}

	@Override
	public void onRequestError(String apiUrl, int errorCode, String errorMsg, String extraMsg,
			Object... payload)
	{
		super.onRequestError(apiUrl, errorCode, errorMsg, extraMsg, payload);

		if (ApiEndpoints.couponCodeExchangeUrl.equals(apiUrl))
		{
			// The server's message is shown when present, and otherwise the generic
			// exchange-failed text.
			ToastUtils2.showToast(this, formatText(errorMsg, extraMsg, "兑换失败！"));
		}
	}

	@Override
	public void onRequestSuccess(String apiUrl, String json, Object... payload)
	{
		super.onRequestSuccess(apiUrl, json, payload);

		if (ApiEndpoints.couponCodeExchangeUrl.equals(apiUrl))
		{
			ToastUtils2.showToast(this, "兑换成功！");

			// RESULT_OK is set before finish so the result reaches the activity that started this
			// one for a result.
			setResult(Activity.RESULT_OK);

			finish();
		}
	}
}
