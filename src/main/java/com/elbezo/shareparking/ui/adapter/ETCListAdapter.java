/*
 * Binds ETC card records into rows that show a vehicle label, plate, card number, review state and
 * an enable switch, and forwards row actions to the hosting list screen. convert resets every view
 * on each bind. A tap on the switch is forwarded to ETCListActivity, but only when that activity
 * is the host. A long press marks the data item as selected, redraws the row and opens a popup
 * anchored on the card and plate views. When the popup is dismissed, the flag is cleared and the
 * row is redrawn, so the item's selected field carries the highlight across rebinds.
 */
package com.elbezo.shareparking.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.EtcInfo;
import com.elbezo.shareparking.ui.wallet.ETCAddMaterialActivity;
import com.elbezo.shareparking.ui.wallet.ETCEditActivity;
import com.elbezo.shareparking.ui.wallet.ETCListActivity;
import com.elbezo.shareparking.ui.wallet.EtcPopupWindow;
import com.elbezo.shareparking.utils.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * etc列表适配器
 */
public class ETCListAdapter extends BaseQuickAdapter<EtcInfo, BaseViewHolder> {
    /**
     * This context is passed in by the caller and is used for the host-type checks and for
     * starting screens. The popup itself is built from the library's mContext.
     */
    private Context context;

    public ETCListAdapter(Context context) {
        super(R.layout.etc_list_item);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final EtcInfo etcInfo) {
        TextView carNumberTv = helper.getView(R.id.tv_car_number);
        final TextView plateNoTv = helper.getView(R.id.tv_plate);
        TextView stateTv = helper.getView(R.id.tv_state);
        final TextView etcCardTv = helper.getView(R.id.tv_etc_card);
        ImageView cb = helper.getView(R.id.cb);
        TextView disabledTv = helper.getView(R.id.tv_system_disabled);

        // The number in the label is the adapter position, which also counts header rows. With no
        // headers, the first row is numbered 0.
        carNumberTv.setText("车辆" + helper.getAdapterPosition());
        plateNoTv.setText(etcInfo.plateNo);
        etcCardTv.setText(etcInfo.etcNum);
        stateTv.setText(getStateText(etcInfo.type));
        // The colour follows the states named in getStateText: pending verification (1) and
        // returned (8) are red, approved (4) is green, and any other type uses the primary colour.
        if (8 == etcInfo.type || 1 == etcInfo.type) {
            stateTv.setTextColor(MyApplication.getContext().getResources().getColor(R.color.red));
        } else if (4 == etcInfo.type) {
            stateTv.setTextColor(MyApplication.getContext().getResources().getColor(R.color.green));
        } else {
            stateTv.setTextColor(MyApplication.getContext().getResources().getColor(R.color.colorPrimary));
        }
        // Status 2 shows the switch as on and status 4 shows the disabled label. Any other status
        // shows the switch off and hides the label.
        cb.setImageResource(2 == etcInfo.status ? R.mipmap.ic_switch_blue_on : R.mipmap.ic_switch_blue_off);
        disabledTv.setVisibility(4 == etcInfo.status ? View.VISIBLE : View.GONE);

        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the host is not ETCListActivity, the tap does nothing.
                if (context instanceof ETCListActivity) {
                    ((ETCListActivity) context).showEnableDialog(etcInfo.status, etcInfo.etcNum);
                }
            }
        });

        final View layoutContent = helper.getView(R.id.layout_content);
        layoutContent.setSelected(etcInfo.selected);
        layoutContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // getData() excludes header rows, so the data index is the adapter position minus
                // the header count, while notifyItemChanged takes the raw adapter position.
                int position = helper.getAdapterPosition() - getHeaderLayoutCount();
                // The flag is set before the redraw, so the rebind calls setSelected(true) on
                // layoutContent.
                getData().get(position).selected = true;
                LogUtils.log("info===>" + getData().get(position).plateNo);
                notifyItemChanged(helper.getAdapterPosition());
                showActionPopup(position, etcInfo, etcCardTv, plateNoTv, carNumberTv.getText().toString());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * position is a data index, so onDismiss adds the header count back before redrawing. mContext
     * is cast to Activity, so the adapter must be hosted by an Activity.
     */
    private void showActionPopup(final int position, EtcInfo etcInfo, View etcCardTv, View plateNoTv, String etcName) {
        EtcPopupWindow etcPopupWindow = new EtcPopupWindow((Activity) mContext, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getData().get(position).selected = false;
                notifyItemChanged(position + getHeaderLayoutCount());
            }
        });
        etcPopupWindow.updateButtons(etcInfo);
        etcPopupWindow.setOnClickListener(new EtcPopupWindow.EtcActionListener() {
            @Override
            public void onUpload(EtcInfo etcInfo) {
                // Upload starts the materials screen without checking the host type, unlike delete
                // and edit.
                context.startActivity(ETCAddMaterialActivity.newIntent(context, etcInfo.plateNo, etcInfo.etcNum, etcInfo.userId));
            }

            @Override
            public void onDelete(EtcInfo etcInfo) {
                if (context instanceof ETCListActivity) {
                    ((ETCListActivity) context).showDeleteDialog(etcInfo.etcNum, etcInfo.mobile, etcName);
                }
            }

            @Override
            public void onEdit(EtcInfo etcInfo) {
                if (context instanceof ETCListActivity) {
                    context.startActivity(ETCEditActivity.newIntent(context, etcInfo));
                }
            }
        });
        etcPopupWindow.showAnchored(etcCardTv, plateNoTv);
    }

    /**
     * Any type other than 1, 2, 4 or 8 yields an empty label.
     */
    private String getStateText(int type) {
        String stateStr = "";
        if (1 == type) {
            stateStr = "待验证";
        } else if (2 == type) {
            stateStr = "待审核";
        } else if (4 == type) {
            stateStr = "已通过";
        } else if (8 == type) {
            stateStr = "已退回";
        }
        return stateStr;
    }
}
