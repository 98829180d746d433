/*
 * Binds each ParkInfo row of a car-park list onto the park_list_item layout through
 * BaseQuickAdapter's convert callback. convert first fills in the name, distance and address. It
 * then picks one price entry and shows it as a unit price, with the decimal part drawn smaller.
 * Finally it sets visibility from the park's service status, and enabled state from that status
 * plus the count of free spaces. Every view it touches is set on each call, so a recycled row
 * shows only the current item.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.ParkInfo;
import com.elbezo.shareparking.model.PriceInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ParkListAdapter extends BaseQuickAdapter<ParkInfo, BaseViewHolder> {

    /**
     * Stored by the constructor; convert itself reads only the holder and the item.
     */
    private Context context;

    public ParkListAdapter(Context context) {
        super(R.layout.park_list_item);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ParkInfo item) {
        TextView name = holder.getView(R.id.tv_name);
        TextView distance = holder.getView(R.id.tv_distance);
        TextView price = holder.getView(R.id.tv_price);
        TextView price_unit = holder.getView(R.id.tv_price_unit);
        TextView price_unit1 = holder.getView(R.id.tv_price_unit1);
        View layout_unit_price = holder.getView(R.id.layout_unit_price);
        TextView numbers = holder.getView(R.id.tv_numbers);
        TextView numbersTitle = holder.getView(R.id.tv_numbers_title);
        TextView address = holder.getView(R.id.tv_address);
        TextView notopen = holder.getView(R.id.tv_notopen);
        TextView symbol = holder.getView(R.id.tv_symbol);

        name.setText(TextUtils.isEmpty(item.name) ? "" : item.name);
        distance.setText(AppHelper.formatDistance(item.distance));
        address.setText(TextUtils.isEmpty(item.shortAddress) ? "" : item.shortAddress);
        String priceString;
        // Defaults of a 15-minute unit at price 0 apply when prices is null or has no entry with
        // isRest == 0. Otherwise the first such entry in list order wins, and the break ignores
        // any later ones.
        int unitMinutes = 15;
        int unitPrice = 0;
        if (item.prices != null) {
            int len = item.prices.size();
            for (int i = 0; i < len; i++) {
                PriceInfo p = item.prices.get(i);
                if (p.isRest == 0) {
                    unitMinutes = p.unitMinutes;
                    unitPrice = p.unitPrice;
                    break;
                }
            }
        }
        priceString = AppHelper.formatUnitPrice(unitMinutes, unitPrice, false, false);
        // Index of the first dot, or -1 when there is none; an index of 0 is also treated as
        // having no decimal part. For a string such as "3.50" the index is 1, so the span covers
        // ".50" and draws it at 20dp while "3" keeps the TextView's own size.
        int length = priceString.indexOf(".");
        if (length > 0) {
            SpannableString ss = new SpannableString(priceString);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);
            ss.setSpan(ass, length, priceString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            price.setText(ss);
        } else {
            price.setText(priceString);
        }

        // Uses the same unitMinutes as the price, so the 15-minute default also appears here when
        // no entry was chosen.
        price_unit.setText("每" + unitMinutes + "分钟");
        // Status 1 shows the price views and hides the not-open label; any other status value does
        // the reverse.
        if (1 == item.parkServiceStatus) {
            // The space count is only written for status 1; a closed park clears it below so a
            // recycled row does not keep the previous row's count text.
            numbers.setText(item.availableSpaces + "个");
            price.setVisibility(View.VISIBLE);
            price_unit.setVisibility(View.VISIBLE);
            layout_unit_price.setVisibility(View.VISIBLE);
            notopen.setVisibility(View.GONE);
        } else {
            numbers.setText("");
            price.setVisibility(View.GONE);
            price_unit.setVisibility(View.GONE);
            layout_unit_price.setVisibility(View.GONE);
            notopen.setVisibility(View.VISIBLE);
        }
        // Enabled needs both status 1 and at least one free space, so an open park with 0 spaces
        // keeps its price visible but disabled.
        if (1 == item.parkServiceStatus && item.availableSpaces > 0) {
            price.setEnabled(true);
            price_unit.setEnabled(true);
            numbersTitle.setEnabled(true);
            numbers.setEnabled(true);
            distance.setEnabled(true);
            name.setEnabled(true);
            address.setEnabled(true);
            price_unit1.setEnabled(true);
            symbol.setEnabled(true);
        } else {
            price.setEnabled(false);
            price_unit.setEnabled(false);
            numbersTitle.setEnabled(false);
            numbers.setEnabled(false);
            distance.setEnabled(false);
            name.setEnabled(false);
            address.setEnabled(false);
            price_unit1.setEnabled(false);
            symbol.setEnabled(false);
        }
    }

}
