/*
 * Renders ListLayout rows of park menu entries. Each position inflates a new row with the entry's
 * name, and the row whose id equals the selected entry's id gets the pressed colour and the
 * selected state. All other rows get the normal list selector. The base adapter is raw, so items
 * are cast to ParkMenuInfo.
 */
package com.elbezo.shareparking.ui.views.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.ParkMenuInfo;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;

import java.util.List;

public class ParkMenuAdapter extends BaseListAdapter {
	private ParkMenuInfo selected;
	
	public ParkMenuAdapter(Context context,List<ParkMenuInfo> parkMenus,ParkMenuInfo selected) {
		super(context, parkMenus);
		this.selected = selected;
	}

	@Override
	public View getView(int position) {
		LayoutInflater inflater = LayoutInflater.from(context); 
		View rootView = inflater.inflate(R.layout.park_menu_list_item,null);	
		
		TextView nameText = (TextView)rootView.findViewById(R.id.tv_name);
		ParkMenuInfo parkMenu = (ParkMenuInfo)getItem(position);
		nameText.setText(parkMenu.name);
		
		// A null selection leaves every row unhighlighted.
		if(selected != null && parkMenu.id == selected.id){
			rootView.setBackgroundResource(R.color.list_pressed);
			rootView.setSelected(true);
		}else{
			rootView.setBackgroundResource(R.drawable.list_selector);
			rootView.setSelected(false);
		}
		
		return rootView;
	}

}
