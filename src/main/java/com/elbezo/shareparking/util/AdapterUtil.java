/*
 * Builds spinner ArrayAdapters from a string-array resource. The closed view uses either the app's
 * dialog_recharge_follow_list_item_1 layout or a layout the caller gives, while both overloads use
 * the platform simple_spinner_dropdown_item for drop-down rows.
 */
package com.elbezo.shareparking.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.elbezo.shareparking.R;

public final class AdapterUtil {
    public static ArrayAdapter<CharSequence> createMySpinnerAdtater(Context ctx, int resourceid) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ctx, resourceid, R.layout.dialog_recharge_follow_list_item_1);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static ArrayAdapter<CharSequence> createMySpinnerAdtater(Context ctx, int resourceid, int viewresourceid) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ctx, resourceid, viewresourceid);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
