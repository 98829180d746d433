/*
 * Registers a new parking space. The user picks a park on a separate list screen, then a floor
 * fetched from the server for that park, types a space number and a phone number, and chooses
 * owner or renter. That choice switches between attaching material photos and picking a lease end
 * date. The chosen park and floor ids live in the tags of their labels, where the floor picker,
 * validation and submission all read them. Submitting validates the form, may first show a notice
 * dialog, then posts the space; on success the photos go to an upload service keyed by the new
 * space id, and the screen finishes with RESULT_OK.
 */
package com.elbezo.shareparking.ui.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.FloorInfo;
import com.elbezo.shareparking.model.SimpleParkInfo;
import com.elbezo.shareparking.model.SubmitInfo;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.views.FloorPickerDialog;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.Upload.UploadInfo;
import com.elbezo.shareparking.utils.Upload.UploadService;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.views.WarmTipView;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder2;
import com.elbezo.shareparking.views.wheel.BaseWheelDialog;
import com.elbezo.shareparking.views.wheel.DateWheelDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddSpaceActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the park list result apart from the
     * material screen result.
     */
    private static final int REQUEST_PARK = 11;
    private static final int REQUEST_MATERIAL = 12;

    /**
     * The tag of parkText holds the selected park id and the tag of floorText the selected floor
     * id; a null or empty tag means nothing is chosen yet.
     */
    private TextView parkText;
    private TextView floorText;
    private EditText spaceEdit;
    private RadioGroup identityGroup;
    private EditText phoneEdit;
    private TextView materialText;
    private TextView rentExpiredText;
    private View materialLayout;
    private View rentExpiredLayout;
    private WarmTipView tipView;

    /**
     * floorDialog also caches the floor list for the current park; an empty cache makes the floor
     * row fetch it again.
     */
    private FloorPickerDialog floorDialog;
    private DateWheelDialog expiredDialog;

    /**
     * Photo lists returned by the material screen; they are passed back to it when it is reopened
     * so earlier picks are kept, and uploaded once the space exists.
     */
    private ArrayList<UploadInfo> spaceImages;
    private ArrayList<UploadInfo> identifierImages;
    private ArrayList<UploadInfo> propertyImages;
    /**
     * Lease end string sent with a renter submission, kept so it can be handed to the period
     * screen; null for owners.
     */
    private String expireDate;

    public static Intent createIntent(Context context) {
        return new Intent(context, AddSpaceActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_add_space_layout);

        // initViews must run first: it registers the radio group listener, so checking the owner
        // button in initView fires onCheckedChanged and sets the initial visibility of the
        // material and lease rows.
        initViews();
        initView();
    }

    private void initViews() {
        parkText = (TextView) findViewById(R.id.tv_park);
        floorText = (TextView) findViewById(R.id.tv_floor);
        spaceEdit = (EditText) findViewById(R.id.et_space);
        identityGroup = (RadioGroup) findViewById(R.id.layout_identity);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        materialText = (TextView) findViewById(R.id.tv_material);
        rentExpiredText = (TextView) findViewById(R.id.tv_rent_expired);
        materialLayout = findViewById(R.id.layout_material);
        rentExpiredLayout = findViewById(R.id.layout_rent_expired);
        tipView = (WarmTipView) findViewById(R.id.layout_tip);

        findViewById(R.id.layout_park).setOnClickListener(this);
        findViewById(R.id.layout_floor).setOnClickListener(this);
        materialLayout.setOnClickListener(this);
        rentExpiredLayout.setOnClickListener(this);
        findViewById(R.id.tv_join).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);

        identityGroup.setOnCheckedChangeListener(this);

        // Space numbers pass through InvalidCharFilter and are capped at 20 characters.
        spaceEdit.setFilters(new InputFilter[]{new InvalidCharFilter(), new InputFilter.LengthFilter(20)});
    }

    private void initView() {
        setTitle("新增车位");

        RadioButton radioButton = (RadioButton) identityGroup.findViewById(R.id.rb_owner);
        radioButton.setChecked(true);

        initPickers();
        setupAgreementLink();

        // The phone field starts with the value from LoginUtils.getMobile and stays editable.
        phoneEdit.setText(LoginUtils.getMobile(this));
    }

    private void setupAgreementLink() {
        // Makes the agreement title inside the tip view's text a link that opens the owner sharing
        // rules page.
        TextLinkBuilder2.with(tipView.getContentView()).addLink(new TextLinkBuilder("《共享停车业主分享规范》")
                .setUnderlined(false).setOnClickListener(new TextLinkBuilder.LinkClickListener() {
                    @Override
                    public void onClick(String path) {
                        startActivity(WebActivity.createIntent(AddSpaceActivity.this, ApiEndpoints.ownerShareSpecPageUrl, ""));
                    }
                })).build();
    }

    private void initPickers() {
        floorDialog = new FloorPickerDialog(this);
        floorDialog.setOnDialogClickListener(new FloorPickerDialog.FloorDialogListener() {
            @Override
            public void onConfirm(FloorInfo floor) {
                // The floor id goes into the tag, where validateInput and submitSpace read it.
                floorText.setText(floor.name);
                floorText.setTag(floor.id);
            }

            @Override
            public void onCancel() {

            }
        });

        // The lease picker starts at tomorrow in yyyy-MM-dd form; submitSpace later appends an
        // end-of-day time to the same format.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        String tomorrow = DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
        expiredDialog = new DateWheelDialog(this, tomorrow, null, null);
        expiredDialog.setOnDialogClickListener(new BaseWheelDialog.OnDialogClickListener() {
            @Override
            public void onSure(Dialog dialog, String value) {
                // The picked date becomes the label text, which validateInput and submitSpace read
                // back.
                rentExpiredText.setText(value);
            }

            @Override
            public void onCancel(Dialog dialog) {

            }
        });
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... obj) {
        super.onRequestSuccess(url, result, obj);
        if (ApiEndpoints.spaceAddV2Url.equals(url)) {
            SubmitInfo info = JsonUtils.parseObject(result, SubmitInfo.class);
            // info.id is the new space id; onSpaceCreated treats zero or less as no usable id.
            onSpaceCreated(info.id);

        } else if (ApiEndpoints.spaceFloorListUrl.equals(url)) {
            List<FloorInfo> floors = JsonUtils.parseArray(result, FloorInfo.class);
            // An empty or unparsable floor list shows a toast and leaves the picker closed.
            if (null == floors || floors.size() == 0) {
                ToastUtils2.showToast(this, "暂无可选楼层");
                return;
            }
            showFloors(floors);
        }
    }

    private void showFloors(List<FloorInfo> floors) {
        // Storing the list also fills the cache that the floor row checks before fetching again.
        floorDialog.setFloors(floors);
        floorDialog.show();
    }

    @Override
    public void onRequestError(String url, int code, String message, String data, Object... obj) {
        super.onRequestError(url, code, message, data, obj);
        if (ApiEndpoints.spaceAddV2Url.equals(url)) {
            // Add failures show text built by formatText from the server message and data, with a
            // fixed fallback.
            ToastUtils2.showToast(this, formatText(message, data, "新增车位失败"));
        } else if (ApiEndpoints.spaceFloorListUrl.equals(url)) {
            ToastUtils2.showToast(this, "获取楼层失败");
        }
    }

    private void loadFloors(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("parkId", id);
        // The park id is also passed to sendRequest as an extra argument along with the loading
        // text.
        sendRequest(ApiEndpoints.spaceFloorListUrl, params, "获取楼层数据中", id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens change nothing; data is only read after RESULT_OK.
        if (RESULT_OK != resultCode) return;

        if (REQUEST_PARK == requestCode) {
            SimpleParkInfo info = (SimpleParkInfo) data.getSerializableExtra("data");
            if (null != info) {
                parkText.setText(info.name);
                parkText.setTag(info.id);
                // A new park invalidates the old floors: clearing the cache and the floor label
                // forces a fresh fetch for that park and makes validation require a floor again,
                // even if the same park was picked.
                floorDialog.setFloors(null);
                floorText.setText("");
                floorText.setTag(null);
            }
        } else if (REQUEST_MATERIAL == requestCode) {
            spaceImages = (ArrayList<UploadInfo>) data.getSerializableExtra("space");
            identifierImages = (ArrayList<UploadInfo>) data.getSerializableExtra("identifier");
            propertyImages = (ArrayList<UploadInfo>) data.getSerializableExtra("property");
            // The label reads as complete when any of the three lists has an image, and is cleared
            // only when all three are null or empty.
            if ((null == spaceImages || spaceImages.size() <= 0) &&
                    (null == identifierImages || identifierImages.size() <= 0) &&
                    (null == propertyImages || propertyImages.size() <= 0)) {
                materialText.setText("");
            }else{
                materialText.setText("已完善");
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only one of the two rows is visible at a time; a value already entered in the hidden row
        // is not cleared.
        switch (checkedId) {
            case R.id.rb_owner:
                materialLayout.setVisibility(View.VISIBLE);
                rentExpiredLayout.setVisibility(View.GONE);
                break;
            case R.id.rb_renter:
                materialLayout.setVisibility(View.GONE);
                rentExpiredLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_park:
                startActivityForResult(ParkListActivity.newIntent(this), REQUEST_PARK);
                break;
            case R.id.layout_floor:
                // Floors are fetched per park id, so the floor row needs a park first.
                if (parkText.getTag() == null || TextUtils.isEmpty(parkText.getTag().toString())) {
                    ToastUtils2.showToast(this, "请先选择车场");
                    return;
                }
                // Floors are fetched only when the cache is empty, and the success handler then
                // opens the picker; otherwise the picker opens at once.
                if (null == floorDialog.getFloors() || floorDialog.getFloors().size() <= 0) {
                    loadFloors(parkText.getTag().toString());
                } else {
                    floorDialog.show();
                }
                break;
            case R.id.layout_material:
                // The current photo lists go along so the material screen starts from earlier
                // picks.
                startActivityForResult(ShareMaterialActivity.newUploadIntent(this, spaceImages, identifierImages, propertyImages), REQUEST_MATERIAL);
                break;
            case R.id.layout_rent_expired:
                expiredDialog.show();
                break;
            case R.id.tv_join:
                AppHelper.trackEvent(this, R.string.btn_menu_contact, null);
                startActivity(WebActivity.createIntent(this, ApiEndpoints.joinPageUrl, "联系加盟"));
                break;
            case R.id.btn:
                submitOrWarn();
                break;
        }
    }

    private void submitOrWarn() {
        if (!validateInput()) return;

        // The notice dialog shows unless the stored flag is false; the default is true, so it
        // appears on the first submit.
        Boolean isRemind = PreferenceUtils.getBooleanOrDefault(this, "shareAddSpaceIsRemind", true);
        if (!isRemind) {
            submitSpace();
            return;
        }

        List<TextLinkBuilder> links = new ArrayList<>();
        links.add(new TextLinkBuilder("《共享停车业主分享规范》").setUnderlined(false).setOnClickListener(new TextLinkBuilder.LinkClickListener() {
            @Override
            public void onClick(String path) {
                startActivity(WebActivity.createIntent(AddSpaceActivity.this, ApiEndpoints.ownerShareSpecPageUrl, ""));
            }
        }));
        links.add(new TextLinkBuilder("《共享停车用户分享车位指南》").setUnderlined(false).setOnClickListener(new TextLinkBuilder.LinkClickListener() {
            @Override
            public void onClick(String path) {
                startActivity(WebActivity.createIntent(AddSpaceActivity.this, ApiEndpoints.shareParkingGuidePageUrl, ""));
            }
        }));
        // Only the agree button submits, and it stores the dialog's checkbox state as the flag, so
        // a false value skips this dialog on later submits; the disagree button has no listener
        // and nothing is sent.
        DialogHelper.showParkConfirmDialog(this, "业主车位分享须知", getString(R.string.share_add_space), links
                , "阅读并同意", new DialogHelper.CheckClickListener() {
                    @Override
                    public void onCheckedClick(DialogInterface dialog, int which, boolean isChecked) {
                        PreferenceUtils.putBoolean(AddSpaceActivity.this, "shareAddSpaceIsRemind", isChecked);
                        submitSpace();
                    }
                }, "不同意", null);
    }

    private void submitSpace() {
        AppHelper.trackEvent(this, R.string.btn_release_submit, null);

        String spaceCode = spaceEdit.getText().toString().trim();
        String mobile = phoneEdit.getText().toString().trim();

        RadioGroup rg = identityGroup;
        // userType comes from the tag of the checked radio button.
        View rb = rg.findViewById(rg.getCheckedRadioButtonId());
        String userType = rb.getTag().toString();
        String expired = rentExpiredText.getText().toString();

        Map<String, String> params = new HashMap<>();
        // These getTag().toString() calls rely on validateInput having already rejected null park
        // and floor tags.
        params.put("parkId", parkText.getTag().toString());
        params.put("spaceCode", spaceCode);
        params.put("userMobile", mobile);
        params.put("floorId", floorText.getTag().toString());
        params.put("userType", userType);
        // user type "1" is a renter, who has to give the end of the lease
        if (String.valueOf(1).equals(userType)) {
            // The lease end is the last second of the picked day, sent as epoch milliseconds; a
            // string that fails to parse is sent as 0.
            expireDate = expired + " 23:59:59";
            Date date = DateTimeUtils.parseDateTime(expireDate);
            long ms = date == null ? 0L : date.getTime();
            params.put("expireDate", String.valueOf(ms));
        } else {
            // Clearing it means the period screen receives null for owners.
            expireDate = null;
        }

        sendRequest(ApiEndpoints.spaceAddV2Url, params, "新增车位中...");
    }

    private boolean validateInput() {
        String spaceCode = spaceEdit.getText().toString().trim();
        String mobile = phoneEdit.getText().toString().trim();

        // Checks run in form order and stop at the first failure, so only one toast shows.
        if (null == parkText.getTag() || TextUtils.isEmpty(parkText.getTag().toString())) {
            ToastUtils2.showToast(this, "请选择车场");
            return false;
        }
        if (null == floorText.getTag() || TextUtils.isEmpty(floorText.getTag().toString())) {
            ToastUtils2.showToast(this, "请选择车位所在楼层");
            return false;
        }
        if (TextUtils.isEmpty(spaceCode)) {
            ToastUtils2.showToast(this, "请输入车位号");
            return false;
        }
        RadioGroup rg = identityGroup;
        View rb = rg.findViewById(rg.getCheckedRadioButtonId());
        String userType = rb.getTag().toString();
        String expired = rentExpiredText.getText().toString();
        // A lease date is required only when userType is 1.
        if (String.valueOf(1).equals(userType) && TextUtils.isEmpty(expired)) {
            ToastUtils2.showToast(this, "请输入租赁期限");
            return false;
        }

        if (TextUtils.isEmpty(mobile)) {
            ToastUtils2.showToast(this, "请输入手机号码");
            return false;
        }

        // Format is checked only after the empty check, so a blank field gets its own message.
        if (!NumberUtils.isMobileNumber(mobile)) {
            ToastUtils2.showToast(this, "请输入正确的手机号码");
            return false;
        }

        return true;
    }

    // photoType: 0 space, 1 identifier, 2 property
    private void uploadImages(long spaceId) {
        // Each image from the three lists is stamped with the new space id, its photoType and an
        // object key, then collected into one list for the upload service.
        ArrayList<UploadInfo> files = new ArrayList<>();
        if (null != spaceImages && spaceImages.size() > 0) {
            for (int i = 0; i < spaceImages.size(); i++) {
                UploadInfo info = spaceImages.get(i);
                info.spaceId = String.valueOf(spaceId);
                info.photoType = 0;
                // The key is the folder, a slash, the space id, an underscore and the compressed
                // name; for example ossFile a, spaceId 42 and compressName b.jpg give a/42_b.jpg.
                // The UploadInfo objects are changed in place, so the cached lists carry these
                // values too.
                info.ossObjectKey = info.ossFile + "/" + spaceId + "_" + info.compressName;
                files.add(info);
            }
        }
        if (null != identifierImages && identifierImages.size() > 0) {
            for (int i = 0; i < identifierImages.size(); i++) {
                UploadInfo info = identifierImages.get(i);
                info.spaceId = String.valueOf(spaceId);
                info.photoType = 1;
                info.ossObjectKey = info.ossFile + "/" + spaceId + "_" + info.compressName;
                files.add(info);
            }
        }
        if (null != propertyImages && propertyImages.size() > 0) {
            for (int i = 0; i < propertyImages.size(); i++) {
                UploadInfo info = propertyImages.get(i);
                info.spaceId = String.valueOf(spaceId);
                info.photoType = 2;
                info.ossObjectKey = info.ossFile + "/" + spaceId + "_" + info.compressName;
                files.add(info);
            }
        }

        // The combined list goes to UploadService as the files extra with action start, so the
        // upload runs outside this screen, which may finish right after.
        Intent intent = new Intent(this, UploadService.class);
        intent.putExtra("files", files);
        intent.setAction("start");
        startService(intent);
    }

    private void onSpaceCreated(final long spaceId) {
        // Without a positive id or a park id there is nothing to upload or pre-publish, so the
        // screen just returns RESULT_OK.
        if (spaceId <= 0L || parkText.getTag() == null || TextUtils.isEmpty(parkText.getTag().toString())) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Uploads start before the dialog, so they begin whatever the user answers.
            uploadImages(spaceId);
            DialogHelper.createMessageDialog(this, "提示", "创建车位成功，是否预发布车位？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming opens the period screen with the space id, the park id parsed as
                    // a Long, true, and the lease end saved in submitSpace.
                    startActivity(ShareSetPeriodActivity.createIntent(AddSpaceActivity.this, spaceId, Long.valueOf(parkText.getTag().toString()), true, expireDate));
                    setResult(RESULT_OK);
                    finish();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining or cancelling the dialog finishes the same way as confirming, only
                    // without opening the period screen.
                    setResult(RESULT_OK);
                    finish();
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }
}
