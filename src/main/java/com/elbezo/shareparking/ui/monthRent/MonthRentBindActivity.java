/*
 * Binds a monthly parking pass to a car: the user picks a car park through ParkListActivity and
 * enters a plate. The picked park's id is kept as the tag of the park name view. The plate is
 * typed either into PlateView, fed by the custom XKeyboardView, or in special mode into a plain
 * EditText. The current mode is read back from the switch label text, so setPlateMode is where
 * that label must change. submitBind checks both inputs and posts them to monthRentValidUrl;
 * success returns RESULT_OK and closes the screen, and failure shows a toast.
 */
package com.elbezo.shareparking.ui.monthRent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.elbezo.shareparking.model.SimpleParkInfo;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ScreenUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.plateview.PlateView;
import com.elbezo.shareparking.views.plateview.XKeyboardView;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 绑定月保
 * </p>
 */

public class MonthRentBindActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for the park picker; onActivityResult reads the picked park only when this code
     * comes back with RESULT_OK.
     */
    private static final int REQUEST_PARK = 11;

    private TextView parkNameView;
    private XKeyboardView keyboardView;
    private PlateView plateView;
    private CheckBox specialCheckBox;

    private View ordinaryLayout;
    private TextView switchView;
    private EditText specialEditText;

    public static Intent newIntent(Context context) {
        return new Intent(context, MonthRentBindActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthrent_bind_activity);
        initViews();
        initTitle();
    }

    /**
     * Nothing is sent unless a park id is held in the park name tag and the plate has at least 7
     * characters once spaces are removed; for example "粤B1234" has 6 characters and is rejected,
     * while "粤B12345" passes.
     */
    private void submitBind() {
        Object parkId = parkNameView.getTag();
        if (null == parkId || TextUtils.isEmpty(parkId.toString())) {
            ToastUtils2.showToast(this, "请选择车场");
            return;
        }
        String plate = isSpecialPlate() ? specialEditText.getText().toString()
                .replaceAll("I", "1")
                : plateView.getFinishValue();
        plate = plate.replaceAll(" ", "");
        if (TextUtils.isEmpty(plate)) {
            ToastUtils2.showToast(this, "请输入车牌号");
            return;
        }
        if (plate.replaceAll(" ", "").length() < 7) {
            ToastUtils2.showToast(this, "请输入正确车牌号");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("parkId", parkNameView.getTag().toString());
        param.put("mainPlateNo", plate);
        sendRequest(ApiEndpoints.monthRentValidUrl, param, "绑定月保中...");
    }

    private void initTitle() {
        setTitle("绑定月保");
    }

    /**
     * The label names the mode the user can switch to, so a label reading 特殊车牌 means ordinary mode
     * is active; any other label text counts as special mode.
     */
    private boolean isSpecialPlate() {
        String switchText = switchView.getText().toString();
        return !"特殊车牌".equals(switchText);
    }

    /**
     * Keeps the label, the visible input and the custom keyboard in step; switching to special
     * mode hides the custom keyboard so only the EditText's system keyboard is used.
     */
    private void setPlateMode(boolean special) {
        if (special) {
            switchView.setText("普通车牌");
            specialEditText.setVisibility(View.VISIBLE);
            ordinaryLayout.setVisibility(View.GONE);
            keyboardView.setVisibility(View.GONE);
        } else {
            switchView.setText("特殊车牌");
            specialEditText.setVisibility(View.GONE);
            ordinaryLayout.setVisibility(View.VISIBLE);
            // Leaving special mode closes any soft keyboard the EditText opened, and the custom
            // keyboard comes back only while the plate still has characters left to enter.
            ScreenUtils.hideSoftInput(this, specialEditText);
            String plateStr = plateView.getValue();
            if (plateStr.length() < plateView.getInputLength()) {
                keyboardView.setVisibility(View.VISIBLE);
            } else {
                keyboardView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The switch view and the EditText must be found before setPlateMode runs at the end, because
     * it writes to both.
     */
    private void initViews() {
        parkNameView = findViewById(R.id.tv_name);

        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.layout_park_name).setOnClickListener(this);
        keyboardView = findViewById(R.id.keyboard);
        plateView = findViewById(R.id.plateview);
        plateView.setOnPlateChangedListener(plateListener);
        keyboardView.setOnKeyboardListener(keyboardListener);
        specialCheckBox = findViewById(R.id.cb_special);
        specialCheckBox.setOnCheckedChangeListener(this);
        plateView.appendValue("粤");

        switchView = findViewById(R.id.tv_switch);
        switchView.setOnClickListener(this);
        ordinaryLayout = findViewById(R.id.layout_ordinary);
        specialEditText = findViewById(R.id.et_special);
        // Special plates are forced to upper case, passed through InvalidCharFilter and capped at
        // 15 characters.
        specialEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InvalidCharFilter(), new InputFilter.LengthFilter(15)});

        setPlateMode(false);
    }

    PlateView.OnPlateChangedListener plateListener = new PlateView.OnPlateChangedListener() {
        @Override
        public void onValueChanged(String value) {

        }

        // Picks the key layout from the request code: 0 loads the province layout, 1 the value
        // layout without number keys, and any other value the value layout with number keys and
        // key 79 disabled. In every case it shows the keyboard and returns true.
        @Override
        public boolean shouldHideKeyboard(int requestHide) {
            if (requestHide == 0) {
                keyboardView.setXmlLayoutResId(R.xml.plate_province);
            } else {
                keyboardView.setXmlLayoutResId(R.xml.plate_value);
                if (requestHide == 1) {
                    keyboardView.setShowNumberKey(false);
                    keyboardView.setKeyDisable(null);
                } else {
                    keyboardView.setShowNumberKey(true);
                    int[] keyDisable = new int[1];
                    keyDisable[0] = 79;
                    keyboardView.setKeyDisable(keyDisable);
                }
            }
            keyboardView.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onComplete(String value) {
            keyboardView.setVisibility(View.GONE);
        }
    };


    /**
     * Forwards each key press and delete to the PlateView, so the keyboard holds no plate text of
     * its own.
     */
    XKeyboardView.OnKeyboardListener keyboardListener = new XKeyboardView.OnKeyboardListener() {
        @Override
        public void onCharInput(String value) {
            plateView.appendValue(value);
        }

        @Override
        public void onDeleteKey() {
            plateView.onDelete();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        // The picked park's name is shown and its id is stored as the view tag, which submitBind
        // later reads as parkId.
        if (REQUEST_PARK == requestCode) {
            SimpleParkInfo simpleParkInfo = (SimpleParkInfo) data.getSerializableExtra("data");
            if (null != simpleParkInfo) {
                parkNameView.setText(simpleParkInfo.name);
                parkNameView.setTag(simpleParkInfo.id);
            }
        }
    }

    /**
     * The checkbox sets the plate length to 8 when checked and 7 when not. The current value is
     * read before setLength and appended back afterwards, with 粤 used when nothing had been
     * entered.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        String plate = plateView.getValue();
        LogUtils.debug("plate===>" + plate);
        plateView.setLength(checked ? 8 : 7);
        plateView.appendValue(TextUtils.isEmpty(plate)?"粤":plate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn:
                submitBind();
                break;
            case R.id.layout_park_name:
                startActivityForResult(ParkListActivity.newIntent(this), REQUEST_PARK);
                break;
            case R.id.tv_switch:
                if (isSpecialPlate()) {
                    setPlateMode(false);
                } else {
                    setPlateMode(true);
                }
                break;
        }
    }

    /**
     * Only failures of the bind request are shown here, with 绑定月保失败 as the fallback text for
     * formatText.
     */
    @Override
    public void onRequestError(String requestUrl, int errorCode, String message, String data, Object... extra) {
        super.onRequestError(requestUrl, errorCode, message, data, extra);
        if (ApiEndpoints.monthRentValidUrl.equals(requestUrl)) {
            ToastUtils2.showToast(this, formatText(message, data, "绑定月保失败"));
        }
    }

    @Override
    public void onRequestSuccess(String requestUrl, String content, Object... extra) {
        super.onRequestSuccess(requestUrl, content, extra);
        // Returns RESULT_OK to the caller and closes the screen only when the bind request
        // succeeds.
        if (ApiEndpoints.monthRentValidUrl.equals(requestUrl)) {
            ToastUtils2.showToast(this, "绑定成功，您现在可以在网上续费月保!");
            setResult(RESULT_OK);
            finish();
        }
    }
}
