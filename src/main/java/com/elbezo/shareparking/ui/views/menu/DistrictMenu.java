/*
 * A menu that lists city districts and always starts with two fixed entries, ALL_CITY and NEARBY,
 * followed by any districts that were supplied. createView runs from the base constructor: it
 * inflates the list, routes clicks to this class and loads the two defaults with the first one
 * selected. setDistricts rebuilds both the list and the adapter. selectDistrict only builds a new
 * adapter over the current list to move the highlight. Clicks are forwarded to itemListener as
 * DistrictInfo with their position.
 */
package com.elbezo.shareparking.ui.views.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.DistrictInfo;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;
import com.elbezo.shareparking.views.ListLayout.ListLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市区域列表
 */
public class DistrictMenu extends BaseMenuView<DistrictInfo> implements ListLayout.OnItemClickListener{
	public static final int ALL_CITY = -1;
	
	public static final int NEARBY = -2;
	
	/**
	 * These fields have no initializers, so the values that createView assigns during the
	 * superclass constructor are kept.
	 */
	private ListLayout listView;
	
	private DistrictItemAdapter adapter;
	
	private List<DistrictInfo> districts;
	
	public DistrictMenu(Context context) {
		super(context);
	}
	
	private List<DistrictInfo> defaultDistricts(){
		List<DistrictInfo> districts = new ArrayList<DistrictInfo>();
		districts.add(new DistrictInfo(ALL_CITY, "全城"));
		districts.add(new DistrictInfo(NEARBY, "附近"));
		return districts;
	}
	
	private void loadDefaults(){
		districts = defaultDistricts();
		
		setDistricts(null,districts.get(0));
	}

	@Override
	public void onItemClick(View convertView, Object data, int position) {
		// Clicks are forwarded only when a listener is set and the row data is a DistrictInfo.
		if(itemListener != null && data instanceof DistrictInfo){
			itemListener.onItemClick((DistrictInfo)data, position);
		}
	}

	@Override
	public View createView() {
		View rootView = View.inflate(context, R.layout.park_menu_list_layout, null);
		
		listView = (ListLayout)rootView.findViewById(R.id.layout_list);
		listView.setOnItemClickListener(this);
		
		loadDefaults();
		
		return rootView;
	}
	
	public List<DistrictInfo> getDistricts(){
		return districts;
	}
	
	/**
	 * Returns the entries after the two defaults, or null if there are none. For example, five
	 * entries give indices 2 to 4, as a subList view backed by districts.
	 */
	public List<DistrictInfo> getNearbyDistricts(){
		int size = districts.size();
		if(districts.size() > 2){
			return districts.subList(2, size);
		}
		return null;
	}
	
	public void selectDistrict(DistrictInfo district){
		adapter = new DistrictItemAdapter(context, districts, district);
		listView.setAdapter(adapter);
	}
	
	public void setDistricts(List<DistrictInfo> districts,DistrictInfo currentDistrict){
		// Each call starts again from fresh defaults, so repeated calls never duplicate ALL_CITY
		// or NEARBY.
		this.districts = defaultDistricts();
		if(null != districts){
			this.districts.addAll(districts);
		}
		
		adapter = new DistrictItemAdapter(context, this.districts, currentDistrict);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onItemsChanged(List<DistrictInfo> items) {}
	
	class DistrictItemAdapter extends BaseListAdapter<DistrictInfo>{
		
		private DistrictInfo selectedDistrict;
		
		public DistrictItemAdapter(Context context, List<DistrictInfo> list, DistrictInfo selectedDistrict){
			super(context,list);
			this.selectedDistrict = selectedDistrict;
		}

		@Override
		public View getView(int position) {
			LayoutInflater inflater = LayoutInflater.from(context); 
			View convertView = inflater.inflate(R.layout.park_menu_district_list_item,null);	
			
			TextView nameText = (TextView)convertView.findViewById(R.id.tv_name);
			TextView valueText = (TextView)convertView.findViewById(R.id.tv_value);
			
			DistrictInfo district = (DistrictInfo)getItem(position);
			nameText.setText(district.shortName);
			valueText.setText(String.valueOf(district.parkCount));
			
			// Rows are matched to the selection by id, so any DistrictInfo with the same id is
			// highlighted.
			if(selectedDistrict != null && selectedDistrict.id == district.id){
				convertView.setBackgroundResource(R.color.list_pressed);
				convertView.setSelected(true);
			}else{
				convertView.setBackgroundResource(R.drawable.list_selector);
				convertView.setSelected(false);
			}
			
			// The park count is filled in above but is hidden on every row.
			valueText.setVisibility(View.GONE);
			
			return convertView;
		}
	}

}
