/*
 * Shows a grid of parking-duration choices and tracks which one is selected. createView inflates
 * the layout and fills the grid, with the 0 ("全部") cell selected at first. Each cell carries its
 * hour value as its tag, and a click passes that value and its index to itemListener.
 * onItemSelected refreshes the grid: it marks only the matching cell as selected and recomputes
 * the "停至" end times from the current clock. createView must run first, because both paths use
 * grid.
 */
package com.elbezo.shareparking.ui.views.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.views.GridRadioGroup;

import java.util.Date;

public class DurationMenuView extends BaseMenuView<Integer> {
    /**
     * The array order sets both the cell order and the position reported on click. 25 is the
     * over-24-hour choice and 0 is the "全部" choice. updateSelection relies on the grid children
     * matching this array index by index.
     */
    private static final int[] DURATION_HOURS = new int[]{2, 4, 6, 12, 24, 25, 0};
    private GridRadioGroup grid;

    public DurationMenuView(Context c) {
        super(c);
    }

    private void addDurationItems(int selected) {
        for (int i = 0; i < DURATION_HOURS.length; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.park_menu_duration_item, null);
            view.setTag(DURATION_HOURS[i]);
            TextView durationView = (TextView) view.findViewById(R.id.tv_duration);
            TextView endTimeView = (TextView) view.findViewById(R.id.tv_end_time);
            if (DURATION_HOURS[i] > 24) {
                durationView.setText(">24小时");
                endTimeView.setVisibility(View.GONE);
                view.setSelected(false);
            } else if (DURATION_HOURS[i] == 0) {
                durationView.setText("全部");
                endTimeView.setVisibility(View.GONE);
                view.setSelected(true);
            } else {
                durationView.setText(DURATION_HOURS[i] + "小时");
                endTimeView.setVisibility(View.VISIBLE);
                // The end time is now plus the hours in milliseconds. For example, 4 gives
                // 4*60*60*1000 = 14,400,000 ms. Even 24 gives 86,400,000, which stays within int
                // range before it is added to the long timestamp.
                endTimeView.setText("(停至" + DateTimeUtils.formatTimeLabel(new Date().getTime() + DURATION_HOURS[i] * 60 * 60 * 1000, false, true) + ")");
                view.setSelected(false);
            }
            // This overrides the selected state set in the branches above, so only the cell equal
            // to selected ends up selected.
            if (selected == DURATION_HOURS[i]) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(DURATION_HOURS[position], position);
                }
            });
            grid.addView(view);
        }
    }

    private void updateSelection(int tag) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View view = grid.getChildAt(i);
            TextView endTimeView = (TextView) view.findViewById(R.id.tv_end_time);
            // The tag was set as the Integer hour value and is read back through its string form.
            int duration = Integer.valueOf(view.getTag().toString());
            // Only cells from 1 to 24 hours show an end time, so only those are refreshed.
            if (duration <= 24 && duration > 0) {
                endTimeView.setText("(停至" + DateTimeUtils.formatTimeLabel(new Date().getTime() + DURATION_HOURS[i] * 60 * 60 * 1000, false, true) + ")");
            }
            if (duration == tag) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.park_menu_duration_layout, null);
        grid = (GridRadioGroup) view.findViewById(R.id.layout_grid);
        addDurationItems(0);
        return view;
    }

    /**
     * Above 24 hours gives ">24小时", 0 gives the placeholder label, anything else "N小时".
     */
    public String formatDuration(int hours) {
        if (hours > 24) {
            return ">24小时";
        } else if (hours == 0) {
            return "停车时长";
        } else {
            return hours + "小时";
        }
    }

    @Override
    public void onItemSelected(Integer hours) {
        updateSelection(hours);
    }
}
