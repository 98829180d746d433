/*
 * Glide bitmap transformation that rounds the corners of loaded images. The radius is given in dp,
 * turned into pixels once at construction, and passed to Glide's roundedCorners helper on each
 * transform.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

    private static float radius;

    public RoundedCornersTransformation(Context context) {
        this(context, 4);
    }

    public RoundedCornersTransformation(Context context, int dp ) {
        // Uses the system display density, so the default 4 dp becomes 12 px at density 3.0.
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The radius is truncated to whole pixels, so 10.5 becomes 10, and Glide builds the output
        // from the given pool.
        return TransformationUtils.roundedCorners(pool,toTransform,(int)radius);
    }

    private static Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    public String getId() {
        // Rounds instead of truncating, so a 10.5 px radius gives the suffix 11 while transform
        // draws with 10.
        return RoundedCornersTransformation.class.getName() + Math.round(radius);
    }

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
	}
}
