/*
 * Shows a row of single-character boxes, inputLength of them. Box 0 is an edit text that takes
 * typed input, and the others are text views split by thin divider views. selectedIndex is the
 * shared cursor. Typing, appendValue and setValue write characters at it and advance it, while
 * delete clears the nearest filled box at or left of it, and a touch moves it to the box under the
 * finger. After each change, notifyChanged reports the joined value, and once that value reaches
 * full length it hides the keyboard and may report completion. Code that writes box text itself
 * detaches the text watcher first, so its writes are not read back as typing.
 */
package com.elbezo.shareparking.views.plateview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.utils.LogUtils;

public class PlateView extends LinearLayout implements PlateInput {

    /**
     * Also stored as textViews[0], so the first box is the one that receives typed input.
     */
    private ImeDelBugFixedEditText editText;

    private TextView[] textViews;

    private ColorStateList textColor;
    private float textSize;
    private Drawable activeBackground;
    private int dividerColor;
    private int inputLength;
    private int margin;
    private static final int DEFAULT_LENGTH = 7;
    private static final int DEFAULT_TEXT_SIZE_SP = 16;
    private static final int DEFAULT_DIVIDER_COLOR = 0xffc5c5c5;
    private static final int DEFAULT_ACCENT_COLOR = 0xffff793f;

    /**
     * Character in each box, or null when empty; index i pairs with textViews[i].
     */
    private String[] values;
    // 用于标识当前按键位置
    private int selectedIndex = 0;
    // 用于标识焦点位置
    private int focusIndex = 0;
    /**
     * X of the latest down or move event, read on up or cancel to choose a box.
     */
    private float touchX;

