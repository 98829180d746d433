/*
 * Lets the user report a problem with an order, choose a problem type and attach up to five
 * photos. initData shows the park and space from the Intent extras, adds the first empty photo
 * slot and fetches the problem types, which showProblems turns into radio buttons where only one
 * can be checked and which set typeId. Photo slots are tagged tag0, tag1 and so on. Tapping an
 * empty slot stores its tag in curTag, and onPhotoReady loads the chosen image into that slot,
 * keeps the file path on its image and adds a new empty slot. submit posts the report; on success
 * the returned id names the photo uploads given to UploadService, and a dialog then closes the
 * screen.
 */
package com.elbezo.shareparking.ui.myorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseTakePhotoActivity;
import com.elbezo.shareparking.model.ProblemInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.EmojiFilter;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.Upload.UploadInfo;
import com.elbezo.shareparking.utils.Upload.UploadService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFeedbackActivity extends BaseTakePhotoActivity implements View.OnClickListener {
    /**
     * Limit on slots in photosLayout, counting the empty slot that waits for a photo; when five
     * slots exist, no further slot is added.
     */
    private static final int MAX_PHOTOS = 5;
    private TextView nameText;
    private TextView spaceText;
    private EditText descEdit;
    private FlexboxLayout problemLayout;
    private LinearLayout photosLayout;

    private String parkName;
    private String space;
    private String tradeNo;

    private String typeId;//问题类型

    /**
     * Tag of the slot the user tapped to pick a photo. onPhotoReady finds the slot by this tag, so
     * it must stay set until the photo arrives.
     */
    private String curTag = "";

    public static Intent newIntent(Context context, String tradeNo, String parkName, String space) {
        Intent intent = new Intent(context, OrderFeedbackActivity.class);
        intent.putExtra("tradeNo", tradeNo);
        intent.putExtra("parkName", parkName);
        intent.putExtra("space", space);
        return intent;
    }

    /**
     * Appends one slot numbered one past the last slot's number rather than the child count, so
     * tags stay unique among the current slots, e.g. tag0, tag1, tag2 with tag1 deleted give tag3
     * next. A slot's image responds to taps only while it has no drawable.
     */
    private void addPhotoItem() {
        if (photosLayout.getChildCount() >= MAX_PHOTOS)
            return;

        View view = LayoutInflater.from(OrderFeedbackActivity.this).inflate(R.layout.order_feed_back_pic_item, null);
        int number = 0;
        if (photosLayout.getChildCount() > 0) {
            View childView = photosLayout.getChildAt(photosLayout.getChildCount() - 1);
            // Reads the number back out of the last slot's tag, which works only if every slot tag
            // has the form tag followed by digits.
            String tag = childView.getTag().toString().replace("tag", "");
            number = Integer.valueOf(tag);
            number += 1;
        }
        view.setTag("tag" + number);
        ImageView mIvPhoto = (ImageView) view.findViewById(R.id.iv);
        View mIvDel = view.findViewById(R.id.iv_del);
        mIvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof ImageView) {
                    if (((ImageView) v).getDrawable() == null) {
                        View view = (View) v.getParent();
                        curTag = view.getTag().toString();
                        LogUtils.log("curTag:" + curTag);
                        showChooseDialog();
                    }
                }
            }
        });

        // After a removal, if the new last slot already holds a photo, a fresh empty slot is
        // added, so there is a place to add another photo.
        mIvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photosLayout.removeView((View) v.getParent());
                LogUtils.log("photosLayout==>" + photosLayout.getChildCount());
                if (photosLayout.getChildCount() > 0) {
                    ImageView imageView = (ImageView) photosLayout.getChildAt(photosLayout.getChildCount() - 1).findViewById(R.id.iv);
                    if (null != imageView && imageView.getDrawable() != null) {
                        addPhotoItem();
                    }
                }
            }
        });

        photosLayout.addView(view);
    }

    private void requestProblems() {
        HashMap<String, String> params = new HashMap<>();
        sendRequestWithoutTip(ApiEndpoints.orderFeedbackAllTypesUrl, params);
    }

    /**
     * Refuses to send until a type is chosen. Photos are not part of this request; they are
     * uploaded only after the server replies with an id.
     */
    private void submit() {
        if (TextUtils.isEmpty(typeId)) {
            ToastUtils2.showToast(this, "请选择问题类型");
            return;
        }

        String desc = descEdit.getText().toString();//描述
        Map<String, String> params = new HashMap<>();
        params.put("typeId", typeId);
        params.put("mobile", LoginUtils.getMobile(this));
        params.put("description", desc);
        params.put("tradeNo", tradeNo);
        sendRequest(ApiEndpoints.orderFeedbackReportUrl, params, "数据提交中");
    }

    private void fillInfo() {
        nameText.setText(parkName);
        spaceText.setText(space);
    }

    /**
     * Each type's id becomes the tag of its RadioButton. The buttons are added straight to the
     * flex layout rather than to a RadioGroup, so the listener unchecks the others by hand. At the
     * end the first button is checked, which sets typeId through the same listener.
     */
    private void showProblems(List<ProblemInfo> list) {
        if (null == list || list.size() == 0)
            return;

        LayoutInflater inflater = LayoutInflater.from(OrderFeedbackActivity.this);
        for (int i = 0, size = list.size(); i < size; i++) {
            View root = inflater.inflate(R.layout.order_feedback_problem_item, null);
            RadioButton radioButton = (RadioButton) root.findViewById(R.id.tv);
            radioButton.setText(list.get(i).name);
            radioButton.setTag(Integer.valueOf(list.get(i).id));
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (!isChecked) {
                        return;
                    }
                    typeId = compoundButton.getTag() == null ? "" : compoundButton.getTag().toString();
                    // Buttons with a missing or empty tag are always unchecked; the others are
                    // unchecked unless their tag equals the new typeId.
                    for (int k = 0; k < problemLayout.getChildCount(); k++) {
                        View view = problemLayout.getChildAt(k);
                        RadioButton rb = (RadioButton) view.findViewById(R.id.tv);
                        if (rb.getTag() != null && !TextUtils.isEmpty(rb.getTag().toString())) {
                            if (!typeId.equals(rb.getTag().toString())) {
                                rb.setChecked(false);
                            }
                        } else {
                            rb.setChecked(false);
                        }
                    }
                }
            });
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtils2.dp2px(this, 10.0F);
            params.rightMargin = DensityUtils2.dp2px(this, 10.0F);
            params.topMargin = DensityUtils2.dp2px(this, 8.0F);
            problemLayout.addView(radioButton, params);
        }

        if (problemLayout.getChildCount() > 0) {
            RadioButton rb0 = (RadioButton) problemLayout.getChildAt(0);
            rb0.setChecked(true);
        }
    }

    private void initData() {
        setTitle("问题上报");
        tradeNo = getIntent().getStringExtra("tradeNo");
        space = getIntent().getStringExtra("space");
        parkName = getIntent().getStringExtra("parkName");
        fillInfo();
        addPhotoItem();
        requestProblems();
    }

    /**
     * Only slots whose image carries a path tag, set in onPhotoReady, are uploaded. Each file is
     * given its base name with the extension replaced by .webp, e.g. /sd/a/IMG_1.jpg becomes
     * IMG_1.webp. The object key joins id, tradeNo and the info's compressName with underscores,
     * and the report id also becomes spaceId.
     */
    private void uploadPhotos(long id, String tradeNo) {
        ArrayList<UploadInfo> data = new ArrayList<>();
        for (int i = 0; i < photosLayout.getChildCount(); i++) {
            View imageView = photosLayout.getChildAt(i).findViewById(R.id.iv);
            LogUtils.log("tag===>" + imageView.getTag());
            if (imageView.getTag() != null) {
                String uploadFile = imageView.getTag().toString();
                String compressFileName = uploadFile.substring(uploadFile.lastIndexOf("/") + 1);
                if (compressFileName.contains("."))
                    compressFileName = compressFileName.substring(0, compressFileName.lastIndexOf("."));
                compressFileName += ".webp";
                LogUtils.log("compressFileName==>" + compressFileName);
                UploadInfo info = new UploadInfo(uploadFile, compressFileName, "");
                info.ossObjectKey = id + "_" + tradeNo + "_" + info.compressName;
                info.spaceId = String.valueOf(id);
                info.photoType = 3;
                data.add(info);
            }
        }
        // The list goes to UploadService as the files extra together with the start action, so the
        // upload runs in that service and not in this screen.
        Intent intent = new Intent(this, UploadService.class);
        intent.putExtra("files", data);
        intent.setAction("start");
        startService(intent);
    }

    /**
     * Both the close button and cancelling the dialog finish the activity.
     */
    private void showSuccessDialog() {
        DialogHelper.createMessageDialog(this, "提交成功", getString(R.string.order_feedback_dialog), "",
                null, "关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    private void initViews() {
        findViewById(R.id.tv_detail).setVisibility(View.GONE);
        findViewById(R.id.tv_plate).setVisibility(View.GONE);
        nameText = (TextView) findViewById(R.id.tv_name);
        spaceText = (TextView) findViewById(R.id.tv_space);
        descEdit = (EditText) findViewById(R.id.et_des);
        // Text passes through the invalid-character filter and the emoji filter and is limited to
        // 500 characters.
        InputFilter[] filters = new InputFilter[]{new InvalidCharFilter(), new EmojiFilter(), new InputFilter.LengthFilter(500)};
        descEdit.setFilters(filters);
        problemLayout = (FlexboxLayout) findViewById(R.id.layout_problem);
        photosLayout = (LinearLayout) findViewById(R.id.layout_photos);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    /**
     * Called with the chosen photo's path. The target slot is looked up by curTag, and nothing
     * happens if that slot no longer exists. Glide decodes the image asynchronously, so the next
     * empty slot is added and the path tag is set only after the bitmap arrives.
     */
    @Override
    protected void onPhotoReady(final int type, final String imgPath) {
        final View view = photosLayout.findViewWithTag(curTag);
        if (view != null) {
            final ImageView imageView = (ImageView) view.findViewById(R.id.iv);
            final View delView = (View) view.findViewById(R.id.iv_del);

            LogUtils.log("imgPath:" + imgPath);
            Glide.with(this)
                    .asBitmap()
                    .load(imgPath)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            LogUtils.log("onResourceReady bitmap====>" + resource);
                            if (resource != null) {
                                imageView.setImageBitmap(resource);
                                addPhotoItem();
                                imageView.setTag(imgPath);
                                delView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_finish:
                this.onBackPressed();
                break;
            // A click on the photo strip or the space area hides the delete icon of every slot.
            case R.id.layout_photos:
            case R.id.layout_space:
                int childCount = photosLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = photosLayout.getChildAt(i);
                    view.findViewById(R.id.iv_del).setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_feedback_layout);
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String url, int errorNo, String strMsg, String rawResult, Object... args) {
        super.onRequestError(url, errorNo, strMsg, rawResult, args);
        // Only a failed report shows a toast; a failed type fetch shows nothing.
        if (!ApiEndpoints.orderFeedbackAllTypesUrl.equals(url) && ApiEndpoints.orderFeedbackReportUrl.equals(url)) {
            ToastUtils2.showToast(this, AppHelper.firstNotEmpty(strMsg, rawResult, "数据提交失败"));
        }
    }

    @Override
    public void onRequestSuccess(String url, String responseString, Object... args) {
        super.onRequestSuccess(url, responseString, args);
        if (ApiEndpoints.orderFeedbackAllTypesUrl.equals(url)) {
            List<ProblemInfo> list = JsonUtils.parseList(responseString, ProblemInfo.class);
            showProblems(list);
        } else if (ApiEndpoints.orderFeedbackReportUrl.equals(url)) {
            // If the reply is not a number, id stays -1 and no photos are uploaded, but the
            // success dialog still shows.
            long id = -1;
            try {
                id = Long.valueOf(responseString);
            } catch (Exception e) {
            }
            if (id >= 0)
                uploadPhotos(id, tradeNo);

            showSuccessDialog();
        }
    }
}
