/*
 * A bare View subclass that adds only a one-argument constructor and draws nothing of its own.
 */
package com.elbezo.shareparking.widget;

import android.content.Context;
import android.view.View;

public class GuideView extends View {
	
	public GuideView(Context context) {
		super(context);
	}
}
