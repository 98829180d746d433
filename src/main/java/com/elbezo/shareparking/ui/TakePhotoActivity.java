/*
 * Collects up to maxPhotos photos for one document category chosen by the photoType extra. The
 * category also picks the sample images in the ViewPager, with dots, at the top. Photo slots live
 * in photoContainer, and each slot's view carries a "tagN" tag. Tapping a slot stores that tag in
 * currentTag and opens the base class chooser; onPhotoReady then finds the slot by tag, shows the
 * image, keeps its path under R.id.tag_glide and appends another slot. Long press reveals a delete
 * button, and the save menu turns every slot holding a path into an UploadInfo returned as "data"
 * with RESULT_OK.
 */
package com.elbezo.shareparking.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseTakePhotoActivity;
import com.elbezo.shareparking.ui.adapter.ViewPagerAdapter;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.Upload.UploadInfo;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.DotView;
import com.elbezo.shareparking.views.GridRadioGroup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照activity
 */
public class TakePhotoActivity extends BaseTakePhotoActivity implements View.OnClickListener {
    private GridRadioGroup photoContainer;
    /**
     * Stays 1 when photoType matches none of the known branches.
     */
    private int maxPhotos = 1;
    private DotView dotView;
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private int photoType;
    private int[] imageResIds;
    /**
     * Tag of the slot the pending photo belongs to; it is set before the chooser opens and read in
     * onPhotoReady.
     */
    private String currentTag = "";
    private String photoTypeKey;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<UploadInfo> uploadList;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (dotView != null) {
                dotView.setSelected(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The list is put as a Serializable extra and read back in initPhotoType; null is allowed.
     */
    public static Intent createIntent(Context context, int photoType, ArrayList<UploadInfo> uploadList) {
        Intent intent = new Intent(context, TakePhotoActivity.class);

        intent.putExtra("photoType", photoType);
        intent.putExtra("uploadList", uploadList);
        return intent;
    }

    private void addPhotoItem() {
        // Once the cap is reached, no extra empty slot is added; for example, with maxPhotos 2 and
        // two filled slots, none is appended.
        if (photoContainer.getChildCount() >= maxPhotos) {
            return;
        }

        View item = inflater.inflate(R.layout.take_photo_item, null);
        int maxTag = 0;

        if (photoContainer.getChildCount() > 0) {  //如果已有item
            View lastItem = photoContainer.getChildAt(photoContainer.getChildCount() - 1);
            String tagStr = lastItem.getTag().toString();
            // The new tag is one more than the last slot's number, so with tag0 and tag1 present
            // the next slot is tag2. If tag0 is later removed, the next slot is still tag2, which
            // keeps tags distinct among the remaining slots.
            maxTag = Integer.valueOf(tagStr.replace("tag", "")) + 1;
        }

        item.setTag("tag" + maxTag);

        ImageView ivView = item.findViewById(R.id.iv);
        View delView = item.findViewById(R.id.iv_del);

        ivView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With delete showing, the tap removes the slot. It then makes sure an empty slot
                // remains: a fresh one if the container is empty, or one appended if the last slot
                // already holds an image.
                if (delView.getVisibility() == View.VISIBLE) { //删除按钮可见时，移除该项
                    photoContainer.removeView((View) v.getParent());

                    if (photoContainer.getChildCount() == 0) {
                        addPhotoItem();
                    } else {
                        ImageView lastImageView = photoContainer.getChildAt(photoContainer.getChildCount() - 1).findViewById(R.id.iv);
                        if (lastImageView != null && lastImageView.getDrawable() != null) {
                            addPhotoItem();
                        }
                    }
                } else {  //资源图片，点击拍照
                    // Without delete showing, any tap, including on a filled slot, retakes the
                    // photo for this slot.
                    currentTag = ((View) v.getParent()).getTag().toString();
                    LogUtils.log("curTag:" + currentTag);
                    showChooseDialog();
                }
            }
        });

        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the image's click path, which sees the delete button visible and removes
                // the slot.
                ivView.performClick();
            }
        });

        ivView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so no click follows; a slot without an
                // image never shows delete.
                if (ivView.getDrawable() != null) {
                    delView.setVisibility(View.VISIBLE);
                }

                return true;
            }
        });

        photoContainer.addView(item);
    }

    private void initViews() {
        viewPager = findViewById(R.id.slider_banner_pager);
        viewPager.setOnPageChangeListener(pageChangeListener);
        dotView = findViewById(R.id.dotview);

        photoContainer = findViewById(R.id.layout_photos);
        // Taps on the background areas hide every delete button (see onClick).
        findViewById(R.id.layout_space).setOnClickListener(this);
        findViewById(R.id.layout_photos).setOnClickListener(this);
    }

    private View buildImageView(int resId) {
        View view = inflater.inflate(R.layout.image_item, null);
        ImageView imageView = view.findViewById(R.id.iv);
        imageView.setImageResource(resId);
        return view;
    }

    private List<View> buildPageViews() {
        List<View> pageViews = new ArrayList<>();  //banner
        if (imageResIds != null) {
            for (int i = 0; i < imageResIds.length; i++) {
                View pageView = buildImageView(imageResIds[i]);
                pageViews.add(pageView);
            }
        }

        return pageViews;
    }

    /**
     * 设置banner
     */
    private void setupBanner() {
        pagerAdapter = new ViewPagerAdapter(buildPageViews());
        viewPager.setAdapter(pagerAdapter);

        // Dots appear only for two or more sample pages: four for the property type, none for the
        // single space image.
        if (buildPageViews() != null && buildPageViews().size() >= 2) {
            dotView.setVisibility(View.VISIBLE);
            dotView.setNum(imageResIds.length > 0 ? imageResIds.length : 0);
            dotView.setSelectedColor(getResources().getColor(R.color.colorPrimary));
        } else {
            dotView.setVisibility(View.GONE);
        }
    }

    /*
     * 初始化列表（用户已上传的）
     * */
    private void restoreUploadList() {
        // Each earlier upload gets its own slot, showing the local file and storing its path under
        // R.id.tag_glide so submitPhotos includes it again.
        if (uploadList != null && uploadList.size() > 0) {
            LogUtils.log("uploadList:" + uploadList.size());

            for (int i = 0; i < uploadList.size(); i++) {
                addPhotoItem();

                ImageView imageView = photoContainer.getChildAt(photoContainer.getChildCount() - 1).findViewById(R.id.iv);
                if (imageView != null) {
                    Glide.with(this).load(uploadList.get(i).fileLocalPath).into(imageView);
                    imageView.setTag(R.id.tag_glide, uploadList.get(i).fileLocalPath);
                }
            }
        }

        // Adds the trailing empty slot, which addPhotoItem skips when the restored uploads already
        // fill maxPhotos.
        addPhotoItem();
    }

    private void initPhotoType() {
        setTitle("");
        // A missing extra gives 0, which takes the space branch below with a single photo.
        photoType = getIntent().getIntExtra("photoType", 0);
        // Null when the caller passed no list; restoreUploadList accepts that.
        uploadList = (ArrayList<UploadInfo>) getIntent().getSerializableExtra("uploadList");
        inflater = LayoutInflater.from(this);

    /*
     * 照片类型
     * 0-车位照片 1-身份材料 2-产权材料 4-车辆行驶证 5-身份材料
     * */
        if (photoType == 1) { //身份材料
            photoTypeKey = "identifier";
            setTitle("身份材料");
            imageResIds = new int[]{R.mipmap.identifier0, R.mipmap.identifier1};
            maxPhotos = 2;
        } else if (photoType == 2) { //产权材料
            photoTypeKey = "property";
            setTitle("产权材料");
            imageResIds = new int[]{R.mipmap.property0, R.mipmap.property1, R.mipmap.property2, R.mipmap.property3};
            maxPhotos = 5;
        } else if (photoType == 0) { //车位照片
            photoTypeKey = "space";
            setTitle("车位照片");
            imageResIds = new int[]{R.mipmap.space0};
            maxPhotos = 1;
        } else if (photoType == 4) { //车辆行驶证
            photoTypeKey = "license";
            setTitle("车辆行驶证");
            imageResIds = new int[]{R.mipmap.license0, R.mipmap.license1};
            maxPhotos = 2;
        } else if (photoType == 5) { //身份材料
            photoTypeKey = "identifier";
            setTitle("身份材料");
            imageResIds = new int[]{R.mipmap.identifier0, R.mipmap.identifier1};
            maxPhotos = 2;
        }

        // The banner depends on imageResIds and the slots depend on maxPhotos, so both run only
        // after the branches above have set them.
        setupBanner();
        restoreUploadList();
    }

    private void submitPhotos() {
        ArrayList<UploadInfo> list = new ArrayList<>();

        LogUtils.log("count:" + photoContainer.getChildCount());
        for (int i = 0; i < photoContainer.getChildCount(); i++) {
            View item = photoContainer.getChildAt(i);
            ImageView imageView = item.findViewById(R.id.iv);

            // Only slots with a stored path count, so empty slots are skipped.
            if (imageView.getTag(R.id.tag_glide) != null) { //已存在的图片文件
                String imgPath = imageView.getTag(R.id.tag_glide).toString();
                // Keeps the file name without its directory or last extension: "/a/IMG_1.jpg"
                // becomes "IMG_1.webp", "a.b.jpg" becomes "a.b.webp", and a name without a dot
                // just gains ".webp".
                String docName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
                if (docName.contains(".")) { //去掉后缀
                    docName = docName.substring(0, docName.lastIndexOf("."));
                }
                String compressFileName = docName + ".webp";

                LogUtils.log("compressFileName==>" + compressFileName);
                UploadInfo uploadImgInfo = new UploadInfo(imgPath, compressFileName, photoTypeKey);
                list.add(uploadImgInfo);
            }
        }

        // With nothing to save, a toast is shown and the screen stays open without setting a
        // result.
        if (list.size() == 0) {
            ToastUtils2.showToast(this, "没有可保存的图片资料");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("data", list);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPhotoReady(int resultCode, String imgPath) { //拍照完成
        // If the slot was deleted while the chooser was open, no view matches the tag and the
        // photo is dropped.
        View item = photoContainer.findViewWithTag(currentTag);

        if (item != null) {
            ImageView imageView = item.findViewById(R.id.iv);
            LogUtils.log("imgPath:" + imgPath);

            final ImageView finalImageView = imageView;
            Glide.with(this).asBitmap().load(imgPath).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    LogUtils.log("onResourceReady bitmap====>" + resource);
                    if (resource != null) {
                        finalImageView.setImageBitmap(resource);
                        // The path is stored only after the bitmap loads, so a failed load leaves
                        // the slot empty and out of submitPhotos.
                        finalImageView.setTag(R.id.tag_glide, imgPath);   //设置地址
                        // Appends the next empty slot, subject to the maxPhotos cap.
                        addPhotoItem();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_space:
            case R.id.layout_photos:
                int childCount = photoContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View item = photoContainer.getChildAt(i);
                    item.findViewById(R.id.iv_del).setVisibility(View.GONE);
                }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Save collects and returns the photos; the super call still runs for every item.
        if (item.getItemId() == R.id.action_save) {
            submitPhotos();
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_save;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initPhotoType needs the views found in initViews, so it must run after them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_photo_layout);
        initViews();
        // 注意使用顺序，这里只能放到最后
        initPhotoType();
    }
}
