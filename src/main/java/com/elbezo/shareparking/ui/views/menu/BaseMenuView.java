/*
 * Base for menu views. The constructor immediately builds the subclass view through createView and
 * tags the root view with this menu, so the menu can be found from its view.
 */
package com.elbezo.shareparking.ui.views.menu;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class BaseMenuView<T> {
	protected Context context;
	
	protected ItemClickListener<T> itemListener;
	
	protected View rootView;

	public BaseMenuView(Context context){
		this.context = context;
		// createView runs from this constructor before any field initializers in the subclass, so
		// subclass fields set inside it must have no initializer.
		this.rootView = createView();
		this.rootView.setTag(this);
	}
	
	public View getView(){
		return rootView;
	}
	
	public abstract View createView();
	
	public void onItemsChanged(List<T> items){
		
	}
	
	public void onItemSelected(T item){}
	
	/**
	 * Click listener of item for menu
	 */
	public interface ItemClickListener<T>{
		public void onItemClick(T parkMenuInfo,int position);
	}
	
	public void setItemListener(ItemClickListener<T> itemListener){
		this.itemListener = itemListener;
	}	
}
