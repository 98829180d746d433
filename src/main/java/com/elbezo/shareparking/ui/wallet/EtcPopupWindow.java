/*
 * Shows a small menu of edit, upload and delete buttons for one EtcInfo entry in a PopupWindow and
 * passes taps on to an EtcActionListener. updateButtons should run before each show: it stores the
 * entry that the callbacks receive, picks which buttons are visible and measures the content view.
 * showAnchored then reads that measured size to choose the offsets. Each tap dismisses the popup
 * and then calls the listener if one is set. The OnDismissListener given to the constructor is
 * attached to the popup itself.
 */
package com.elbezo.shareparking.ui.wallet;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.EtcInfo;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ScreenUtils;

public class EtcPopupWindow implements View.OnClickListener{
    private Activity activity;
    private PopupWindow popupWindow;
    private View contentView;
    private TextView alterView, uploadView, deleteView;
    private EtcInfo etcInfo;
    private EtcActionListener listener;

    public EtcPopupWindow(Activity activity, PopupWindow.OnDismissListener onDismissListener) {
        this.activity = activity;
        // Inflated with a null root, so any layout params on the layout's root are ignored and the
        // popup's WRAP_CONTENT size governs.
        contentView = LayoutInflater.from(activity).inflate(R.layout.etc_list_popupwindow, null);
        alterView = (TextView) contentView.findViewById(R.id.tv_alter);
        // 删除
        deleteView = (TextView) contentView.findViewById(R.id.tv_del);
        // 提交
        uploadView = (TextView) contentView.findViewById(R.id.tv_upload);
        alterView.setOnClickListener(this::onClick);
        deleteView.setOnClickListener(this::onClick);
        uploadView.setOnClickListener(this::onClick);
        // Both dimensions wrap content, so the popup shrinks when updateButtons hides buttons.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable together with the transparent background and focus below lets a touch
        // outside the popup, or the back key, close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * Does nothing when the popup is not showing, so the click handlers can call it
     * unconditionally.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Status is checked before type. Status 4 or type 8 leaves only delete visible. Type 4 or 2
     * shows edit and delete. Any other entry shows all three buttons. For example, status 1 with
     * type 2 gives edit and delete.
     */
    public void updateButtons(EtcInfo etcInfo) {
        this.etcInfo = etcInfo;
        if (4 == etcInfo.status) {
            alterView.setVisibility(View.GONE);
            uploadView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
        } else if (8 == etcInfo.type) {
            alterView.setVisibility(View.GONE);
            uploadView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            if (4 == etcInfo.type || 2 == etcInfo.type) {
                alterView.setVisibility(View.VISIBLE);
                uploadView.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
            } else {
                alterView.setVisibility(View.VISIBLE);
                uploadView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);
            }
        }

        // Measures with unspecified size in both directions, so getMeasuredWidth and
        // getMeasuredHeight in showAnchored reflect only the buttons left visible.
        contentView.measure(0, 0);
    }


    /**
     * Returns this for chaining. Nothing is shown when the anchor's top edge is at or above screen
     * y 0.
     */
    public EtcPopupWindow showAnchored(View anchorView, View secondView) {
        if (popupWindow != null) {
            int loc_int[] = new int[2];
            anchorView.getLocationOnScreen(loc_int);
            if (secondView != null) {
                int loc_int2[] = new int[2];
                secondView.getLocationOnScreen(loc_int2);
            }
            if (loc_int[1]> 0) {

                // 屏幕高度
                int pHeight = ScreenUtils.getScreenSize(activity)[1];
                // 屏幕宽度
                int pWidth = ScreenUtils.getScreenSize(activity)[0];
                // The x offset is relative to the anchor's left edge. With a 1080 px screen, 20 dp
                // = 60 px and a content width of 300, it is 540 - 60 - 150 = 330.
                int xOffset = pWidth / 2
                        - DensityUtils2.dp2px(activity, 20)
                        - popupWindow.getContentView().getMeasuredWidth() / 2;
                int popupHeight = popupWindow.getContentView().getMeasuredHeight();
                LogUtils.log("info==>pHeight==>"+pHeight);
                LogUtils.log("info==>loc[1]==>"+loc_int[1]);
                LogUtils.log("info==>popupHeight==>"+popupHeight);
                int margin=DensityUtils2.dp2px(activity,20);
                // Drops below the anchor when the space left under the anchor's top exceeds the 20
                // dp margin. With a screen height of 1920, anchor y 1500 and popup height 300:
                // 1920 - 1500 - 300 = 120 > 60, so it shows below.
                if(pHeight-loc_int[1]-popupHeight>margin){
                    popupWindow.showAsDropDown(anchorView, xOffset, 0);
                }else if(secondView!=null&&(loc_int[1]>=pHeight||pHeight-loc_int[1]<=anchorView.getHeight())&&secondView!=null){
                    // not enough room below the anchor: show above the second view
                    popupWindow.showAsDropDown(secondView, xOffset, -1*popupHeight-secondView.getHeight());
                }else{
                    // otherwise show above the anchor view
                    popupWindow.showAsDropDown(anchorView, xOffset, -1*popupHeight-anchorView.getHeight());
                }
            }
        }
        return this;
    }

    /**
     * Shows at an absolute position inside parent, bypassing the anchor logic. It relies on
     * whatever updateButtons last measured.
     */
    public EtcPopupWindow showAt(View parent, int gravity, int x, int y) {
        if (popupWindow != null)
            popupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    @Override
    public void onClick(View v) {
        // etcInfo is the entry last passed to updateButtons, or null if that was never called.
        switch (v.getId()) {
            case R.id.tv_alter: {
                dismiss();
                if(listener!=null)
                    listener.onEdit(etcInfo);
                break;
            }
            case R.id.tv_del: {
                dismiss();
                if(listener!=null)
                    listener.onDelete(etcInfo);
                break;
            }
            case R.id.tv_upload: {
                dismiss();
                if(listener!=null)
                    listener.onUpload(etcInfo);
                break;
            }
        }
    }

    /**
     * Holds a single listener that each call replaces. Passing null stops all callbacks.
     */
    public void setOnClickListener(EtcActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the entry whose menu was tapped.
     */
    public static interface EtcActionListener {
        void onEdit(EtcInfo etcInfo);

        void onDelete(EtcInfo etcInfo);

        void onUpload(EtcInfo etcInfo);

    }
}
