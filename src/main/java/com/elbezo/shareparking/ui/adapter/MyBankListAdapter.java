/*
 * Shows the user's bank cards in a RecyclerView, one row per BankCardInfo taken from the inherited
 * items list. onCreateViewHolder inflates the row, and BankCardHolder looks up its views once.
 * onBindViewHolder then fills in the icon, the bank name and a masked card number. A long press
 * asks for confirmation and passes the card id to MyBankCardActivity.deleteCard; this adapter does
 * not remove the row itself.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.model.BankCardInfo;
import com.elbezo.shareparking.ui.wallet.MyBankCardActivity;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyBankListAdapter extends BaseRecyclerAdapter<BankCardInfo>  {
    /**
     * One shared ImageLoader instance, reused for every row's icon.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    public MyBankListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankCardHolder(inflater.inflate(R.layout.wallet_my_bank_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BankCardHolder bankCardHolder = (BankCardHolder) holder;
        final BankCardInfo bankCardInfo = items.get(position);
        // The icon path is relative, so it is joined to ApiEndpoints.elbezoUrl; a null iconUrl
        // becomes the text "null" in the URL.
        imageLoader.displayImage(ApiEndpoints.elbezoUrl + bankCardInfo.iconUrl, bankCardHolder.icon, ImageOptions.iconOptions);
        bankCardHolder.name.setText(bankCardInfo.bankName);
        String cardNo = bankCardInfo.cardNo;
        // Mask everything between the first four and the last four digits
        if (!TextUtils.isEmpty(cardNo) && cardNo.length() >= 15) {
            String s = cardNo.substring(4, cardNo.length() - 4);
            // Example: "6222020200112233" (16 characters) gives s = "02020011", so the row shows
            // "6222 **** 2233"; replace swaps every occurrence of s in the number.
            String cardNoStr = cardNo.replace(s, " **** ");
            bankCardHolder.number.setText(cardNoStr);
        }
    }

    class BankCardHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView number;

        public BankCardHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            number = (TextView) itemView.findViewById(R.id.tv_number);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read when the press happens, not when the row is bound, so
                    // the row's current item is used even after insertions or removals.
                    final BankCardInfo model = items.get(getAdapterPosition());
                    if (model != null) {
                        DialogHelper.showTipDialog(context, false, "确定要删除银行卡？",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MyBankCardActivity) context).deleteCard(model.id);
                                    }
                                });
                    }
                    // Returning true consumes the long press, so no ordinary click is delivered as
                    // well.
                    return true;
                }
            });
        }
    }
}
