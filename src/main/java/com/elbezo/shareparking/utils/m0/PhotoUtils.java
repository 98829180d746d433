/*
 * Builds and launches system intents to pick a gallery image, capture a photo into a given file,
 * or crop an image to a square JPEG, from either an Activity or a support Fragment. Results come
 * back to the caller's onActivityResult under the given request code. The album and camera
 * builders return null after showing a toast when an intent cannot be made or used, and their
 * launchers then do nothing. From Android N on, files handed to other apps as input are wrapped
 * with the app's FileProvider authority and read access is granted. getPathFromUri turns a
 * returned URI back into a file path.
 */
package com.elbezo.shareparking.utils.m0;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.widget.Toast;

import com.elbezo.shareparking.R;

import java.io.File;
import java.util.List;

public class PhotoUtils {

    // 判断是否有摄像头
    public static boolean hasCamera(Context context) {
        // This checks only for camera hardware; createCameraIntent checks separately whether any
        // app can handle a capture.
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    private static Intent createAlbumIntent(Context context) {
        try {
            // ACTION_PICK over the external images store, limited to image MIME types.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            return intent;
        } catch (Exception e) {
            Toast toast = Toast.makeText(context, R.string.cube_photo_can_not_open_album, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return null;
        }
    }

    // 拍照
    private static Intent createCameraIntent(Context context, File cameraOutputFile) {
        if (!hasCamera(context)) {
            Toast.makeText(context, R.string.cube_photo_no_camera, Toast.LENGTH_LONG).show();
            return null;
        }
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A device can have camera hardware and still have no activity for the capture action.
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
        // which is what startActivity requires.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intentFromCapture, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfoList == null || resInfoList.size() == 0) {
            Toast.makeText(context, R.string.cube_photo_can_not_use_camera, Toast.LENGTH_LONG).show();
            return null;
        }
        Uri cameraOutputUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraOutputUri = FileProvider.getUriForFile(context,"com.elbezo.shareparking.provider", cameraOutputFile);
        } else {
            cameraOutputUri = Uri.fromFile(cameraOutputFile);
        }
        // EXTRA_OUTPUT makes the camera write the full image to this location instead of returning
        // only a small bitmap in the result.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
        return intentFromCapture;
    }

    // 裁切
    private static Intent createCropIntent(Context context, File cropInputFile, File cropOutputFile, int cropImageWidth) {
        // cropOutputFile must have a parent directory; it is created here if it is missing.
        if (!cropOutputFile.getParentFile().exists()) {
            cropOutputFile.getParentFile().mkdirs();
        }
        Intent intentFromCrop = new Intent("com.android.camera.action.CROP");

        Uri cropInputUri;
        Uri cropOutputUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentFromCrop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropInputUri = FileProvider.getUriForFile(context,"com.elbezo.shareparking.provider", cropInputFile);
            cropOutputUri = Uri.fromFile(cropOutputFile);
        } else {
            cropInputUri = Uri.fromFile(cropInputFile);
            cropOutputUri = Uri.fromFile(cropOutputFile);
        }

        intentFromCrop.setDataAndType(cropInputUri, "image/*");
        intentFromCrop.putExtra("crop", "true");
        intentFromCrop.putExtra("aspectX", 1);
        intentFromCrop.putExtra("aspectY", 1);
        // The output is always square, because height copies width to match the 1:1 aspect. For
        // example, a width of 0 or less gives 600×600, and 300 gives 300×300.
        int widthSpecified = cropImageWidth > 0 ? cropImageWidth : 600;
        int heightSpecified = cropImageWidth > 0 ? cropImageWidth : 600;
        intentFromCrop.putExtra("outputX", widthSpecified);
        intentFromCrop.putExtra("outputY", heightSpecified);
        intentFromCrop.putExtra("scale", true);
        intentFromCrop.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        // CompressFormat.JPEG.toString() yields "JPEG", the format name passed to the crop app.
        intentFromCrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intentFromCrop.putExtra("noFaceDetection", true);

        return intentFromCrop;
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = createAlbumIntent(activity);
        if (intent == null) return;
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = createAlbumIntent(fragment.getContext());
        if (intent == null) return;
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void takePhoto(Activity activity, File cameraOutputFile, int requestCode) {
        Intent intent = createCameraIntent(activity, cameraOutputFile);
        if (intent == null) return;
        activity.startActivityForResult(intent, requestCode);
    }

    public static void takePhoto(Fragment fragment, File cameraOutputFile, int requestCode) {
        Intent intent = createCameraIntent(fragment.getContext(), cameraOutputFile);
        if (intent == null) return;
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void cropImage(Activity activity, File cropInputFile, File cropOutputFile, int cropImageWidth, int requestCode) {
        // createCropIntent never returns null, so unlike the album and camera launchers no null
        // check is made here.
        activity.startActivityForResult(createCropIntent(activity, cropInputFile, cropOutputFile, cropImageWidth), requestCode);
    }

    public static void cropImage(Fragment fragment, File cropInputFile, File cropOutputFile, int cropImageWidth, int requestCode) {
        fragment.startActivityForResult(createCropIntent(fragment.getContext(), cropInputFile, cropOutputFile, cropImageWidth), requestCode);
    }

    @SuppressLint("NewApi")
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        if (uri.toString().startsWith("file://")) {
            return uri.getPath();
        }

        Cursor cursor = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA };

            // Only on KitKat, a document URI is resolved by taking the part of its document id
            // after ":" (for example "image:42" gives "42") and looking that up by _ID in the
            // external images store. Every other URI is queried directly for the DATA column.
            if(Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                String wholeID = DocumentsContract.getDocumentId(uri);
                String id = wholeID.split(":")[1];
                String sel = MediaStore.Images.Media._ID + "=?";
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, sel, new String[]{ id }, null);
            } else {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
            }

            if (cursor != null) {
                // getColumnIndexOrThrow throws when the provider has no DATA column; the catch
                // below turns that into a null result.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            }
        }
        catch (Exception e) {
            // Any failure is logged and falls through to null. The finally block closes the cursor
            // on every path, including the early return with a value.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
