/*
 * Collects or displays three kinds of owner proof material for a space: space photos, ID card
 * photos and property photos. It runs in one of two modes read from the intent. Edit mode, the
 * default when isEdit is absent, lets each row open TakePhotoActivity and returns the three upload
 * lists to the caller. Read-only mode shows, from a list of SpaceImageInfo, which kinds were
 * already uploaded. refreshViews sets up the screen once from that state, and onActivityResult
 * updates each row as its photos come back.
 */
package com.elbezo.shareparking.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.SpaceImageInfo;
import com.elbezo.shareparking.ui.TakePhotoActivity;
import com.elbezo.shareparking.utils.Upload.UploadInfo;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.views.WarmTipView;

import java.util.ArrayList;

/**
 * 上传共享证明材料
 */
public class ShareMaterialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One request code per material kind; onActivityResult matches it to decide which list to
     * replace.
     */
    private static final int REQUEST_SPACE_PHOTO = 11;
    private static final int REQUEST_ID_CARD_PHOTO = 12;
    private static final int REQUEST_PROPERTY_PHOTO = 13;

    private View spaceLayout;
    private View idCardLayout;
    private View propertyLayout;
    private TextView spaceFinishText;
    private View spaceTipView;
    private TextView idCardFinishText;
    private View idCardTipView;
    private TextView propertyFinishText;
    private View propertyTipView;
    private TextView contentTitleText;
    private Button submitButton;
    private WarmTipView warmTipView;

    /**
     * Sent back under the keys space, identifier and property, the same keys that newUploadIntent
     * uses.
     */
    private ArrayList<UploadInfo> spaceUploads;
    private ArrayList<UploadInfo> idCardUploads;
    private ArrayList<UploadInfo> propertyUploads;
    private ArrayList<SpaceImageInfo> spaceImages;
    /**
     * Read from the isEdit extra, defaulting to true when it is absent.
     */
    private boolean editMode = false;


    /**
     * Opens edit mode, because no isEdit extra is set and setupViews then defaults it to true.
     */
    public static Intent newUploadIntent(Context context, ArrayList<UploadInfo> spaceUploads, ArrayList<UploadInfo> idCardUploads, ArrayList<UploadInfo> propertyUploads) {
        Intent intent = new Intent(context, ShareMaterialActivity.class);
        intent.putExtra("space", spaceUploads);
        intent.putExtra("identifier", idCardUploads);
        intent.putExtra("property", propertyUploads);
        return intent;
    }


    /**
     * With isEdit false the screen shows the given images read-only.
     */
    public static Intent newImagesIntent(Context context, ArrayList<SpaceImageInfo> images, boolean isEdit) {
        Intent intent = new Intent(context, ShareMaterialActivity.class);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("images", images);
        return intent;
    }


    /**
     * Applies the mode. Rows are clickable only in edit mode. In read-only mode each row shows a
     * finished label stating whether an image of its type exists, and the submit button is hidden.
     * In edit mode each row shows either its tip or its finished label, depending on whether its
     * upload list is non-empty.
     */
    private void refreshViews() {
        spaceLayout.setEnabled(editMode);
        idCardLayout.setEnabled(editMode);
        propertyLayout.setEnabled(editMode);
        if (!editMode) {
            spaceTipView.setVisibility(View.GONE);
            idCardTipView.setVisibility(View.GONE);
            propertyTipView.setVisibility(View.GONE);
            spaceFinishText.setVisibility(View.VISIBLE);
            idCardFinishText.setVisibility(View.VISIBLE);
            propertyFinishText.setVisibility(View.VISIBLE);
            boolean hasSpace = false;
            boolean hasIdCard = false;
            boolean hasProperty = false;
            // Image type 0 counts as space, 1 as ID card and 2 as property; other types are
            // ignored. Example: types 0 and 2 mark space and property as uploaded and the ID card
            // as not uploaded.
            for (int i = 0; i < spaceImages.size(); i++) {
                int type = spaceImages.get(i).type;
                if (type == 0) {
                    hasSpace = true;
                } else if (type == 1) {
                    hasIdCard = true;
                } else if (type == 2) {
                    hasProperty = true;
                }
            }
            spaceFinishText.setText(hasSpace ? "已上传" : "未上传");
            idCardFinishText.setText(hasIdCard ? "已上传" : "未上传");
            propertyFinishText.setText(hasProperty ? "已上传" : "未上传");
            // Clears any drawables from the three labels in read-only mode.
            spaceFinishText.setCompoundDrawables(null, null, null, null);
            idCardFinishText.setCompoundDrawables(null, null, null, null);
            propertyFinishText.setCompoundDrawables(null, null, null, null);

            submitButton.setVisibility(View.GONE);
            contentTitleText.setText("【业主】证明材料");
            warmTipView.setContent(getString(R.string.share_material_notice_released));
        } else {
            if (null != spaceUploads && spaceUploads.size() > 0) {
                spaceTipView.setVisibility(View.GONE);
                spaceFinishText.setVisibility(View.VISIBLE);
            } else {
                spaceTipView.setVisibility(View.VISIBLE);
                spaceFinishText.setVisibility(View.GONE);
            }

            if (null != propertyUploads && propertyUploads.size() > 0) {
                propertyTipView.setVisibility(View.GONE);
                propertyFinishText.setVisibility(View.VISIBLE);
            } else {
                propertyTipView.setVisibility(View.VISIBLE);
                propertyFinishText.setVisibility(View.GONE);
            }

            if (null != idCardUploads && idCardUploads.size() > 0) {
                idCardTipView.setVisibility(View.GONE);
                idCardFinishText.setVisibility(View.VISIBLE);
            } else {
                idCardTipView.setVisibility(View.VISIBLE);
                idCardFinishText.setVisibility(View.GONE);
            }

            submitButton.setVisibility(View.VISIBLE);
            contentTitleText.setText("请提交【业主】证明材料");
            warmTipView.setContent(getString(R.string.share_material_notice_unreleased));
        }
    }


    private void initViews() {

    }


    private void setupViews() {
        setTitle("证明材料");

        spaceImages = (ArrayList<SpaceImageInfo>) getIntent().getSerializableExtra("images");
        // editMode must be read before refreshViews runs, because that method branches on it.
        editMode = getIntent().getBooleanExtra("isEdit", true);
        spaceUploads = (ArrayList<UploadInfo>) getIntent().getSerializableExtra("space");
        idCardUploads = (ArrayList<UploadInfo>) getIntent().getSerializableExtra("identifier");
        propertyUploads = (ArrayList<UploadInfo>) getIntent().getSerializableExtra("property");

        spaceLayout = findViewById(R.id.layout_space);
        spaceLayout.setOnClickListener(this);
        idCardLayout = findViewById(R.id.layout_id_card);
        idCardLayout.setOnClickListener(this);
        propertyLayout = findViewById(R.id.layout_property);
        propertyLayout.setOnClickListener(this);

        spaceTipView = findViewById(R.id.tv_space);
        idCardTipView = findViewById(R.id.tv_id_card);
        propertyTipView = findViewById(R.id.tv_property);

        spaceFinishText = findViewById(R.id.tv_space_finish);
        idCardFinishText = findViewById(R.id.tv_id_card_finish);
        propertyFinishText = findViewById(R.id.tv_property_finish);

        submitButton = findViewById(R.id.btn);
        submitButton.setOnClickListener(this);

        contentTitleText = findViewById(R.id.tv_content_title);
        warmTipView = findViewById(R.id.layout_warm_tip);

        // Runs after every view is bound, since it touches all of them.
        refreshViews();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the lists unchanged.
        if (RESULT_OK != resultCode) {
            return;
        }
        if (REQUEST_SPACE_PHOTO == requestCode) {
            // The list returned under key data replaces the current one; the row switches to
            // finished only when that list is non-empty.
            spaceUploads = (ArrayList<UploadInfo>) data.getSerializableExtra("data");
            if (null != spaceUploads && spaceUploads.size() > 0) {
                spaceTipView.setVisibility(View.GONE);
                spaceFinishText.setVisibility(View.VISIBLE);
            }
        } else if (REQUEST_ID_CARD_PHOTO == requestCode) {
            idCardUploads = (ArrayList<UploadInfo>) data.getSerializableExtra("data");
            if (null != idCardUploads && idCardUploads.size() > 0) {
                idCardTipView.setVisibility(View.GONE);
                idCardFinishText.setVisibility(View.VISIBLE);
            }
        } else if (REQUEST_PROPERTY_PHOTO == requestCode) {
            propertyUploads = (ArrayList<UploadInfo>) data.getSerializableExtra("data");
            if (null != propertyUploads && propertyUploads.size() > 0) {
                propertyTipView.setVisibility(View.GONE);
                propertyFinishText.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_space:
                // Passes kind index 0 and the current space uploads; the result comes back with
                // REQUEST_SPACE_PHOTO.
                startActivityForResult(TakePhotoActivity.createIntent(this, 0, spaceUploads), REQUEST_SPACE_PHOTO);
                break;
            case R.id.layout_id_card:
                startActivityForResult(TakePhotoActivity.createIntent(this, 1, idCardUploads), REQUEST_ID_CARD_PHOTO);
                break;
            case R.id.layout_property:
                LogUtils.log("photos==>" + (propertyUploads != null ? propertyUploads.size() : 0));
                startActivityForResult(TakePhotoActivity.createIntent(this, 2, propertyUploads), REQUEST_PROPERTY_PHOTO);
                break;
            case R.id.btn:
                // Submitting needs at least one non-empty list; if all three are null or empty, a
                // toast shows and the screen stays open.
                if ((null == propertyUploads || 0 == propertyUploads.size())
                        && (null == spaceUploads || 0 == spaceUploads.size())
                        && (null == idCardUploads || 0 == idCardUploads.size())) {

                    ToastUtils2.showToast(this, "没有可保存的业主证明材料");
                    break;
                }
                // Returns all three lists, including any that are null or empty, under the keys
                // newUploadIntent uses, then finishes.
                Intent intent = new Intent();
                intent.putExtra("space", spaceUploads);
                intent.putExtra("identifier", idCardUploads);
                intent.putExtra("property", propertyUploads);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_material_layout);
        initViews();
        setupViews();
    }
}
