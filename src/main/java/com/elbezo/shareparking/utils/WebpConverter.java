/*
 * Reads the image bounds first, then decodes with a power-of-two inSampleSize to keep memory low.
 * If the longer side is still over MAX_SIDE, it scales the bitmap down exactly. It then compresses
 * it as WebP at QUALITY into the destination file. Each failure returns an empty string instead of
 * throwing, and once a bitmap is decoded it is recycled on every path.
 */
package com.elbezo.shareparking.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Re-encodes a photo as WebP before upload, scaled so that its longer side is at most
 * MAX_SIDE pixels.
 */
public class WebpConverter {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private WebpConverter() {
    }

    /**
     * @return the path of the WebP file, or an empty string when the source can't be read or
     * the result can't be written
     */
    public static String convertToWebp(String srcDirectory, String srcFileName, String dstDirectory, String dstFileName) {
        String srcPath = new File(srcDirectory, srcFileName).getAbsolutePath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds no pixels are allocated; only outWidth and outHeight are filled,
        // and they stay non-positive when the file is missing or not an image.
        BitmapFactory.decodeFile(srcPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved side would still reach MAX_SIDE, so the decoded
        // side is never below MAX_SIDE. A 4000-pixel side gives 2 (2000 pixels), because 4000/4 =
        // 1000 is below 1280.
        while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return "";
        }
        int decodedLongSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A 2000 by 1500 bitmap scales by 1280/2000 to 1280 by 960. Integer division truncates,
        // and max(1, …) keeps a very thin side from becoming 0.
        if (decodedLongSide > MAX_SIDE) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, bitmap.getWidth() * MAX_SIDE / decodedLongSide),
                    Math.max(1, bitmap.getHeight() * MAX_SIDE / decodedLongSide), true);
            // createScaledBitmap can return the same object, and recycling it then would destroy
            // the result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        File dst = new File(dstDirectory, dstFileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            if (!bitmap.compress(Bitmap.CompressFormat.WEBP, QUALITY, out)) {
                return "";
            }
            return dst.getAbsolutePath();
        } catch (IOException e) {
            // Only IOException is caught. The FileOutputStream constructor throws
            // FileNotFoundException, a subclass, when dstDirectory is missing or cannot be
            // written.
            LogUtils.log("webp convert failed: " + e);
            return "";
        } finally {
            // Runs after the return value is computed, so the bitmap is freed on success and
            // failure alike.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
