/*
 * Shows a bottom-anchored park picker, as wide as the screen, with park names on the first wheel
 * of the shared wheel layout and the other four wheels hidden. The wheel has no adapter until
 * setParks gets a non-empty list. setParks stores the caller's list and builds the adapter from an
 * array copy of it. Confirm maps the wheel's current index back into the stored list and passes
 * that park to the listener, and both buttons dismiss before calling it.
 */
package com.elbezo.shareparking.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.SimpleParkInfo;
import com.elbezo.shareparking.utils.ScreenUtils;
import com.elbezo.shareparking.views.wheel.AbstractWheelAdapter;
import com.elbezo.shareparking.views.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车场选择框
 *
 */
public class ParkWheelDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private WheelView wheelView;
    private ParkSelectListener listener;
    /**
     * Holds the list setParks was last given, the same object getParks returns. Confirm reads from
     * this list, while the wheel shows the array taken when initWheel last ran.
     */
    private List<SimpleParkInfo> parks = new ArrayList<SimpleParkInfo>();
    private static final int DEFAULT_COUNT = 5;

    /**
     * 停车场选择框
     *
     * @param context
     */
    public ParkWheelDialog(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_wheels, null);// 获取布局
        View choiceView = contentView.findViewById(R.id.tv_cancel);
        choiceView.setOnClickListener(this);

        choiceView = contentView.findViewById(R.id.tv_sure);
        choiceView.setOnClickListener(this);
        wheelView = (WheelView) contentView
                .findViewById(R.id.wv0);
        contentView.findViewById(R.id.wv1).setVisibility(View.GONE);
        contentView.findViewById(R.id.wv2).setVisibility(View.GONE);
        contentView.findViewById(R.id.wv3).setVisibility(View.GONE);
        contentView.findViewById(R.id.wv4).setVisibility(View.GONE);

        // 对话框
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(contentView);// 把布局添加到对话框
        Window window = dialog.getWindow();// 获取对窗口对象
        WindowManager.LayoutParams lp = window.getAttributes();// 获取窗口参数对象
        window.setGravity(Gravity.BOTTOM);// 设置显示位置
        int[] size = ScreenUtils.getScreenSize(context);
        // The width is the first element of ScreenUtils.getScreenSize, so the bottom sheet spans
        // the screen.
        lp.width = size[0];// 设置宽度
        window.setAttributes(lp);// 设置生效
        window.setWindowAnimations(R.style.dialog_bottom_animation);//底部动画

    }

    /**
     * An empty list returns early, so the wheel keeps any earlier adapter and position; otherwise
     * it gets an adapter over a fresh array and resets to the first park.
     */
    private void initWheel() {
        int count = parks.size();
        if (count <= 0) {
            return;
        }
        ParkWheelAdapter adapter = new ParkWheelAdapter(parks.toArray(new SimpleParkInfo[count]));
        wheelView.setAdapter(adapter);
        wheelView.setCurrentItem(0);
    }


    public void dismiss() {
        dialog.dismiss();
    }

    public List<SimpleParkInfo> getParks() {
        return parks;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * The list must not be null, since initWheel calls size on it. Later changes to it reach
     * confirm but not the wheel until setParks is called again.
     */
    public void setParks(List<SimpleParkInfo> parks) {
        this.parks = parks;
        initWheel();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.tv_sure:
                dismiss();
                if (listener != null) {
                    // The wheel index is used straight as a list index; an empty list, or one
                    // shrunk after setParks, confirms nothing.
                    int index = wheelView.getCurrentItem();
                    if (index >= 0 && index < parks.size()) {
                        SimpleParkInfo result = parks.get(index);
                        listener.onConfirm(result);
                    }
                }
                break;
        }
    }

    public void setOnDialogClickListener(ParkSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 选择停车场回调监听
     *
     */
    public interface ParkSelectListener {

        /**
         * 取消
         */
        public void onCancel();

        /**
         * 确定
         *
         * @param result
         */
        public void onConfirm(SimpleParkInfo result);

    }

    private class ParkWheelAdapter extends AbstractWheelAdapter<SimpleParkInfo> {
        public ParkWheelAdapter(SimpleParkInfo[] items) {
            super(items, items.length);
        }

        @Override
        public String getItem(int index) {
            // Shows each park's name; an out-of-range index gives null.
            if (index >= 0 && index < items.length) {
                return items[index].name;
            }
            return null;
        }
    }
}
