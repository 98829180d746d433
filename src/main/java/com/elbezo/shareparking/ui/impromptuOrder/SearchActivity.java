/*
 * Runs the quick search for temporary parking orders by licence plate, with two input modes: a
 * free-text edit box and a PlateView that is fed by the custom XKeyboardView. The keyboard
 * listener sends key presses into the PlateView, and the plate listener swaps keyboard layouts as
 * the cursor moves and hides the keyboard when input is complete. searchPlate checks the plate and
 * sends the request with the plate and input mode as extra data. onRequestSuccess hands those back
 * to updateHistory, which keeps a per-phone list of recent plates in preferences; tapping a
 * history entry calls fillPlate to restore the same mode and value.
 */
package com.elbezo.shareparking.ui.impromptuOrder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.ImpromptuSearchCache;
import com.elbezo.shareparking.model.ImpromptuSearchPlate;
import com.elbezo.shareparking.model.OrderInfo;
import com.elbezo.shareparking.ui.adapter.ImpromptuSearchHistoryListAdapter;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.utils.ScreenUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.plateview.PlateView;
import com.elbezo.shareparking.views.plateview.XKeyboardView;
import android.support.v7.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 临停订单：快速查询
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	public final static int REQUEST_SEARCH = 13;
	private final static int REQUEST_ORDER_DETAIL = 11;
	private final static int REQUEST_HISTORY = 12;

	private final static int PLATE_TYPE_ORDINARY = 1, PLATE_TYPE_SPECIAL = 2, PLATE_TYPE_NEW_ENERGY = 3;

	public static Intent createIntent(Context context) {
		return new Intent(context, SearchActivity.class);
	}

	private PlateView plateView;
	private XKeyboardView keyboardView;
	private CheckBox specialCheckBox;
	private RecyclerView historyRecycler;

	private TextView plateTypeText;
	private View ordinaryLayout;
	private EditText specialPlateEdit;

	private ImpromptuSearchHistoryListAdapter historyAdapter;

	// 定义好键盘中键（包括字符  奇怪字符中比如Del 清空）的表现
	XKeyboardView.OnKeyboardListener keyboardListener = new XKeyboardView.OnKeyboardListener() {
		// 键盘输入
		@Override
		public void onCharInput(String str) {
			plateView.appendValue(str);
		}

		@Override
		public void onDeleteKey() {
			plateView.onDelete();
		}
	};


	PlateView.OnPlateChangedListener plateChangedListener = new PlateView.OnPlateChangedListener() {
		@Override
		public boolean shouldHideKeyboard(int index) {//判断是否应该隐藏键盘
			// Picks the keyboard for the position being edited: position 0 gets the province
			// layout, position 1 the value layout without number keys, and later positions show
			// number keys and disable the key with code 79. It always returns true and makes the
			// keyboard visible.
			if (index == 0) {
				// 省份键盘
				keyboardView.setXmlLayoutResId(R.xml.plate_province);
			} else {
				keyboardView.setXmlLayoutResId(R.xml.plate_value);
				if (index == 1) {
					keyboardView.setShowNumberKey(false);
					keyboardView.setKeyDisable(null);
				} else {
					keyboardView.setShowNumberKey(true);
					keyboardView.setKeyDisable(new int[]{79});
				}
			}
			keyboardView.setVisibility(View.VISIBLE);
			return true;
		}

		@Override
		public void onValueChanged(String value) {
		}

		@Override
		public void onComplete(String value) {// 输入完成，隐藏键盘
			keyboardView.setVisibility(View.GONE);
		}
	};


	// 查询临时订单
	private void searchPlate() {
		boolean isOrdinary = isOrdinaryPlate();
		String plateNo = isOrdinary ? specialPlateEdit.getText().toString().replaceAll("I", "1")
				: plateView.getFinishValue();
		plateNo = plateNo.replaceAll(" ", "");
		if (TextUtils.isEmpty(plateNo)) {
			ToastUtils2.showToast(this, "请输入车牌号");
			return;
		}
		// Spaces are stripped before checking, so for example "粤B 1234" is 7 characters after
		// stripping, passes, and is then upper-cased.
		if (plateNo.replaceAll(" ", "").length() < 7) { // 最短 7 位
			ToastUtils2.showToast(this, "请输入正确车牌号");
			return;
		}
		// 将小写字母转换为大写字母
		String newPlateNo = plateNo.toUpperCase();

		Map<String, String> params = new HashMap<>();
		params.put("plateNo", newPlateNo);
		// The plate and input mode ride along as extra data; onRequestSuccess reads them back as
		// extraData[0] and extraData[1] to record history.
		sendRequest(ApiEndpoints.impromptuListByPlateNoUrl, params, "查询中...", newPlateNo, isOrdinary);
	}

	// 车牌号切换
	private boolean isOrdinaryPlate() {
		// The mode is kept only in the label text, so this returns true for any label except the
		// one switchPlateType writes for PlateView mode.
		return !"特殊车牌".equals(plateTypeText.getText().toString());
	}

	private void switchPlateType(boolean isOrdinary) {
		// true shows the free-text edit and hides the keyboard. false shows the PlateView, closes
		// the soft keyboard, and shows the custom keyboard only while the plate still has unfilled
		// positions.
		if (isOrdinary) {
			plateTypeText.setText("普通车牌");
			specialPlateEdit.setVisibility(View.VISIBLE);
			ordinaryLayout.setVisibility(View.GONE);
			keyboardView.setVisibility(View.GONE);
		} else {
			plateTypeText.setText("特殊车牌");
			specialPlateEdit.setVisibility(View.GONE);
			ordinaryLayout.setVisibility(View.VISIBLE);
			ScreenUtils.hideSoftKeyboard(this, specialPlateEdit);
			if (plateView.getValue().length() < plateView.getInputLength()) {
				keyboardView.setVisibility(View.VISIBLE);
			} else {
				keyboardView.setVisibility(View.GONE);
			}
		}
	}

	// historyList适配
	private void updateHistory(String newPlate, boolean isSpecial) {
		// History is stored as one JSON object holding the owner's mobile and a list of plates. An
		// empty newPlate only loads the list without writing it back.
		String json = PreferenceUtils.getString2(this, "impromptuSearchHistory");
		ImpromptuSearchCache cache = JsonUtils.parseObject(json, ImpromptuSearchCache.class);
		List<ImpromptuSearchPlate> plates = new ArrayList();
		// A missing cache, one saved under another mobile, or an empty list starts a new history
		// that holds just the new plate, so the other phone's entries are overwritten.
		if (cache == null || TextUtils.isEmpty(cache.phone) || !cache.phone.equals(LoginUtils.getMobile
				(this)) || cache.plates == null
				|| cache.plates.size() <= 0) {// 第一次查询还没有查询记录
			if (!TextUtils.isEmpty(newPlate)) {
				plates.add(new ImpromptuSearchPlate(newPlate, isSpecial));
				ImpromptuSearchCache newCache = new ImpromptuSearchCache();
				newCache.phone = LoginUtils.getMobile(this);
				newCache.plates = plates;
				PreferenceUtils.putString(this, "impromptuSearchHistory", JsonUtils.toJson(newCache));
			}
		} else {
			plates = cache.plates;
			if (!TextUtils.isEmpty(newPlate)) {
				List<ImpromptuSearchPlate> newPlates = new ArrayList<>();
				// Copies at most four old entries, skipping any that match the new plate, then
				// puts the new plate first, so the list never grows past five. Example: stored
				// [A,B,C,D,E] with new C gives [C,A,B,D,E]; with new F it gives [F,A,B,C,D] and E
				// is dropped.
				for (int i = 0; i < plates.size(); i++) {
					if (newPlates.size() < 4) {
						if (!newPlate.equals(plates.get(i).plate)) {
							newPlates.add(plates.get(i));
						}
					}
				}
				newPlates.add(0, new ImpromptuSearchPlate(newPlate, isSpecial));
				cache.plates = newPlates;
				PreferenceUtils.putString(this, "impromptuSearchHistory", JsonUtils.toJson(cache));

				plates = newPlates;
			}
		}
		historyAdapter.setNewData(plates);
	}

	private void showResultDialog(String msg) {
		DialogHelper.createConfirmDialog(this,
				"查询结果",
				msg,
				"确定",
				null,
				"",
				null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impromptu_search_layout);
		// initViews must run first because initHistory uses historyRecycler, and updateHistory
		// needs the adapter that initHistory creates.
		initViews();
		initHistory();
	}

	@Override
	public void onBackPressed() {
		// Back hides the custom keyboard first; only a second press leaves the screen.
		if (keyboardView.getVisibility() == View.VISIBLE) {
			keyboardView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private void initViews() {
		keyboardView = (XKeyboardView) findViewById(R.id.keyboard);
		plateView = (PlateView) findViewById(R.id.plateview);
		// Both listeners are attached before the default province character is appended, so that
		// first append already goes through the plate listener.
		plateView.setOnPlateChangedListener(plateChangedListener);
		keyboardView.setOnKeyboardListener(keyboardListener);

		specialCheckBox = (CheckBox) findViewById(R.id.cb_special);
		specialCheckBox.setOnCheckedChangeListener(this);


		plateView.appendValue("粤");

		plateTypeText = (TextView) findViewById(R.id.tv_switch);
		plateTypeText.setOnClickListener(this);
		ordinaryLayout = findViewById(R.id.layout_ordinary);
		specialPlateEdit = (EditText) findViewById(R.id.et_special);
		specialPlateEdit.setFilters(new InputFilter[]{
				new InputFilter.AllCaps(),
				new InvalidCharFilter(),
				new InputFilter.LengthFilter(15)});

		// Sets the label so isOrdinaryPlate starts out false, with the PlateView as the active
		// input.
		switchPlateType(false);

		findViewById(R.id.btn).setOnClickListener(this);
		historyRecycler = (RecyclerView) findViewById(R.id.recycler);

		// switchPlateType(false) may have shown the keyboard because the plate is still short, so
		// it is hidden again to keep it closed at start.
		keyboardView.setVisibility(View.GONE);
	}

	private void initHistory() {
		setTitle("快速查询");
		historyRecycler.setLayoutManager(new LinearLayoutManager(this));
		historyRecycler.addItemDecoration(new DividerItemDecoration(this, 1));
		historyAdapter = new ImpromptuSearchHistoryListAdapter(this);
		historyRecycler.setAdapter(historyAdapter);

		updateHistory("", false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The current value is read before setLength and then appended again, so typed characters
		// survive a length change; an empty value falls back to the default province character.
		String value = plateView.getValue();
		LogUtils.print("plate===>" + value);

		// 设置长度
		plateView.setLength(isChecked ? 8 : 7);
		// Checked allows 8 positions, unchecked 7.
		plateView.appendValue(TextUtils.isEmpty(value) ? "粤" : value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn:
				searchPlate();
				break;
			case R.id.tv_switch:
				if (isOrdinaryPlate()) {
					switchPlateType(false);
				} else {
					switchPlateType(true);
				}
				break;
		}
	}

	@Override
	public void onRequestError(String url, int statusCode, String content, String message, Object... extraData) {
		super.onRequestError(url, statusCode, content, message, extraData);
		if (ApiEndpoints.impromptuListByPlateNoUrl.equals(url)) {
			ScreenUtils.hideSoftKeyboard(this, specialPlateEdit);
			content = formatText(content, message, "查询失败");
			showResultDialog(content);
		}
	}

	@Override
	public void onRequestSuccess(String url, String response, Object... extraData) {
		super.onRequestSuccess(url, response, extraData);
		if (ApiEndpoints.impromptuListByPlateNoUrl.equals(url)) {
			ScreenUtils.hideSoftKeyboard(this, specialPlateEdit);
			List<OrderInfo> orders = JsonUtils.parseList(response, OrderInfo.class);
			if (orders != null && orders.size() > 0) {// 查询到的订单
				// History is saved only when at least one order comes back, and only the first
				// order's trade number opens the detail screen.
				updateHistory(extraData[0].toString(), Boolean.valueOf(extraData[1].toString()));
				OrderInfo order = orders.get(0);
				startActivity(OrderDetailActivity.newSearchIntent(this, order == null ? "" : order.tradeNo));
			} else {
				showResultDialog("该车牌暂无订单");
			}
		}
	}


	/**
	 * isSpecial holds the isOrdinary flag saved by searchPlate, so true restores free-text mode.
	 * For the PlateView, a plate longer than 7 characters ticks the 8-position box first; the
	 * resulting length change happens before setValue writes the plate.
	 */
	public void fillPlate(ImpromptuSearchPlate history) {
		switchPlateType(history.isSpecial);
		if (history.isSpecial) {
			specialPlateEdit.setText(history.plate);
		} else {
			specialCheckBox.setChecked(history.plate.length() > 7);
			plateView.setValue(history.plate);
		}

	}
}
