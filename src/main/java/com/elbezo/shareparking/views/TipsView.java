/*
 * Full-screen tip overlay: a translucent dark RelativeLayout that hides itself when tapped, holds
 * tip images added as children, and cuts shaped holes through its tint. Callers set the hole
 * rectangles, color and shape through the setters, and each setter invalidates so onDraw repaints
 * the holes. Children are drawn after onDraw, so the images sit above the holes.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TipsView extends RelativeLayout {

    public enum ShapeType {
        OVAL(0), RECTANGLE(1);
        final int nativeInt;

        ShapeType(int ni) {
            nativeInt = ni;
        }
    }

    /**
     * Shape used for every hole; OVAL until a setter changes it.
     */
    private ShapeType hollowShape = ShapeType.OVAL;
    private int hollowColor;
    /**
     * Stored as passed, so changes to the caller's RectF objects show on the next draw; null or
     * empty draws no holes.
     */
    private RectF[] hollowRects;

    public TipsView(@NonNull Context context) {
        this(context, null);
    }

    public TipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupOverlay();
        // A tap that no child consumes hides the overlay; nothing in this class shows it again.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dismiss
                setVisibility(GONE);
            }
        });
    }

    private ImageView createChildView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(imageView, params);
        return imageView;
    }

    private void setupOverlay() {
        removeAllViews();
        setBackgroundColor(Color.parseColor("#99000000"));
        // A software layer gives onDraw its own offscreen buffer, so the DST_ATOP paint composites
        // against the tint rather than against what lies behind the overlay.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void addImageAt(int res, ImageView.ScaleType scaleType, float x, float y) {
        // Resource ids of 0 or below add nothing; x and y place the image in the overlay's own
        // coordinates.
        if (res > 0) {
            ImageView iView;
            iView = new ImageView(getContext());
            iView.setImageResource(res);
            iView.setScaleType(scaleType);
            iView.setX(x);
            iView.setY(y);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(iView, params);
        }
    }

    public void addImageWithGravity(int res, ImageView.ScaleType scaleType, int gravity) {
        if (res > 0) {
            ImageView iView;
            iView = new ImageView(getContext());
            iView.setImageResource(res);
            iView.setScaleType(scaleType);
            // Gravity is set on the overlay itself, not on this image, and applies to every child
            // the RelativeLayout places without rules.
            setGravity(gravity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(iView, params);
        }
    }

    public void addImagePadded(int res, ImageView.ScaleType scaleType, int gravity, int left, int top, int right, int bottom) {
        if (res > 0) {
            ImageView iView;
            iView = new ImageView(getContext());
            iView.setImageResource(res);
            iView.setScaleType(scaleType);
            // Padding offsets the image within its own bounds, while gravity again applies to the
            // whole overlay.
            iView.setPadding(left, top, right, bottom);
            setGravity(gravity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(iView, params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(hollowColor);
        // DST_ATOP gives each shape the paint's alpha, so a fully transparent hollowColor clears a
        // see-through hole in the tint.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        paint.setAntiAlias(true);
        if (hollowRects != null && hollowRects.length > 0) {
            for (int i = 0; i < hollowRects.length; i++) {
                if (hollowShape == ShapeType.RECTANGLE) {
                    canvas.drawRect(hollowRects[i], paint);
                } else {
                    canvas.drawOval(hollowRects[i], paint);
                }

            }

        }

    }

    /**
     * Keeps the current shape; a call with no rectangles passes an empty array and clears every
     * hole.
     */
    public void setHollowLocation(int color, RectF... rectFs) {
        hollowColor = color;
        hollowRects = rectFs;
        invalidate();
    }

    public void setHollowLocation(ShapeType shapeType, int color, RectF... rectFs) {
        hollowColor = color;
        hollowRects = rectFs;
        this.hollowShape = shapeType;
        invalidate();
    }

    public void setHollowShape(ShapeType type) {
        // Null throws here; an unchanged shape skips the redraw.
        if (type == null) throw new NullPointerException();
        if (hollowShape != type) {
            hollowShape = type;
            invalidate();
        }
    }
}
