/*
 * Draws a keyboard loaded from an XML layout and turns key presses into callbacks. The delete key
 * calls onDeleteKey, the cancel key is ignored, and any other code goes to onCharInput as a
 * one-character string. Digit keys can be switched off as a group, and any key codes can be
 * disabled. Such keys give no input, and onDraw paints over them with a plain background and a
 * grey label. It also repaints the delete and cancel keys with their own selector background.
 */
package com.elbezo.shareparking.views.plateview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.elbezo.shareparking.R;

import java.util.List;

public class XKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

    /**
     * labelPaint draws action key labels; disabledPaint copies it and changes only the colour, to
     * grey.
     */
    private Paint labelPaint, disabledPaint;

    private Drawable keyBackground, actionBackground;

    public interface OnKeyboardListener {
        void onDeleteKey();

        void onCharInput(String value);

    }

    private OnKeyboardListener keyListener;

    /**
     * Codes whose input is swallowed and which are drawn greyed; null means none.
     */
    private int[] disabledKeyCodes;
    /**
     * When false, codes 48 to 57, the ASCII digits 0 to 9, are ignored and drawn greyed.
     */
    private boolean showNumberKeys = true;

    public XKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public XKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XKeyboardView, defStyleAttr, 0);
        actionBackground = ta.getDrawable(R.styleable.XKeyboardView_xkvActionBackground);
        ta.recycle();
        if (actionBackground == null) {
            actionBackground = getResources().getDrawable(R.drawable.keyboard_key_action_selector);
        }
        if (keyBackground == null) {
            keyBackground = getResources().getDrawable(R.mipmap.key_bg);
        }
        // Loads the default layout; setXmlLayoutResId can replace it later.
        setXmlLayoutResId(R.xml.plate_province);
        setEnabled(true);
        setPreviewEnabled(false);
        setOnKeyboardActionListener(this);
        labelPaint = new Paint();
        labelPaint.setColor(0xff000000);
        labelPaint.setAntiAlias(true);
        // 18 scaled pixels plus 0.5: with scaledDensity 2 the size is 36.5, kept as a float.
        labelPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        disabledPaint = new Paint();
        disabledPaint.set(labelPaint);
        disabledPaint.setColor(Color.parseColor("#c5c5c5"));
    }

    private boolean isKeyDisabled(int code) {
        if (disabledKeyCodes != null) {
            boolean flag = false;
            for (int i = 0; i < disabledKeyCodes.length; i++) {
                if (code == disabledKeyCodes[i]) {
                    flag = true;
                    break;
                }
            }
            return flag;
        }
        return false;
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // The digit and disabled checks run before the delete test, so a disabled delete code is
        // also swallowed.
        if (!showNumberKeys && primaryCode >= 48 && primaryCode <= 57) {
            return;
        }
        if (isKeyDisabled(primaryCode)) {// 针对键盘被禁用的按键，不接收其输入
            return;
        }
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (null != keyListener) {
                keyListener.onDeleteKey();
            }
        } else if (primaryCode != Keyboard.KEYCODE_CANCEL) {
            if (null != keyListener) {
                // The code is cast to a char, so a key with code 65 sends "A".
                keyListener.onCharInput(Character.toString((char) primaryCode));
            }
        }
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the default drawing, so the keys below are painted over what the superclass
        // drew.
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.codes[0] == Keyboard.KEYCODE_DELETE || key.codes[0] == Keyboard.KEYCODE_CANCEL) {
                // The key's current state, such as pressed, picks the matching image from the
                // selector.
                int[] drawableState = key.getCurrentDrawableState();
                actionBackground.setState(drawableState);
                String label = key.label == null ? null : key.label.toString();
                Rect bounds = actionBackground.getBounds();
                // One drawable serves every action key, so its bounds are reset only when this
                // key's size differs from the last one drawn.
                if (key.width != bounds.right || key.height != bounds.bottom) {
                    actionBackground.setBounds(0, 0, key.width, key.height);
                }
                canvas.save();
                // Moves to the key's top-left corner, plus padding, so drawing happens at 0,0 in
                // key coordinates; save and restore undo this for each key.
                canvas.translate(key.x + getPaddingLeft(), key.y + getPaddingTop());
                actionBackground.draw(canvas);
                if (label != null) {
                    // The baseline sits below the centre by half of textSize minus descent: a key
                    // 100 high, with textSize 40 and descent 10, gives y = 50 + 15 = 65.
                    canvas.drawText(label, key.width / 2, key.height / 2 + (labelPaint.getTextSize() - labelPaint.descent()) / 2, labelPaint);
                } else if (key.icon != null) {
                    // The icon is centred at its intrinsic size, and the shift is undone before
                    // restore.
                    final int drawableX = (key.width - key.icon.getIntrinsicWidth()) / 2;
                    final int drawableY = (key.height - key.icon.getIntrinsicHeight()) / 2;
                    canvas.translate(drawableX, drawableY);
                    key.icon.setBounds(0, 0, key.icon.getIntrinsicWidth(), key.icon.getIntrinsicHeight());
                    key.icon.draw(canvas);
                    canvas.translate(-drawableX, -drawableY);
                }
                canvas.restore();
            } else if ((!showNumberKeys && key.codes[0] >= 48 && key.codes[0] <= 57) || isKeyDisabled(key.codes[0])) {
                int[] drawableState = key.getCurrentDrawableState();
                keyBackground.setState(drawableState);
                String label = key.label == null ? null : key.label.toString();
                // Draw the background
                Rect bounds = keyBackground.getBounds();
                if (key.width != bounds.right || key.height != bounds.bottom) {
                    keyBackground.setBounds(0, 0, key.width, key.height);
                }
                canvas.save();
                canvas.translate(key.x + getPaddingLeft(), key.y + getPaddingTop());
                keyBackground.draw(canvas);
                if (label != null) {
                    canvas.drawText(label, key.width / 2, key.height / 2 + (disabledPaint.getTextSize() - disabledPaint.descent()) / 2, disabledPaint);
                }
                canvas.restore();
            }
        }
    }

    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {
        return super.onLongPress(popupKey);
    }

    /**
     * The array is kept as given, and the view redraws so the greyed look updates at once.
     */
    public void setKeyDisable(int[] disabledKeyCodes) {
        this.disabledKeyCodes = disabledKeyCodes;
        invalidate();
    }

    public void setOnKeyboardListener(OnKeyboardListener l) {
        keyListener = l;
    }

    public void setShowNumberKey(boolean isShow) {
        if (showNumberKeys == isShow) {
            return;
        }
        showNumberKeys = isShow;
        invalidate();
    }

    public void setXmlLayoutResId(int resId) {
        setKeyboard(new Keyboard(getContext(), resId));
        setVisibility(VISIBLE);
    }
}
