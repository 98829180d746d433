/*
 * A two-level picker: districts of the main city appear in a ListLayout, and the parks of the
 * chosen district appear in a RecyclerView. A tap on a park reports the district id, the park, its
 * position and a title to the ParkSelectListener. Construction calls reset, which shows only the
 * "全部车位" entries and requests the district list. ParkRequestCallback fills the lists when the
 * responses arrive. selectedDistrictId is shared by the district rows, the park-row tap handler
 * and the callback, which uses it to drop park responses for a district that is no longer
 * selected. The progress view shows while a request runs and hides on either result.
 */
package com.elbezo.shareparking.ui.views.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiCallback;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.api.UrlHelper;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.DistrictInfo;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.model.SimpleParkInfo;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;
import com.elbezo.shareparking.views.ListLayout.ListLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkMenuView implements ListLayout.OnItemClickListener {
	public static final int ALL_ID = -1;
	
	private Context context;
	private View rootView;
	private ListLayout districtList;
	private RecyclerView parkRecycler;
	private View progressView;
	/**
	 * Starts at ALL_ID, which means no specific district is selected.
	 */
	private long selectedDistrictId = ALL_ID;
	
	private ParkAdapter parkAdapter;
	private DistrictListAdapter districtAdapter;
	private ParkSelectListener selectListener;
	
	public ParkMenuView(Context context){
		this.context = context;
		rootView = createView();
		rootView.setTag(this);
	}
	
	/**
	 * Without main-city info no request is sent, so only the "全部车位" district entry stays visible.
	 */
	private void loadDistricts(){
		MainCityInfo mainCityInfo = MyApplication.getInstance().getMainCityInfo();
		
		if(null == mainCityInfo){
			return;
		}
		
		progressView.setVisibility(View.VISIBLE);
		Map<String,String> params = new HashMap<String,String>();
		params.put("cityId", mainCityInfo.id + "");
		UrlHelper.request(context, ApiEndpoints.districtListByCityUrl, params, new ParkRequestCallback());
	}
	
	private void loadParks(long districtId, SimpleParkInfo currentPark){
		//before get park list,show the ALL item first
		showAllParks();
		
		progressView.setVisibility(View.VISIBLE);
		Map<String,String> params = new HashMap<String,String>();
		params.put("districtId", districtId + "");
		// districtId and currentPark travel as extra callback arguments, and onSuccess reads them
		// back as callBack[0] and callBack[1].
		UrlHelper.request(context, ApiEndpoints.v3ParkFilterListUrl, params, new ParkRequestCallback(),districtId,currentPark);
	}
	
	/**
	 * Shows the placeholder entries first, so the lists are never empty while the district request
	 * runs.
	 */
	private void reset(){
		showDistricts(null);
		showParks(null, null);
		
		loadDistricts();
	}
	
	private void showDistricts(List<DistrictInfo> districts){
		if(null == districts){
			districts = new ArrayList<DistrictInfo>();
		}
		
		// Inserts the synthetic entry at index 0 of the list that was passed in, so that list is
		// changed in place.
		districts.add(0, new DistrictInfo(ALL_ID, "全部车位"));
		
		// The adapter is built with the current selectedDistrictId, so the highlight survives a
		// reload of the districts.
		districtAdapter = new DistrictListAdapter(context, districts, selectedDistrictId);
		districtList.setAdapter(districtAdapter);
	}
	
	private void showParks(List<SimpleParkInfo> parks,SimpleParkInfo currentPark){
		if(null == parks){
			parks = new ArrayList<SimpleParkInfo>();
		}
		// The same synthetic entry leads the park list; currentPark, possibly null, becomes the
		// highlighted park.
		parks.add(0, new SimpleParkInfo(String.valueOf(ALL_ID), "全部车位"));
		
		parkAdapter.setSelectedPark(currentPark);
		parkAdapter.replaceItems(parks);
		
		// The progress view is hidden even when no request was made.
		progressView.setVisibility(View.GONE);
	}
	
	private View createView(){
		View rootView = View.inflate(context, R.layout.park_menu_recycler_layout, null);
		
		districtList = (ListLayout)rootView.findViewById(R.id.layout_district);
		districtList.setShowDivider(false);
		parkRecycler = (RecyclerView)rootView.findViewById(R.id.layout_park);
		progressView = rootView.findViewById(R.id.layout_progress);
		
		parkRecycler.setLayoutManager(new LinearLayoutManager(context));
		
		parkAdapter = new ParkAdapter(context , null);
		parkRecycler.setAdapter(parkAdapter);
		
		districtList.setOnItemClickListener(this);
		
		// reset runs here, so the district request can start during construction.
		reset();

		return rootView;
	}
	
	/**
	 * ALL_ID has no park request; only the "全部车位" row is shown, with no park highlighted.
	 */
	private void selectDistrictAndLoad(long districtId, SimpleParkInfo currentPark){	
		if(districtId == ALL_ID){
			showParks(null, null);
		}else{
			loadParks(districtId, currentPark);
		}
	}
	
	private void showAllParks(){
		List<SimpleParkInfo> parks = new ArrayList<SimpleParkInfo>();
		parks.add(0, new SimpleParkInfo(String.valueOf(ALL_ID), "全部车位"));
		
		parkAdapter.replaceItems(parks);
	}
	
	@Override
	public void onItemClick(View convertView, Object data, int position) {
		// A DistrictListAdapter fixes its selected id at construction, so moving the highlight
		// means building a new adapter over the same items. selectedDistrictId is updated before
		// loading so that the response check in the callback matches.
		List<DistrictInfo> districts = districtAdapter.getItems();
		
		DistrictInfo district = (DistrictInfo)districtAdapter.getItem(position);
		
		districtAdapter = new DistrictListAdapter(context, districts, district.id);
		districtList.setAdapter(districtAdapter);
		selectedDistrictId = district.id;
		selectDistrictAndLoad(selectedDistrictId,null);
		
	}
	public List<SimpleParkInfo> getParks(){
		return parkAdapter.getItems();
	}
	
	public List<DistrictInfo> getDistricts(){
		return districtAdapter.getItems();
	}
	
	public View getView(){
		return rootView;
	}
	
	public void refresh(){
		reset();
	}
	
	/**
	 * Only ids above 0 are applied, so ALL_ID and 0 leave the current state unchanged.
	 */
	public void setSelectedDistrict(long districtId, SimpleParkInfo currentPark){
		if(districtId > 0){
			this.selectedDistrictId = districtId;
			
			List<DistrictInfo> districts = districtAdapter.getItems();
			
			districtAdapter = new DistrictListAdapter(context, districts, selectedDistrictId);
			districtList.setAdapter(districtAdapter);
			selectDistrictAndLoad(districtId, currentPark);
		}
	}
	
	public void setSelectListener(ParkSelectListener selectListener){
		this.selectListener = selectListener;
	}
	
	class DistrictListAdapter extends BaseListAdapter<DistrictInfo>{
		/**
		 * Set while rows are rendered, so it is null until the selected row has been drawn.
		 */
		private String selectedName;
		private long selectedId;
		public DistrictListAdapter(Context context, List<DistrictInfo> list, long selectedId) {
			super(context, list);
			this.selectedId = selectedId;
		}

		@Override
		public View getView(int position) {
			LayoutInflater inflater = LayoutInflater.from(context); 
			View convertView = inflater.inflate(R.layout.park_menu_park_list_item,null);	
			
			TextView nameText = (TextView)convertView.findViewById(R.id.tv_name);
			
			// Selection is by id, so the synthetic ALL_ID row is highlighted whenever no district
			// is chosen.
			DistrictInfo district = (DistrictInfo)items.get(position);
			nameText.setText(district.shortName);
			if(selectedId == district.id){
				convertView.setSelected(true);
				selectedName = district.shortName;
			}else{
				convertView.setSelected(false);
			}
			
			return convertView;
		}
		
		public String getSelectedName(){
			return selectedName;
		}
	}
	
	class ParkAdapter extends BaseRecyclerAdapter<SimpleParkInfo>{
		private SimpleParkInfo selectedPark;
		
		public ParkAdapter(Context context,SimpleParkInfo selectedPark) {
			super(context);
			this.selectedPark = selectedPark;
		}
		
		public void setSelectedPark(SimpleParkInfo park){
			this.selectedPark = park;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ParkViewHolder(inflater.inflate(R.layout.park_menu_park_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ParkViewHolder viewHolder = (ParkViewHolder)holder;
			
			SimpleParkInfo park = items.get(position);
			viewHolder.nameText.setText(park.name);

			// Park ids are strings, so they are compared with equals; a null selection leaves no
			// row selected.
			if(null != selectedPark && park.id.equals(selectedPark.id)){
				viewHolder.nameText.setSelected(true);
			}else{
				viewHolder.nameText.setSelected(false);
			}
		}
		
		class ParkViewHolder extends RecyclerView.ViewHolder{
			TextView nameText;
    		View arrowView;
    		
    		public ParkViewHolder(View itemView) {
				super(itemView);
				
				nameText = (TextView)itemView.findViewById(R.id.tv_name);
				arrowView = (View)itemView.findViewById(R.id.iv_arrow);
				
				itemView.setBackgroundResource(R.drawable.list_selector);
				
				arrowView.setVisibility(View.GONE);
				
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SimpleParkInfo park = (SimpleParkInfo)items.get(getAdapterPosition());
						
						String name;
						// For the all-parks row the title is "全部车位" when no district is chosen, or
						// else the selected district's short name. For example, with a district
						// named X selected the title is X. Other rows use the park's own name.
						if(String.valueOf(ALL_ID).equals(park.id)){
							if((-1L == selectedDistrictId)){
								name = "全部车位";
							}else{
								name = districtAdapter.getSelectedName();
							}
						}else{
							name = park.name;
						}
						selectListener.onSelect(selectedDistrictId,park,getAdapterPosition(),name);
					}
				});
    		}
		}
	}
	
	public interface ParkSelectListener{
		public void onSelect(long districtId,SimpleParkInfo selectedPark,int position,String title);
	}
	
	class ParkRequestCallback implements ApiCallback{
		@Override
		public void onSuccess(String url, String resBody, Object... callBack) {
			progressView.setVisibility(View.GONE);
			
			// Responses are told apart by their URL.
			if(ApiEndpoints.districtListByCityUrl.equals(url)){
				List<DistrictInfo> districts = JsonUtils.parseList(resBody, DistrictInfo.class);
				// An empty or unparsed district response leaves the current district list
				// unchanged.
				if(districts != null && districts.size() > 0){
					showDistricts(districts);
				}
			}else if(ApiEndpoints.v3ParkFilterListUrl.equals(url)){
				// The district id was passed as a boxed long; it is read back through its string
				// form.
				long districtId = Long.valueOf(callBack[0].toString());
				SimpleParkInfo currentPark = (SimpleParkInfo)callBack[1];
				// Drops stale responses. For example, if district 5 is requested and district 7 is
				// tapped before the response arrives, the response for 5 is ignored.
				if(selectedDistrictId != districtId){
					return;
				}
				List<SimpleParkInfo> parks = JsonUtils.parseList(resBody, SimpleParkInfo.class);
				// An empty park response leaves only the "全部车位" row that loadParks showed.
				if(parks != null && parks.size() > 0){
					showParks(parks,currentPark);
				}
			}
		}

		@Override
		public void onFailure(String url, int errorCode, String errorMsg,
				String info, Object... callBack) {
			// A failure only hides the progress view; both lists keep their current content.
			progressView.setVisibility(View.GONE);
		}
	};
}
