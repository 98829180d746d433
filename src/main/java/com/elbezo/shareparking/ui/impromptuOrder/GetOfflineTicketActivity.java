/*
 * Claims an offline parking ticket from a scanned code for a plate number the user enters or
 * picks. Plate entry has two modes: a segmented PlateView driven by the custom XKeyboardView, and
 * a free-text EditText, toggled by tvSwitch whose label text is also the mode flag read by
 * isOrdinaryMode. On start it loads the user's saved plates and the park name for the code.
 * Submitting validates the plate and posts the grant request. On success it can save the typed
 * plate, then opens the success screen with the park name copied from the screen.
 */
package com.elbezo.shareparking.ui.impromptuOrder;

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
import com.elbezo.shareparking.model.GetTicketInfo;
import com.elbezo.shareparking.model.PlateInfo;
import com.elbezo.shareparking.ui.adapter.PlateLeftListAdapter;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.ListLayout.ListLayout;
import com.elbezo.shareparking.views.plateview.PlateView;
import com.elbezo.shareparking.views.plateview.XKeyboardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetOfflineTicketActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{
    private String ticketCode;
    private PlateLeftListAdapter plateAdapter;
    private View layoutAddPlate;
    private PlateView plateView;
    private   TextView tvPark;
    private   View tvMyPlateTitle;
    private   TextView tvSwitch;
    private   View layoutOrdinary;
    private   CheckBox cbAddPlate;
    private   ListLayout layoutMyPlate;
    private   XKeyboardView keyboard;
    private   CheckBox cbSpecial;
    private EditText etSpecial;
    /**
     * Plate lengths for the segmented view: 7 normally, 8 when cbSpecial is ticked. Saved plates
     * longer than 8 go to the free-text field.
     */
    private int ordinaryPlateLength = 7;
    private int specialPlateLength = 8;

    /**
     * Forwards keyboard input straight into the segmented plate view.
     */
    XKeyboardView.OnKeyboardListener keyboardListener = new XKeyboardView.OnKeyboardListener(){

        @Override
        public void onDeleteKey() {
            plateView.onDelete();
        }

        @Override
        public void onCharInput(String value) {
            plateView.appendValue(value);
        }
    };

    PlateView.OnPlateChangedListener plateChangedListener = new PlateView.OnPlateChangedListener() {

        @Override
        public void onComplete(String value) {
            keyboard.setVisibility(View.GONE);
        }

        @Override
        public void onValueChanged(String value) {
        }

        // Picks the key layout for the focused segment: position 0 uses the province layout,
        // position 1 the value layout without digits, and later positions the value layout with
        // digits and the 'O' key disabled. It always shows the keyboard and returns true.
        @Override
        public boolean shouldHideKeyboard(int currentFocusPos) {
            if(currentFocusPos==0){
                keyboard.setXmlLayoutResId(R.xml.plate_province);
            }else {
                keyboard.setXmlLayoutResId(R.xml.plate_value);
                if(currentFocusPos==1){
                    keyboard.setShowNumberKey(false);
                    keyboard.setKeyDisable(null);
                }else {
                    keyboard.setShowNumberKey(true);
                    keyboard.setKeyDisable(new int[]{(int)'O'});
                }

            }
            keyboard.setVisibility(View.VISIBLE);
            return true;
        }
    };

    public static Intent newIntent(Context context, String ticketCode) {
        Intent intent = new Intent(context, GetOfflineTicketActivity.class);
        intent.putExtra("code", ticketCode);
        return intent;
    }

    /**
     * True while the label reads anything other than "特殊车牌", which switchPlateMode sets only in
     * segmented mode, so true means the free-text field is the active input.
     */
    private boolean isOrdinaryMode(){
        return !"特殊车牌".equals(tvSwitch.getText().toString());
    }

    /**
     * Saves the plate to the user's list only if the add-plate box is ticked and its section is
     * visible. Spaces are removed, fewer than 7 characters is ignored, and the value is
     * uppercased.
     */
    private void queryPlate() {
        if(cbAddPlate.isChecked() && layoutAddPlate.getVisibility()==View.VISIBLE){
            String plate;
            if (isOrdinaryMode()) {
                plate = etSpecial.getText().toString().replaceAll("I", "1");
            } else
                plate = plateView.getFinishValue();
            plate = plate.replaceAll(" ", "");
            if(TextUtils.isEmpty(plate)) return;
            if(plate.length()<7)return;
            plate = plate.toUpperCase();
            Map<String, String> params = new HashMap<String, String>();
            params.put("plateNo", plate);
            params.put("plateCodeId", "");
            sendRequestWithoutTip(ApiEndpoints.v3UserPlateAddUrl, params);
        }
    }

    /**
     * Checks run in order: empty plate, fewer than 7 characters once spaces are removed, then a
     * missing ticket code, each ending with a toast. The sent carNo still contains any spaces.
     */
    private void submitTicketRequest(){
        String plate;
        if (isOrdinaryMode()) {
            plate = etSpecial.getText().toString().replaceAll("I", "1");
        } else
            plate = plateView.getFinishValue();
        if(TextUtils.isEmpty(plate)){
            ToastUtils2.showToast(this, "请输入车牌号");
            return;
        }

        if(plate.replaceAll(" ", "").length()<7) {
            ToastUtils2.showToast(this, "请输入正确车牌号");
            return;
        }

        if(TextUtils.isEmpty(ticketCode)) {
            ToastUtils2.showToast(this, "领券失败");
            return;
        }
        Map<String,String> params = new HashMap<String, String>();
        params.put("code",ticketCode);
        params.put("token", LoginUtils.getToken(this));
        params.put("carNo", plate);
        sendRequest(ApiEndpoints.v3CouponGrantQrcodeUrl, params, "领券中...");
    }

    /**
     * The raw response body is used as the park name text; see onRequestSuccess.
     */
    private void loadParkName() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", ticketCode);
        sendRequestWithoutTip(ApiEndpoints.merticketParkNameQrcodePath, params);
    }

    private void loadPlates() {
        sendRequestWithoutTip(ApiEndpoints.v3UserPlateUrl, null);
    }

    private void initViews() {
        tvPark = (TextView) findViewById(R.id.tv_park);
        layoutAddPlate = findViewById(R.id.layout_add_plate);
        tvMyPlateTitle = findViewById(R.id.tv_my_plate_title);
        layoutMyPlate = (ListLayout) findViewById(R.id.layout_my_plate);
        keyboard = (XKeyboardView) findViewById(R.id.keyboard);
        plateView = (PlateView) findViewById(R.id.plateview);
        plateView.setOnPlateChangedListener(plateChangedListener);
        keyboard.setOnKeyboardListener(keyboardListener);
        cbSpecial = (CheckBox)findViewById(R.id.cb_special);
        cbSpecial.setOnCheckedChangeListener(this);
        // Seeds the segmented plate with a default first character, the same one onCheckedChanged
        // falls back to.
        plateView.appendValue("粤");
        cbAddPlate = (CheckBox)findViewById(R.id.cb_add_plate);
        tvSwitch = ((TextView) findViewById(R.id.tv_switch));
        tvSwitch.setOnClickListener(this);
        layoutOrdinary = findViewById(R.id.layout_ordinary);
        etSpecial = (EditText) findViewById(R.id.et_special);
        // Free-text input is forced to upper case, passed through InvalidCharFilter and capped at
        // 15 characters.
        InputFilter[] filters= {new InputFilter.AllCaps(),new InvalidCharFilter(),new InputFilter.LengthFilter(15)};
        etSpecial.setFilters(filters);
        // Starts in segmented mode; the keyboard shows if the seeded value is shorter than the
        // plate length.
        switchPlateMode(false);
        findViewById(R.id.btn).setOnClickListener(this);
        layoutMyPlate.setOnItemClickListener(new ListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                PlateInfo plate = ((ArrayList<PlateInfo>) (plateAdapter
                        .getItems())).get(position);
                String surePlateNumber = plate.plateNo;
                // Routing: longer than 8 characters, or already in free-text mode, fills the text
                // field. Exactly 8 ticks cbSpecial so the view resizes to 8 before the value is
                // set. Otherwise the box is unticked for length 7, e.g. a 7-character plate in
                // segmented mode.
                if(surePlateNumber.length()>specialPlateLength || isOrdinaryMode()){
                    switchPlateMode(true);
                    etSpecial.setText(surePlateNumber);

                }else if(surePlateNumber.length() > ordinaryPlateLength) {
                    cbSpecial.setChecked(true);
                    plateView.setValue(plate.plateNo);
                }else {
                    cbSpecial.setChecked(false);
                    plateView.setValue(plate.plateNo);
                }
                keyboard.setVisibility(View.GONE);

            }
        });
    }

    /**
     * A new adapter is built on every call. The saved-plate list shows only when non-empty, and
     * the add-plate section is hidden only when there are two or more plates.
     */
    private void showPlates(List<PlateInfo> list) {
        if (list == null)
            list = new ArrayList<PlateInfo>();
        plateAdapter = new PlateLeftListAdapter(this, list);
        layoutMyPlate.setAdapter(plateAdapter);
        if(list.size()>0){
            layoutMyPlate.setVisibility(View.VISIBLE);
            tvMyPlateTitle.setVisibility(View.VISIBLE);
        }else{
            tvMyPlateTitle.setVisibility(View.GONE);
            layoutMyPlate.setVisibility(View.GONE);
        }
        if (list.size() > 1) {
            layoutAddPlate.setVisibility(View.GONE);
        } else {
            layoutAddPlate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both requests go out together; their responses are handled independently in
     * onRequestSuccess.
     */
    private void initData() {
        setTitle("领取停车票");
        ticketCode = getIntent().getStringExtra("code");
        loadPlates();
        loadParkName();
    }

    /**
     * true shows the free-text field and hides the keyboard. false shows the segmented view and
     * opens the keyboard only while the value is shorter than the view's input length.
     */
    private void switchPlateMode(boolean isSwitchSpecial) {
        if (isSwitchSpecial) {
            tvSwitch.setText("普通车牌");
            etSpecial.setVisibility(View.VISIBLE);
            layoutOrdinary.setVisibility(View.GONE);
            keyboard.setVisibility(View.GONE);
        } else {
            tvSwitch.setText("特殊车牌");
            etSpecial.setVisibility(View.GONE);
            layoutOrdinary.setVisibility(View.VISIBLE);
            int iLength = plateView.getInputLength();
            if(plateView.getValue().length()<iLength)
                keyboard.setVisibility(View.VISIBLE);
            else
                keyboard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the keyboard is open, back only hides it, and a second press leaves the screen.
        if(keyboard.getVisibility() == View.VISIBLE) {
            keyboard.setVisibility(View.GONE);
        }else
            super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String plate=plateView.getValue();
        LogUtils.log("plate===>"+plate);
        plateView.setLength(isChecked ? 8 : 7);
        plateView.appendValue(TextUtils.isEmpty(plate) ? "粤" : plate);// 默认值
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn:
                submitTicketRequest();
                break;
            case R.id.tv_switch:
                // Toggles between modes: from free text back to segmented, otherwise to free text.
                if (isOrdinaryMode()) {
                    switchPlateMode(false);
                }else{
                    switchPlateMode(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_offline_ticket_layout);
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String url, int errorCode, String errorString, String api, Object... args) {
        super.onRequestError(url, errorCode, errorString, api, args);
        if (ApiEndpoints.v3CouponGrantQrcodeUrl.equals(url)) {
            // Shows the server error text, else the api text, else a generic failure message.
            ToastUtils2.showToast(this, AppHelper.firstNotEmpty(errorString,api,"领券失败"));
        }
    }

    @Override
    public void onRequestSuccess(String url, String response, Object... args) {
        super.onRequestSuccess(url, response, args);
        if (ApiEndpoints.v3UserPlateUrl.equals(url)) {
            showPlates(JsonUtils.parseList(response, PlateInfo.class));
        }else if(ApiEndpoints.v3CouponGrantQrcodeUrl.equals(url)){
            GetTicketInfo info = JsonUtils.parseObject(response, GetTicketInfo.class);
            ToastUtils2.showToast(this, "领券成功");
            // Must run before finish, since it reads the add-plate box and plate inputs from this
            // screen.
            queryPlate();
            // The success screen always gets an info object; the park name comes from the label
            // filled by the park-name request, which may still be empty.
            if(info==null)
                info =new GetTicketInfo();
            info.parkName = tvPark.getText().toString();
            startActivity(GetOfflineTicketSuccessActivity.newIntent(this,info));
            finish();
        }else if(ApiEndpoints.merticketParkNameQrcodePath.equals(url)){
            tvPark.setText(response);
        }
    }
}
