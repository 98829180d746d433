/*
 * Collects a new delivery address and posts it to the server. The area row opens a
 * CityPickerDialog. Its callback writes each picked level's name into a TextView and that level's
 * id into the view's tag. submitAddress checks the fields in form order and stops with a toast at
 * the first problem; otherwise it sends the values together with the ids from the tags. On success
 * the screen returns RESULT_OK and closes, which lets AddressListActivity reload its list; on
 * failure it stays open and shows an error toast.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.CityInfo;
import com.elbezo.shareparking.ui.views.CityPickerDialog;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加收件地址
 */
public class AddressAddActivity extends BaseActivity implements View.OnClickListener {
    private EditText receiverInput, phoneInput, detailInput, postCodeInput;
    private TextView provinceView, cityView, districtView;
    private CheckBox defaultCheckBox;
    private CityPickerDialog areaSelector;

    public static Intent createIntent(Context context) {
        return new Intent(context, AddressAddActivity.class);
    }

    /* 选择地区 */
    CityPickerDialog.OnCityPickListener areaListener = new CityPickerDialog.OnCityPickListener() {
        @Override
        public void onPicked(CityInfo province, CityInfo city,
                             CityInfo district) {
            // A level left unpicked gets a single space as its text and -1 as its tag. The -1 tag
            // keeps that level's id out of the request built in submitAddress.
            if (province != null) {
                provinceView.setText(province.getName());
                provinceView.setTag(province.getId());
            } else {
                provinceView.setText(" ");
                provinceView.setTag(-1);
            }
            if (city != null) {
                cityView.setText(city.getName());
                cityView.setTag(city.getId());
            } else {
                cityView.setText(" ");
                cityView.setTag(-1);
            }
            if (district != null) {
                districtView.setText(district.getName());
                districtView.setTag(district.getId());
            } else {
                districtView.setText(" ");
                districtView.setTag(-1);
            }
        }
    };

    private void submitAddress() {
        String receiver = receiverInput.getText().toString().trim();
        // The checks run in form order and each failure returns early, so only the first problem
        // is reported.
        if (TextUtils.isEmpty(receiver)) {
            ToastUtils2.showToast(AddressAddActivity.this, "请输入收件人名字");
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils2.showToast(AddressAddActivity.this, "请输入收件人联系电话");
            return;
        }
        if (!NumberUtils.isValidPhone(phone)) {
            ToastUtils2.showToast(AddressAddActivity.this, "请输入正确手机号码");
            return;
        }
        // Only the shown text is checked here. The ids that are actually sent come from the tags
        // further down.
        if (TextUtils.isEmpty(provinceView.getText().toString())
                || TextUtils.isEmpty(cityView.getText().toString())
                || TextUtils.isEmpty(districtView.getText().toString())) {
            ToastUtils2.showToast(AddressAddActivity.this, "请选择所在地区");
            return;
        }
        String detail = detailInput.getText().toString().trim();
        if (TextUtils.isEmpty(detail)) {
            ToastUtils2.showToast(AddressAddActivity.this, "请输入详细地址");
            return;
        }
        String postCode = postCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(postCode)) {
            ToastUtils2.showToast(AddressAddActivity.this, "请输入邮政编码");
            return;
        }
        if (!NumberUtils.isValidPostCode(postCode)) {
            ToastUtils2.showToast(AddressAddActivity.this, "请输入正确的邮政编码");
            return;
        }
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("receiver", receiver);
        requestMap.put("mobile", phone);
        // A null tag or a tag of -1 leaves the id key out of the map. The tag is compared as a
        // string, so the Integer -1 matches "-1".
        if (provinceView.getTag() != null && !"-1".equals(provinceView.getTag().toString())) {
            requestMap.put("provinceId", provinceView.getTag().toString());
        }
        if (cityView.getTag() != null && !"-1".equals(cityView.getTag().toString())) {
            requestMap.put("cityId", cityView.getTag().toString());
        }
        if (districtView.getTag() != null && !"-1".equals(districtView.getTag().toString())) {
            requestMap.put("districtId", districtView.getTag().toString());
        }
        requestMap.put("detailAddress", detail);
        requestMap.put("postCode", postCode);
        // The default flag is sent as "1" when the box is ticked and "0" otherwise.
        requestMap.put("isDefault", String.valueOf(defaultCheckBox.isChecked() ? 1 : 0));
        sendRequest(ApiEndpoints.addressAddUrl, requestMap, "添加地址中");
    }

    private void initAreaSelector() {
        setTitle("新增收件地址");
        // The dialog is created once per activity, and onClick only shows it.
        areaSelector = new CityPickerDialog(this);
        areaSelector.setOnPickListener(areaListener);
    }

    private void initViews() {
        receiverInput = (EditText) findViewById(R.id.et_name);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        detailInput = (EditText) findViewById(R.id.et_address);
        postCodeInput = (EditText) findViewById(R.id.et_post);
        defaultCheckBox = (CheckBox) findViewById(R.id.cb);

        findViewById(R.id.layout_choose_area).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
        provinceView = (TextView) findViewById(R.id.tv_address_province);
        cityView = (TextView) findViewById(R.id.tv_address_city);
        districtView = (TextView) findViewById(R.id.tv_address_district);
        // InvalidCharFilter runs first, then the length cap: at most 10 characters for the name
        // and 20 for the detail address.
        receiverInput.setFilters(new InputFilter[]{new InvalidCharFilter(), new InputFilter.LengthFilter(10)});
        detailInput.setFilters(new InputFilter[]{new InvalidCharFilter(), new InputFilter.LengthFilter(20)});
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn) {
            submitAddress();
        } else if (id == R.id.layout_choose_area) {
            areaSelector.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the views.
        setContentView(R.layout.address_add_layout);
        initViews();
        initAreaSelector();
    }

    @Override
    public void onRequestError(String tag, int errorCode, String errorType, String msg, Object... args) {
        super.onRequestError(tag, errorCode, errorType, msg, args);
        // Base handling runs first. The toast text is built by formatText from the error type, the
        // message and the failure text given here.
        ToastUtils2.showToast(this, formatText(errorType, msg, "添加地址失败"));
    }

    @Override
    public void onRequestSuccess(String tag, String result, Object... args) {
        super.onRequestSuccess(tag, result, args);
        ToastUtils2.showToast(this, "添加地址成功");
        // RESULT_OK is what makes AddressListActivity reload when it started this screen with
        // REQUEST_ADD_ADDRESS.
        setResult(RESULT_OK);
        finish();
    }
}
