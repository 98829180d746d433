/*
 * Shows the plate number of each PlateInfo item as one text row, inflating a new row on every
 * call.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.PlateInfo;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;

import java.util.List;

public class PlateLeftListAdapter extends BaseListAdapter {
	public PlateLeftListAdapter(Context context, List<? extends Object> items) {
		super(context, items);
	}

	@Override
	public View getView(int position) {
		// Each element is cast to PlateInfo, so the loosely typed list must hold only PlateInfo
		// objects.
		View view = LayoutInflater.from(context).inflate(R.layout.plate_left_list_item, null);
		((TextView)view.findViewById(R.id.tv)).setText(((PlateInfo)items.get(position)).plateNo);
		return view;
	}

}
