/*
 * Photos are gathered per type through TakePhotoActivity. Each launch uses its own request code
 * and passes the list taken so far, and the returned list replaces the stored one. On submit, both
 * lists are stamped with the ETC number, type, object key and user id from the intent, then merged
 * and handed to UploadService with the action "start". The screen closes at once, and the upload
 * itself runs in the service.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.ui.TakePhotoActivity;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.Upload.UploadInfo;
import com.elbezo.shareparking.utils.Upload.UploadService;

import java.util.ArrayList;

/**
 * Uploads the papers of an ETC-bound vehicle: photos of the driving licence (type 4) and of the
 * ID card (type 5), stored under "plate_etc_name" and sent by UploadService.
 */
public class ETCAddMaterialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The request codes tell onActivityResult which list a returned set of photos belongs to.
     */
    private static final int REQUEST_LICENSE = 11;
    private static final int REQUEST_IDCARD = 12;

    public static Intent newIntent(Context context, String plateNo, String etcNum, String userId) {
        Intent intent = new Intent(context, ETCAddMaterialActivity.class);
        intent.putExtra("plateNo", plateNo);
        intent.putExtra("etcNum", etcNum);
        intent.putExtra("userId", userId);
        return intent;
    }

    /**
     * Each list is null until its photo screen returns RESULT_OK, and is passed back to
     * TakePhotoActivity on the next launch.
     */
    private ArrayList<UploadInfo> licensePhotos, idcardPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etc_material_layout);
        setTitle("上传车辆资料");
        ((TextView) findViewById(R.id.tv_plate)).setText(getIntent().getStringExtra("plateNo"));
        findViewById(R.id.layout_license).setOnClickListener(this);
        findViewById(R.id.layout_idcard).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_license) {
            startActivityForResult(TakePhotoActivity.createIntent(this, 4, licensePhotos), REQUEST_LICENSE);
        } else if (v.getId() == R.id.layout_idcard) {
            startActivityForResult(TakePhotoActivity.createIntent(this, 5, idcardPhotos), REQUEST_IDCARD);
        } else if (v.getId() == R.id.btn) {
            upload();
        }
    }

    /**
     * Stamps each photo in place, so the objects held in the field lists change too, then adds
     * them to the merged list. The key is ossFile, a slash, then plate, ETC number and
     * compressName joined by underscores. For example, ossFile "a", plate "P", ETC number 1234 and
     * compressName "x.jpg" give a/P_1234_x.jpg. spaceId holds the ETC number.
     */
    private void addAll(ArrayList<UploadInfo> into, ArrayList<UploadInfo> photos, int photoType) {
        // A type that was never taken adds nothing.
        if (photos == null) {
            return;
        }
        String plateNo = getIntent().getStringExtra("plateNo");
        String etcNum = getIntent().getStringExtra("etcNum");
        for (UploadInfo info : photos) {
            info.spaceId = etcNum;
            info.photoType = photoType;
            info.ossObjectKey = info.ossFile + "/" + plateNo + "_" + etcNum + "_" + info.compressName;
            info.userId = getIntent().getStringExtra("userId");
            into.add(info);
        }
    }

    private void upload() {
        ArrayList<UploadInfo> infos = new ArrayList<>();
        addAll(infos, licensePhotos, 4);
        addAll(infos, idcardPhotos, 5);
        // Either type alone is enough; the upload stops only when both are missing.
        if (infos.isEmpty()) {
            ToastUtils2.showToast(this, "请先拍摄行驶证或身份证");
            return;
        }
        Intent intent = new Intent(this, UploadService.class);
        // The list travels as a Serializable extra, matching how onActivityResult reads photos
        // back with getSerializableExtra.
        intent.putExtra("files", infos);
        intent.setAction("start");
        startService(intent);
        ToastUtils2.showToast(this, "资料上传中");
        // Finishing the activity does not stop the started service, which goes on with the upload.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed photo screen leaves the earlier list and its done mark unchanged.
        if (RESULT_OK != resultCode) {
            return;
        }
        ArrayList<UploadInfo> photos = (ArrayList<UploadInfo>) data.getSerializableExtra("data");
        // A returned empty list still replaces the stored one and hides the done mark for that
        // type.
        boolean taken = photos != null && photos.size() > 0;
        if (REQUEST_LICENSE == requestCode) {
            licensePhotos = photos;
            findViewById(R.id.tv_license_finish).setVisibility(taken ? View.VISIBLE : View.GONE);
        } else if (REQUEST_IDCARD == requestCode) {
            idcardPhotos = photos;
            findViewById(R.id.tv_idcard_finish).setVisibility(taken ? View.VISIBLE : View.GONE);
        }
    }
}
