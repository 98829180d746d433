/*
 * Lists banks with a name, an icon and a radio mark, and returns the tapped bank to the screen
 * that opened the list. Binding reads each BankModel's name, icon path and checked flag. Tapping a
 * row puts the whole list, the tapped position and the tapped bank into a result Intent, sets
 * RESULT_OK and finishes the activity. The caller receives them through its activity-result
 * callback.
 */
package com.elbezo.shareparking.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.BankModel;
import com.elbezo.shareparking.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class BankAllListAdapter extends BaseRecyclerAdapter<BankModel> {

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public BankAllListAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BankViewHolder userHolder = (BankViewHolder) holder;
        BankModel bankModel = items.get(position);
        userHolder.nameText.setText(bankModel.name);
        // The icon path is appended to the base URL from ApiEndpoints, and the image loader
        // fetches it asynchronously with the shared icon display options.
        imageLoader.displayImage(ApiEndpoints.elbezoUrl + bankModel.iconUrl, userHolder.iconView, ImageOptions.iconOptions);
        // The radio mark only mirrors the model's checked flag; tapping a row does not change that
        // flag here.
        userHolder.checkBox.setChecked(bankModel.checked);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankViewHolder(inflater.inflate(R.layout.wallet_bank_card_item, parent, false));
    }

    class BankViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView iconView;
        RadioButton checkBox;

        public BankViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv);
            iconView = (ImageView) itemView.findViewById(R.id.iv);
            checkBox = (RadioButton) itemView.findViewById(R.id.cb);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        Intent intent = new Intent();
                        // This cast requires items to be an ArrayList at runtime, or it throws
                        // ClassCastException; the list is then stored as a Serializable extra.
                        intent.putExtra("data", ((ArrayList<BankModel>) items));
                        intent.putExtra("selectPosition", getAdapterPosition());
                        intent.putExtra("bank", (Serializable) items.get(getAdapterPosition()));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            });
        }
    }
}
