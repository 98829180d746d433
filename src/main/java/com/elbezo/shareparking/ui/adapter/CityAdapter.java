/*
 * Lists cities with a radio mark and hands the tapped city back to CityListActivity. Binding shows
 * each MainCityInfo's short name and checked flag. A tap takes the item at the row's current
 * position, clears its isLoc flag and passes it to returnSelectedCity. Taps do nothing unless the
 * context is that activity.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.ui.CityListActivity;

public class CityAdapter extends BaseRecyclerAdapter<MainCityInfo> {
    public CityAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CityViewHolder cityHolder = (CityViewHolder) holder;
        MainCityInfo mainCityInfo = items.get(position);
        cityHolder.nameText.setText(mainCityInfo.shortName);
        // The radio state only mirrors isChecked; tapping a row does not set it here.
        cityHolder.radioButton.setChecked(mainCityInfo.isChecked);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(inflater.inflate(R.layout.city_list_item, parent, false));
    }

    class CityViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        RadioButton radioButton;

        public CityViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv);
            radioButton = (RadioButton) itemView.findViewById(R.id.rb);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof CityListActivity) {
                        CityListActivity activity = (CityListActivity) context;
                        MainCityInfo info = items.get(getAdapterPosition());
                        // isLoc is cleared on the list item itself, so the change stays in the
                        // adapter's data as well as in the object the activity receives.
                        info.isLoc = false;
                        activity.returnSelectedCity(info);
                    }
                }
            });
        }
    }
}
