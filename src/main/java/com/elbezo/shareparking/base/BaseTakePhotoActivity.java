/*
 * Base activity that gets one photo from the camera or the gallery, optionally crops it,
 * compresses it, and hands the resulting path to onPhotoReady. onCreate builds the choice dialog
 * and showChooseDialog displays it. The chosen entry asks for the needed permissions; a grant
 * opens the camera or gallery, and a denial offers the settings dialog. onActivityResult then
 * checks the returned file, sends it through cropping when needCrop returns true, and finally
 * compresses it. photoFile and croppedFile carry the file between these steps, and photoFile's
 * path is kept across recreation.
 */
package com.elbezo.shareparking.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.elbezo.shareparking.AppConfig;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.m0.PhotoUtils;

import java.io.File;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public abstract class BaseTakePhotoActivity extends BaseActivity {
    /**
     * Request codes passed to the camera, gallery and crop activities and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CAPTURE = 333;//拍照请求码
    public static final int REQUEST_PICK = 444;//获取相册照片请求码
    public static final int REQUEST_CROP = 555;//裁剪图片请求码
    private File photoFile;

    private AlertDialog chooseDialog;

    /**
     * Permission request codes that onPermissionsGranted and onPermissionsDenied use to tell the
     * camera from the gallery.
     */
    public static final int PERMISSION_CAMERA = 111;
    public static final int PERMISSION_STORAGE = 222;
    protected File croppedFile;

    /**
     * The camera also needs storage, since the photo is written to a file under
     * AppConfig.PHOTO_DIR.
     */
    private String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Shows a progress dialog and compresses with Luban into PHOTO_DIR. If compression fails, the
     * uncompressed path is passed on instead, so onPhotoReady gets a path in both cases, along
     * with the request code the image came from.
     */
    private void compressImage(final int requestCode, final String filePath) {
        progressDialog = DialogHelper.showProgressDialog(BaseTakePhotoActivity.this, "图片压缩中");
        Luban.with(this)
                .load(filePath)
                .ignoreBy(100)
                .setTargetDir(AppConfig.PHOTO_DIR)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        dismissProgress();
                        onPhotoReady(requestCode, file.getPath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        onPhotoReady(requestCode, filePath);
                    }
                }).launch();
    }


    public void openCamera() {
        File dir = new File(AppConfig.PHOTO_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is named after the current millisecond timestamp, so each capture gets a new
        // file.
        photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
        PhotoUtils.takePhoto(this, photoFile, REQUEST_CAPTURE);
    }


    public void showPickDialog() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Entry 0 is the camera, and any other entry is the gallery.
                if (which == 0) {
                    //打开照相机，需要打开相机权限和外部存储空间权限
                    requestPermissionsWithRationale("拍照需要开启相机和存储空间权限", PERMISSION_CAMERA, cameraPermissions);
                } else {
                    //打开相册，需要外部存储权限
                    requestPermissionsWithRationale("打开相册需要开启存储空间权限", PERMISSION_STORAGE, storagePermissions);
                }
            }

        };
        chooseDialog = DialogHelper.createChoiceDialog(this, "请选择", new String[]{"拍照", "从相册选取"}, clickListener, null, null, false);
    }

    /**
     * onCreate must already have built chooseDialog.
     */
    public void showChooseDialog() {
        chooseDialog.show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (PERMISSION_CAMERA == requestCode) {
            showPermissionSettingsDialog("拍照功能", null);
        } else if (PERMISSION_STORAGE == requestCode) {
            showPermissionSettingsDialog("相册功能", null);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (PERMISSION_STORAGE == requestCode) {
            //打开相册
            PhotoUtils.pickImage(this, REQUEST_PICK);
        } else if (PERMISSION_CAMERA == requestCode) {
            openCamera();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the key written in onSaveInstanceState.
        if (savedInstanceState != null) {
            String savedPhotoPath = savedInstanceState.getString("photoFilePath");
            if (!TextUtils.isEmpty(savedPhotoPath)) {
                photoFile = new File(savedPhotoPath);
            }
        }
        showPickDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFilePath", photoFile.getPath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored without a message.
        if (RESULT_OK != resultCode) return;
        if (REQUEST_CAPTURE == requestCode) {
            // photoFile is set in openCamera, and its path is kept in the saved instance state
            // so it survives recreation while the camera is open.
            String photoPath = photoFile.getPath();
            // An empty or zero-length file means the camera wrote nothing, and the flow stops with
            // a toast.
            if (TextUtils.isEmpty(photoPath) || photoFile.length() <= 0) {
                ToastUtils2.showToast(BaseTakePhotoActivity.this, "获取拍照照片失败");
                return;
            }

            if (needCrop()) {
                // The crop target gets a nanosecond-based name in PHOTO_DIR, and any file already
                // there with that name is removed before the crop writes to it.
                croppedFile = new File(AppConfig.PHOTO_DIR + Long.toString(System.nanoTime()) + "_cropped.jpg");
                if (croppedFile.exists()) {
                    croppedFile.delete();
                }
                PhotoUtils.cropImage(this, photoFile, croppedFile, 0, REQUEST_CROP);
            } else {
                compressImage(requestCode, photoPath);
            }

        } else if (REQUEST_PICK == requestCode) {
            // A null intent from the gallery is treated as a failed pick.
            if (null == data) {
                ToastUtils2.showToast(BaseTakePhotoActivity.this, "获取相册照片失败");
                return;
            }
            Uri uri = data.getData();
            String picturePath = PhotoUtils.getPathFromUri(this, uri);
            // An empty path (none found for the address) is checked before a File is built from it,
            // and reported as a failed pick.
            File file = TextUtils.isEmpty(picturePath) ? null : new File(picturePath);
            if (TextUtils.isEmpty(picturePath) || !file.exists() || file.length() <= 0) {
                ToastUtils2.showToast(BaseTakePhotoActivity.this, "获取相册照片失败");
                return;
            }
            LogUtils.log("filesize===>" + file.length());

            if (needCrop()) {
                croppedFile = new File(AppConfig.PHOTO_DIR + Long.toString(System.nanoTime()) + "_cropped.jpg");
                if (croppedFile.exists()) {
                    croppedFile.delete();
                }
                PhotoUtils.cropImage(this, new File(picturePath), croppedFile, 0, REQUEST_CROP);
            } else {
                compressImage(requestCode, picturePath);
            }

        } else if (REQUEST_CROP == requestCode) {
            // The original capture is deleted before the crop result is checked, so it is gone
            // even when the crop failed.
            String cropPath = croppedFile.getPath();
            if (null != photoFile) {
                photoFile.delete();
            }
            if (TextUtils.isEmpty(cropPath) || !croppedFile.exists() || croppedFile.length() <= 0) {
                ToastUtils2.showToast(BaseTakePhotoActivity.this, "获取照片失败");
                return;
            }
            // The crop request code is passed on, so onPhotoReady sees REQUEST_CROP for cropped
            // images.
            compressImage(requestCode, cropPath);
        }
    }

    protected abstract void onPhotoReady(int requestCode, String photoPath);

    /**
     * Override to return true to send each captured or picked photo through the crop step.
     */
    protected boolean needCrop() {
        return false;
    }
}
