/*
 * Builds one row per bank card for a selectable list: each getView call inflates a fresh row,
 * fills in the bank name, loads the icon through the shared image loader and copies the model's
 * checked flag onto the radio button.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.model.BankModel;
import com.elbezo.shareparking.utils.ImageOptions;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BankCardAdapter extends BaseListAdapter {
	/**
	 * One image loader instance shared by the whole process, used to fetch each bank icon into its
	 * row.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public BankCardAdapter(Context context, List<BankModel> items) {
		super(context, items);
	}

	@Override
	public View getView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.wallet_bank_card_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		RadioButton cb = (RadioButton) view.findViewById(R.id.cb);
		BankModel model = (BankModel) getItem(position);
		tv.setText(model.name);
		// The icon path is relative, so it is appended to the base URL. The loader then shows it
		// with the default display options.
		imageLoader.displayImage(ApiEndpoints.elbezoUrl + model.iconUrl, iv, ImageOptions.defaultOptions);
		cb.setChecked(model.checked);
		return view;
	}

}
