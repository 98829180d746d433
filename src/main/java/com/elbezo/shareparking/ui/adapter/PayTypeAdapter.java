/*
 * Lists payment methods, each with an icon loaded by URL and a name. A row shows either a
 * promotional description or the default description line, depending on whether desc is empty.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.PayTypeInfo;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PayTypeAdapter extends BaseListAdapter<PayTypeInfo>{
	/**
	 * Shared image loader; icons are loaded straight from the URL in each item, without extra
	 * display options.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	public PayTypeAdapter(Context context, List<PayTypeInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(int position) {
		View convertView = getInflater().inflate(R.layout.pay_type_item, null);
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_des = (TextView) convertView.findViewById(R.id.tv_des);
		TextView tv_activity = (TextView) convertView.findViewById(R.id.tv_activity);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);

		PayTypeInfo paytype = getItems().get(position);
		imageLoader.displayImage(paytype.icon, iv);
		tv_name.setText(paytype.name);
		
		// A non-empty desc takes the default description's place: the activity view shows desc and
		// tv_des is hidden. With a null or empty desc, only tv_des shows, with the text its layout
		// gives it.
		if(!TextUtils.isEmpty(paytype.desc)){
			tv_activity.setText(paytype.desc);
			tv_des.setVisibility(View.GONE);
			tv_activity.setVisibility(View.VISIBLE);
		}else{
			tv_des.setVisibility(View.VISIBLE);
			tv_activity.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
}
