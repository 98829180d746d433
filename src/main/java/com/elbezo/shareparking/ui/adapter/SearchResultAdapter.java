/*
 * Adapts ParkInfo search results for a standard Android list, showing each park's name, distance
 * and available spaces. It extends the base package's BaseListAdapter rather than the ListLayout
 * one. Row views are recycled through a ViewHolder kept in each view's tag.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseListAdapter;
import com.elbezo.shareparking.model.ParkInfo;
import com.elbezo.shareparking.utils.AppHelper;

public class SearchResultAdapter extends BaseListAdapter<ParkInfo>{

	public SearchResultAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a newly inflated row looks up its TextViews. Recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.park_search_result_item, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.spaceView = (TextView) convertView.findViewById(R.id.tv_space);
			viewHolder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ParkInfo item = getItem(position);
		viewHolder.nameView.setText(item.name);
		viewHolder.distanceView.setText(AppHelper.formatDistance(item.distance));
		// The space count is formatted into the search_park_space string resource and then parsed
		// as HTML, so the resource may contain markup.
		viewHolder.spaceView.setText(Html.fromHtml(context.getString(R.string.search_park_space, item.availableSpaces)));
		return convertView;
	}
	
	class ViewHolder{
		TextView nameView;
		TextView spaceView;
		TextView distanceView;
	}

}