    /**
     * Fires when a tap completes, after onTouchEvent has already set selectedIndex from the touch
     * position.
     */
    View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            updateFocus(selectedIndex);
        }
    };
    /**
     * 键盘事件
     */
    private ImeDelBugFixedEditText.OnDelKeyListener delKeyListener = new ImeDelBugFixedEditText.OnDelKeyListener() {

        @Override
        public void onDelKey() {
            // The start is clamped, so a cursor past the end, such as 7 after seven boxes are
            // filled, begins at box 6, and the loop then walks left to the first filled box. With
            // A and B filled and selectedIndex 2, box 2 is skipped, box 1 is cleared and
            // selectedIndex becomes 1. If every box is empty, nothing is cleared and selectedIndex
            // keeps its value.
            int start;
            // 将当前位置限制在有效范围内
            if (selectedIndex < 0) {
                start = 0;
            } else if (selectedIndex >= 0 && selectedIndex < inputLength) {
                start = selectedIndex;
            } else {
                start = inputLength - 1;
            }
            // 从光标点开始向左侧寻找有内容的分割块
            for (int i = start; i >= 0; i--) {
                // 判断是否有内容
                if (TextUtils.isEmpty(values[i])) {
                    // For box 0 this clears the edit text, and the watcher ignores empty text.
                    textViews[i].setText(null);
                    continue;
                }
                values[i] = null;
                textViews[i].setText(null);
                // The cleared box becomes the cursor, so the next character refills it.
                selectedIndex = i;
                updateFocus(selectedIndex);
                notifyChanged();
                break;
            }
            refreshBackground();
        }
    };

    public PlateView(Context context) {
        this(context, null);
    }

    public PlateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PlateView, defStyleAttr, 0);
        textColor = ta.getColorStateList(R.styleable.PlateView_pvTextColor);
        if (textColor == null) {
            textColor = ColorStateList.valueOf(getResources().getColor(android.R.color.primary_text_light));
        }
        // The default is 16 sp in pixels, rounded: scaledDensity 2 gives 32.5, cast to 32.
        textSize = ta.getDimensionPixelSize(R.styleable.PlateView_pvTextSize, (int) (context.getResources().getDisplayMetrics().scaledDensity * DEFAULT_TEXT_SIZE_SP + 0.5f));
        activeBackground = ta.getDrawable(R.styleable.PlateView_pvActiveBackground);
        if (activeBackground == null) {
            activeBackground = getResources().getDrawable(R.drawable.plate_active_bg);
        }
        dividerColor = ta.getColor(R.styleable.PlateView_pvDividerColor, DEFAULT_DIVIDER_COLOR);
        inputLength = ta.getInt(R.styleable.PlateView_pvInputLength, DEFAULT_LENGTH);
        ta.recycle();

        // The layout's own dividers are off; the 1 pixel views added in initViews draw them
        // instead.
        setShowDividers(0);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.plate_bg);
        margin = (int) (getResources().getDisplayMetrics().density * 10);
        initViews(context);
    }

    private void initViews(Context context) {
        // Fresh arrays discard earlier content, so a rebuild through setLength starts with every
        // box empty.
        values = new String[inputLength];
        textViews = new TextView[inputLength];
        selectedIndex = 0;
        focusIndex = 0;
        removeAllViews();
        // 第一个View设置为EditText
        editText = new ImeDelBugFixedEditText(context);
        // 设置过滤
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputLength)});
        // 设置事件
        editText.setDelKeyEventListener(delKeyListener);
        editText.setTextColor(textColor);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Maps text typed into the edit text onto the boxes.
        editText.addTextChangedListener(textWatcher);
        // 设置EditText无样式
        editText.setBackgroundColor(Color.TRANSPARENT);
        // 获取焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // 没有光标
        editText.setCursorVisible(false);
        editText.setSingleLine();
        editText.setPadding(0, 0, 0, 0);
        editText.setGravity(Gravity.CENTER);
        // Zero width with weight 1 gives each box an equal share, which the index arithmetic in
        // onTouchEvent relies on.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(margin, margin, margin, margin);
        addView(editText, lp);
        textViews[0] = editText;
        // 添加其他的View
        for (int i = 1; i < inputLength; i++) {
            // 分割View
            View line = new View(context);
            lp = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
            lp.bottomMargin = lp.topMargin = margin;
            line.setBackgroundColor(dividerColor);
            addView(line, lp);
            // TextView
            TextView textView = new TextView(context);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setGravity(Gravity.CENTER);
            lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(margin, margin, margin, margin);
            addView(textView, lp);
            textViews[i] = textView;
        }
        // 更新焦点行
        updateFocus(0);
        // 刷新背景
        refreshBackground();
        // 事件
        setOnClickListener(clickListener);
    }

    /**
     * 刷新背景色
     */
    private void refreshBackground() {
        // Only the box at selectedIndex is highlighted; when selectedIndex equals inputLength, as
        // after the last box is filled, no box is.
        for (int i = 0; i < textViews.length; i++) {
            if (textViews[i] != null) {
                if (i == selectedIndex) {
                    textViews[i].setBackgroundDrawable(activeBackground);
                } else {
                    // 删除背景图
                    textViews[i].setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * 通知内容变化
     */
    private void notifyChanged() {
        // getValue pads empty boxes with spaces and trims, so the listener can see inner spaces
        // and a shorter string.
        String code = getValue();
        if (plateListener != null) {
            plateListener.onValueChanged(code);
        }
        // Because of the trim, the length equals inputLength only when the first and last boxes
        // are filled; gaps between them still count.
        if (code.length() == inputLength) {
            // 隐藏输入法盘
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            editText.clearFocus();
            // 车牌号全部输入完成时回调
            if (null != plateListener && !code.contains(" ") && selectedIndex == inputLength) {
                plateListener.onComplete(code);
            }
        }
    }

    /**
     * 更新焦点行
     *
     * @param position 第几行
     */
    private void updateFocus(int position) {
        this.focusIndex = position;
        // The listener may ask to keep the keyboard hidden for a position; with no listener, the
        // edit text takes focus and shows the keyboard.
        boolean shouldHideKeyboard = plateListener != null ? plateListener.shouldHideKeyboard(position) : false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (shouldHideKeyboard) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDelete() {
        delKeyListener.onDelKey();
    }

    @Override
    public void appendValue(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        char[] codeArr = code.toCharArray();
        // Detached because setText on box 0, the edit text, would otherwise re-enter onTextChanged
        // and store the character a second time.
        editText.removeTextChangedListener(textWatcher);
        for (int index = 0; index < codeArr.length; index++) {
            LogUtils.info("appendValue-position==>" + selectedIndex);
            // Characters past the last box are dropped: with 7 boxes and selectedIndex 5, "XYZ"
            // fills boxes 5 and 6 and leaves selectedIndex at 7.
            if (selectedIndex < inputLength) {
                String value = String.valueOf(codeArr[index]);
                values[selectedIndex] = value;
                textViews[selectedIndex].setText(value);
                selectedIndex++;
            }
        }
        updateFocus(selectedIndex);
        // 回调接口
        notifyChanged();
        // 刷新背景
        refreshBackground();
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Returns the value only when every box is filled; a short value or an inner space from a gap
     * gives an empty string.
     */
    public String getFinishValue() {
        String value = getValue();
        if (value.length() < values.length || value.contains(" ")) {
            value = "";
        }
        return value;
    }

    public int getInputLength() {
        return inputLength;
    }

    @Override
    public String getValue() {
        // Empty boxes become spaces and the ends are trimmed: A, empty, C, then empty boxes give
        // "A C"; an empty first box vanishes, so only C gives "C".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (!TextUtils.isEmpty(values[i])) {
                stringBuilder.append(values[i]);
            } else {
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString().trim();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        if (savedState instanceof Bundle) {
            Bundle bundle = (Bundle) savedState;
            values = bundle.getStringArray("value");
            savedState = bundle.getParcelable("instanceState");
            editText.removeTextChangedListener(textWatcher);
            selectedIndex = 0;
            for (int i = 0; i < values.length && i < textViews.length; i++) {
                textViews[i].setText(values[i]);
                if (!TextUtils.isEmpty(values[i])) {
                    // selectedIndex ends one past the last filled box, so a saved A, empty, C
                    // gives 3.
                    selectedIndex = i + 1;
                }
            }
            editText.addTextChangedListener(textWatcher);
            updateFocus(selectedIndex);
            refreshBackground();
        }
        super.onRestoreInstanceState(savedState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // Only the box characters are saved; the cursor is rebuilt from them on restore.
        bundle.putStringArray("value", values);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.debug("event==>" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                LogUtils.debug("action--up");
                // No break: up requests focus and then runs the cancel branch, so both choose a
                // box.
                editText.requestFocus();
            case MotionEvent.ACTION_CANCEL:
                LogUtils.info("cancel----");
                // The index is touch x divided by the integer width per box: a 700 pixel view with
                // 7 boxes gives 100, so x 250 picks box 2.
                int currentIndex = (int) Math.floor(touchX / (getMeasuredWidth() / values.length));
                selectedIndex = currentIndex;
                updateFocus(selectedIndex);
                refreshBackground();
                break;
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                break;
            default:
                break;
        }
        // setOnClickListener made this layout clickable, so the superclass consumes the down
        // event, keeps getting this gesture and fires clickListener on up.
        return super.onTouchEvent(event);
    }

    public void setLength(int length) {
        inputLength = length;
        initViews(getContext());
    }

    /**
     * 输入结果回调接口
     */
    public interface OnPlateChangedListener {
        /**
         * Asked on each focus update whether to hide the keyboard for that box index.
         */
        boolean shouldHideKeyboard(int position);

        void onValueChanged(String value);

        void onComplete(String value);
    }

    private OnPlateChangedListener plateListener;

    public void setOnPlateChangedListener(OnPlateChangedListener plateListener) {
        this.plateListener = plateListener;
    }

    // 监听事件
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtils.debug("onTextChanged===>" + s);
            if (TextUtils.isEmpty(s)) {
                return;
            }
            String code = s.toString();
            if (TextUtils.isEmpty(code) && !editText.isFocused()) {
                if (null != textViews) {
                    for (int i = 0; i < textViews.length; i++) {
                        if (null != textViews[i]) {
                            textViews[i].setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
            }
            // A single character means the edit text holds only box 0's content, so it is stored
            // there and the cursor moves to 1; the edit text already shows it.
            if (code.length() == 1) {
                // 只有一个字符时，作为第一位的内容
                selectedIndex = 0;
                values[selectedIndex] = code;
                selectedIndex++;
                notifyChanged();
            } else if (code.length() > 1) {
                editText.removeTextChangedListener(this);
                // 将新增的字符依次分配到后续的View中
                String dropStr = code.substring(1);
                int releaseSlectedIndex = selectedIndex;
                // Copies the inserted range, from start to start plus count, into the boxes from
                // the cursor on: with A shown and selectedIndex 1, typing B gives "AB" with start
                // 1 and count 1, so box 1 gets B and selectedIndex becomes 2.
                for (int position = start; position < (start + count) && selectedIndex < values.length; position++) {
                    String value = code.substring(position, position + 1);
                    values[selectedIndex] = value;
                    textViews[selectedIndex].setText(values[selectedIndex]);
                    selectedIndex++;
                    notifyChanged();
                }
                // The edit text is set back to box 0's character, with the caret after it, so it
                // holds a single character again.
                editText.setText(values[0]);
                if (editText.getText().length() >= 1) {
                    editText.setSelection(1);
                }
                editText.addTextChangedListener(this);
            }
            // 更新焦点
            if (getValue().length() != inputLength) {
                // Skipped when the value is full, so focus that notifyChanged cleared is not
                // requested again.
                updateFocus(selectedIndex);
            }
            refreshBackground();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Writes from box 0 onward without clearing boxes past the end of code and ignores characters
     * beyond inputLength. It neither notifies the listener nor refreshes the highlight.
     */
    public void setValue(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        char[] codeArr = code.toCharArray();
        editText.removeTextChangedListener(textWatcher);
        // selectedIndex ends past the last filled box, e.g. "AB" leaves it at 2.
        selectedIndex = 0;
        for (int index = 0; index < codeArr.length; index++) {
            if (index < inputLength) {
                values[index] = String.valueOf(codeArr[index]);
                textViews[index].setText(values[index]);
                selectedIndex = index + 1;
            }
        }
        editText.addTextChangedListener(textWatcher);
        updateFocus(selectedIndex);
    }

}
