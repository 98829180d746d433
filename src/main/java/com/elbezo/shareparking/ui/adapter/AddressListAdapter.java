/*
 * Shows a list of postal addresses, one row per AddressInfo, and passes the user's gestures on the
 * rows back to the hosting screen. onBindViewHolder fills a recycled row from the item at its
 * position. The row's tap and long-press listeners are set once, when the holder is created. They
 * look the item up again when the event fires and hand it, with its position, to
 * AddressListActivity to select it or to confirm its deletion. Neither gesture does anything if
 * the adapter's context is a different screen.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.AddressInfo;
import com.elbezo.shareparking.ui.wallet.AddressListActivity;

public class AddressListAdapter extends BaseRecyclerAdapter<AddressInfo> {
    public AddressListAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddressViewHolder h = (AddressViewHolder) holder;
        AddressInfo addressInfo = items.get(position);
        // The default tag appears only when defaultValue is exactly 1; any other value hides it,
        // and GONE also removes the space it takes in the layout.
        h.defaultTag.setVisibility(1 == addressInfo.defaultValue ? View.VISIBLE : View.GONE);
        // Rows are numbered from 1, so the item at position 0 shows number 1.
        h.numberText.setText(context.getResources().getString(R.string.address_number, (position + 1)));
        h.nameText.setText(addressInfo.receiver);
        h.phoneText.setText(addressInfo.mobile);

        StringBuffer buffer = new StringBuffer();
        // The four address parts are joined with no separator between them.
        buffer.append(addressInfo.province).append(addressInfo.city).append(addressInfo.district).append(addressInfo.detailAddress);
        h.addressText.setText(buffer.toString());
        h.postText.setText(addressInfo.postcode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(inflater.inflate(R.layout.address_list_item, parent, false));
    }

    class AddressViewHolder extends RecyclerView.ViewHolder {

        TextView defaultTag;
        TextView numberText;
        TextView nameText;
        TextView phoneText;
        TextView addressText;
        TextView postText;

        public AddressViewHolder(View itemView) {
            super(itemView);
            defaultTag = (TextView) itemView.findViewById(R.id.tv_default);
            numberText = (TextView) itemView.findViewById(R.id.tv_number);

            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            phoneText = (TextView) itemView.findViewById(R.id.tv_phone);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
            postText = (TextView) itemView.findViewById(R.id.tv_post);

            // The position is read when the tap happens, not at bind time, so the row reports its
            // current place even after items have moved.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof AddressListActivity) {
                        ((AddressListActivity)context).returnSelected(items.get(getAdapterPosition()),getAdapterPosition());
                    }
                }
            });

            // Returning true consumes the long press, so no tap event follows it.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (context instanceof AddressListActivity) {
                        ((AddressListActivity)context).confirmDelete(items.get(getAdapterPosition()),getAdapterPosition());
                    }
                    return true;
                }
            });
        }
    }
}
