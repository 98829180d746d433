/*
 * Fills and shows a bottom-anchored dialog, as wide as the screen, that lists parking prices in
 * two tables: busy-time prices and idle-time prices. Each table has a day description, and an
 * overtime tip sits below. The constructor inflates the layout, wires the buttons and hides both
 * tables. setSpacePrices (or show, which passes half as false) then writes the overtime tip, the
 * day labels and the tables. Filling the content does not display the dialog; showDialog must be
 * called for that. Both the cancel and the confirm button only dismiss.
 */
package com.elbezo.shareparking.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.PriceInfo;
import com.elbezo.shareparking.model.SpacePricesInfo;
import com.elbezo.shareparking.ui.adapter.PriceTableAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.views.ListLayout.ListLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to display park price list
 */
public class ParkPriceDialog {
	private Context context;
	private Dialog dialog;
	private TextView busyDesc;
	private TextView freeDesc;
	private ListLayout freePriceList;
	private ListLayout busyPriceList;
	private View freeTitleLayout;
	private View busyTitleLayout;
	private View busyTableTitle;
	private View freeTableTitle;
	/**
	 * Holds whatever was last passed to setSpacePrices, including null or a value with no prices,
	 * even when the views were left unchanged.
	 */
	private SpacePricesInfo spacePrices;
	private TextView overtimeText;
	
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onCancelClick();
		}
	};
	
	View.OnClickListener sureClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onSureClick();
		}
	};
	
	public ParkPriceDialog(Context context){
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context); 
		View view = inflater.inflate(R.layout.park_price_dialog, null);
		
		bindViews(view);
		
		dialog = new Dialog(context,R.style.DialogTheme);
		dialog.setContentView(view);
		// The attributes are edited and then written back with setAttributes; changing lp alone
		// would not resize the window.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        lp.width = display.getWidth(); //设置Dialog的宽度为当前手机屏幕的宽度
        window.setAttributes(lp);
	}
	
	private void bindViews(View view){
		View cancel = view.findViewById(R.id.tv_cancel);
		// The cancel and confirm views are each optional in the layout; each one that exists only
		// dismisses the dialog.
		if(cancel != null){
			cancel.setOnClickListener(cancelClickListener);
		}
		
		View sure = view.findViewById(R.id.tv_sure);
		if(sure != null){
			sure.setOnClickListener(sureClickListener);
		}

		busyPriceList = (ListLayout)view.findViewById(R.id.layout_busy_prices);
		freePriceList = (ListLayout)view.findViewById(R.id.layout_free_prices);
		
		busyTitleLayout = view.findViewById(R.id.layout_busy_title);
		freeTitleLayout = view.findViewById(R.id.layout_free_title);
		
		busyDesc = (TextView)view.findViewById(R.id.tv_busy_des);
		freeDesc = (TextView)view.findViewById(R.id.tv_free_des);
		
		busyTableTitle = view.findViewById(R.id.layout_busy_table_title);
		freeTableTitle = view.findViewById(R.id.layout_free_table_title);
		
		// Each section's list, title row and table header stay hidden until showPriceLists finds
		// at least one price of its type.
		busyPriceList.setVisibility(View.GONE);
		freePriceList.setVisibility(View.GONE);
		busyTitleLayout.setVisibility(View.GONE);
		freeTitleLayout.setVisibility(View.GONE);
		busyTableTitle.setVisibility(View.GONE);
		freeTableTitle.setVisibility(View.GONE);
		
		overtimeText = (TextView)view.findViewById(R.id.tv_overtime);
		// The initial tip is formatted from a base of 1.0; setSpacePrices replaces it with 1.0
		// plus the overdue cost.
		overtimeText.setText(Html.fromHtml(context.getResources().getString(R.string.overtime_tip, NumberUtils.formatPrice(1.0))));
	}
	
	/**
	 * Splits the prices by type into two lists and gives each non-empty list its own
	 * PriceTableAdapter; half is passed unchanged to both adapters.
	 */
	private void showPriceLists(List<PriceInfo> prices,boolean half){
		List<PriceInfo> busyPrices = new ArrayList<PriceInfo>();
		List<PriceInfo> freePrices = new ArrayList<PriceInfo>();
		
		// A null list is treated as empty, so both sections end up hidden.
		if(prices == null){
			prices = new ArrayList<PriceInfo>();
		}
		
		for(int i = 0; i < prices.size(); i++){
			PriceInfo priceInfo = prices.get(i);
			// type 1 is busy time pricing, type 0 is idle time pricing
			if(1 == priceInfo.type){
				busyPrices.add(priceInfo);
			}else if(0 == priceInfo.type){
				freePrices.add(priceInfo);
			}
		}
		if(busyPrices.size() > 0){
			PriceTableAdapter busyAdapter = new PriceTableAdapter(context, busyPrices, half);
			busyPriceList.setAdapter(busyAdapter);
			
			busyPriceList.setVisibility(View.VISIBLE);
			busyTitleLayout.setVisibility(View.VISIBLE);
			busyTableTitle.setVisibility(View.VISIBLE);
		}else{
			busyPriceList.setVisibility(View.GONE);
			busyTitleLayout.setVisibility(View.GONE);
			busyTableTitle.setVisibility(View.GONE);
		}
		
		if(freePrices.size() > 0){
			PriceTableAdapter freeAdapter = new PriceTableAdapter(context, freePrices, half);
			freePriceList.setAdapter(freeAdapter);
			
			freePriceList.setVisibility(View.VISIBLE);
			freeTitleLayout.setVisibility(View.VISIBLE);
			freeTableTitle.setVisibility(View.VISIBLE);
		}else{
			freePriceList.setVisibility(View.GONE);
			freeTitleLayout.setVisibility(View.GONE);
			freeTableTitle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A non-empty formatted text X from AppHelper is shown as "(X)"; an empty result clears the
	 * label so that no empty parentheses appear.
	 */
	private void showDays(List<Integer> busyDays,List<Integer> freeDays){
		String busy = AppHelper.formatBusyDays(busyDays,false);
		busyDesc.setText(TextUtils.isEmpty(busy) ? "" : "(" + busy + ")");
		
		String free = AppHelper.formatIdleDays(freeDays,false);
		freeDesc.setText(TextUtils.isEmpty(free) ? "" : "(" + free + ")");
	}
	
	private void onCancelClick(){
		dismiss();
	}
	
	private void onSureClick(){
		dismiss();
	}
	
	public void dismiss(){
		if(dialog != null){
			dialog.dismiss();
		}
	}

	public SpacePricesInfo getSpacePrices() {
		return spacePrices;
	}

	public Dialog getDialog() {
		return dialog;
	}
	
	/**
	 * Only fills the content, with the non-half price mode; call showDialog to put the dialog on
	 * screen.
	 */
	public void show(SpacePricesInfo spacePrices,double overdueCost){
		setSpacePrices(spacePrices, overdueCost,false);
	}

	public void setSpacePrices(SpacePricesInfo spacePrices,double overdueCost,boolean half) {
		this.spacePrices = spacePrices;
		// When spacePrices is null or has no prices, the views keep their previous content, while
		// the field above is still overwritten.
		if(spacePrices != null && spacePrices.prices != null && spacePrices.prices.size() > 0){			
			// For example, an overdueCost of 0.5 formats 1.5 into the tip.
			overtimeText.setText(Html.fromHtml(context.getResources().getString(R.string.overtime_tip, NumberUtils.formatPrice(1.0 + overdueCost))));
			showDays(spacePrices.busyDays,spacePrices.freeDays);
			showPriceLists(spacePrices.prices,half);
		}
	}
	
	public void showDialog(){
		if(dialog != null){
			dialog.show();
		}
	}
}
