/*
 * Lets the user change the plate number and ETC card number of an existing binding and attach
 * licence and ID photos. The EtcInfo passed through newIntent fills the form. Photos come back
 * from TakePhotoActivity into licensePhotos and idcardPhotos. submit checks the input and sends
 * the old and new values to the edit endpoint. Only when that request succeeds are the photos
 * handed to UploadService, a MessageEvent of type 14 posted, and the screen closed, since the
 * upload keys use the card number and plate that were just accepted.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.EtcInfo;
import com.elbezo.shareparking.ui.TakePhotoActivity;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.Upload.UploadInfo;
import com.elbezo.shareparking.utils.Upload.UploadService;
import com.elbezo.shareparking.utils.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ETCEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which photo flow returned; both must differ and match
     * the codes used in onClick.
     */
    private static final int REQUEST_LICENSE = 11;
    private static final int REQUEST_IDCARD = 12;

    @BindView(R.id.et_plate)
    EditText etPlate;
    @BindView(R.id.et_etc_card)
    TextView etEtcCard;
    @BindView(R.id.tv_license)
    TextView tvLicense;
    @BindView(R.id.tv_license_finish)
    TextView tvLicenseFinish;
    @BindView(R.id.tv_idcard)
    TextView tvIdcard;
    @BindView(R.id.tv_idcard_finish)
    TextView tvIdcardFinish;

    /**
     * Photo lists from TakePhotoActivity, null until that flow returns RESULT_OK; each is passed
     * back into TakePhotoActivity so earlier picks are shown again.
     */
    private ArrayList<UploadInfo> licensePhotos, idcardPhotos;
    /**
     * Binding being edited. When the "info" extra is missing it stays null: submit then refuses
     * with a toast and fillForm leaves the fields empty.
     */
    private EtcInfo etcInfo;

    public static Intent newIntent(Context context, EtcInfo info) {
        Intent intent = new Intent(context, ETCEditActivity.class);
        // The "info" key must match the one initData reads.
        intent.putExtra("info", info);
        return intent;
    }

    /**
     * Checks run in order: record present, plate non-empty, card number non-empty and exactly four
     * characters after trimming. The first failure shows a toast and sends nothing.
     */
    private void submit() {
        if (etcInfo == null) {
            ToastUtils2.showToast(this, "获取数据失败");
            return;
        }
        // The plate is trimmed and upper-cased before sending, so " ab123 " is sent as "AB123".
        String plateNo = etPlate.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(plateNo)) {
            ToastUtils2.showToast(this, "请输入车牌号");
            return;
        }
        String etcNum = etEtcCard.getText().toString().trim();
        if (TextUtils.isEmpty(etcNum)) {
            ToastUtils2.showToast(this, "请输入ETC卡号");
            return;
        }
        // For example, "1234" passes while "123" or "12345" is rejected.
        if (etcNum.length() != 4) {
            ToastUtils2.showToast(this, "请输入ETC卡号后4位");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", etcInfo.mobile);
        // The old card number and plate come from the record as loaded, not from the form, so the
        // request carries both the before and after values.
        params.put("oldEtcNum", etcInfo.etcNum);
        params.put("newEtcNum", etcNum);
        params.put("oldPlateNo", etcInfo.plateNo);
        params.put("newPlateNo", plateNo);

        // etcNum and plateNo ride along as extra request data; onRequestSuccess passes them to
        // uploadImages.
        sendRequest(ApiEndpoints.v3EtcEditUrl, params, "数据提交中", etcNum, plateNo);
    }

    private void fillForm() {
        if (etcInfo == null) return;
        etPlate.setText(etcInfo.plateNo);
        etEtcCard.setText(etcInfo.etcNum);
    }

    private void initData() {
        setTitle("验证车辆信息");
        // The cast requires the extra to be an EtcInfo; a missing extra gives null.
        etcInfo = (EtcInfo) getIntent().getSerializableExtra("info");
        fillForm();
    }

    /**
     * Does nothing when neither list has photos. Otherwise it writes card number, photo type,
     * object key and user id straight into the UploadInfo objects held in the lists, then starts
     * UploadService once with both groups combined.
     */
    private void uploadImages(String etcNum, String plateNo) {
        if ((idcardPhotos == null || idcardPhotos.size() == 0) &&
                (licensePhotos == null || licensePhotos.size() == 0)) {
            return;
        }

        String userId;
        // Prefers the user id stored on the binding and falls back to the logged-in user when it
        // is absent or empty.
        if (etcInfo != null && !TextUtils.isEmpty(etcInfo.userId)) {
            userId = etcInfo.userId;
        } else {
            userId = LoginUtils.getUserId(this);
        }
        ArrayList<UploadInfo> infos = new ArrayList<>();
        if (licensePhotos != null && licensePhotos.size() > 0) {
            for (int i = 0; i < licensePhotos.size(); i++) {
                UploadInfo info = licensePhotos.get(i);
                info.spaceId = etcNum;
                // Type 4 matches the type requested for the licence flow in onClick; the ID loop
                // below uses 5 the same way.
                info.photoType = 4;
                // With ossFile "etc", plate "AB123", card "1234" and compressName "a.jpg", the key
                // is "etc/AB123_1234_a.jpg".
                info.ossObjectKey = info.ossFile + "/" + plateNo + "_" + etcNum + "_" + info.compressName;
                info.userId = userId;
                infos.add(info);
            }
        }
        if (idcardPhotos != null && idcardPhotos.size() > 0) {
            for (int i = 0; i < idcardPhotos.size(); i++) {
                UploadInfo info = idcardPhotos.get(i);
                info.spaceId = etcNum;
                info.photoType = 5;
                info.ossObjectKey = info.ossFile + "/" + plateNo + "_" + etcNum + "_" + info.compressName;
                info.userId = userId;
                infos.add(info);
            }
        }
        Intent intent = new Intent(this, UploadService.class);
        intent.putExtra("files", infos);
        // The service receives the combined list under the "files" extra with the action "start".
        intent.setAction("start");
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed photo flow keeps whatever list was stored before.
        if (RESULT_OK != resultCode) return;
        if (REQUEST_LICENSE == requestCode) {
            // An OK result replaces the stored list even when it is empty. In that case the labels
            // are left as they were.
            licensePhotos = (ArrayList<UploadInfo>) data.getSerializableExtra("data");
            if (licensePhotos != null && licensePhotos.size() > 0) {
                tvLicense.setVisibility(View.GONE);
                tvLicenseFinish.setVisibility(View.VISIBLE);
            }
        } else if (REQUEST_IDCARD == requestCode) {
            idcardPhotos = (ArrayList<UploadInfo>) data.getSerializableExtra("data");
            if (idcardPhotos != null && idcardPhotos.size() > 0) {
                tvIdcard.setVisibility(View.GONE);
                tvIdcardFinish.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ButterKnife wires both photo rows here. Each row opens TakePhotoActivity with its own type
     * and current list.
     */
    @Override
    @OnClick({R.id.layout_idcard, R.id.layout_license})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_idcard:
                startActivityForResult(TakePhotoActivity.createIntent(this,
                        5, idcardPhotos), REQUEST_IDCARD);
                break;
            case R.id.layout_license:
                startActivityForResult(TakePhotoActivity.createIntent(this,
                        4, licensePhotos), REQUEST_LICENSE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etc_edit_layout);
        ButterKnife.bind(this);
        // initData runs after bind because fillForm writes into the bound views.
        initData();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            submit();
        }
        // The base class still handles every menu item after submit has been tried.
        return super.onMenuItemClick(item);
    }

    @Override
    public void onRequestError(String url, int code, String param, String subcode, Object... extraData) {
        super.onRequestError(url, code, param, subcode, extraData);
        // Only failures of the edit request are handled here; other URLs are left to the base
        // class.
        if (ApiEndpoints.v3EtcEditUrl.equals(url)) {
            LoginUtils.handleErrorCode(this, code);
            ToastUtils2.showToast(this, formatText(param, subcode, "提交失败"));
        }
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... extraData) {
        super.onRequestSuccess(url, result, extraData);
        if (ApiEndpoints.v3EtcEditUrl.equals(url)) {
            ToastUtils2.showToast(this, "编辑成功");
            // extraData holds the card number and then the plate, in the order submit passed them.
            // Swapping them would swap card and plate in every object key.
            uploadImages((String) extraData[0], (String) extraData[1]);
            // Type 14 is the event ETCListActivity listens for to reload its list.
            EventBus.getDefault().post(new MessageEvent(14));
            finish();
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_submit;
    }
}
