/*
 * Edits the list of extra days on which a listing is not shared. Days confirmed in a
 * DateWheelDialog, limited to the start and end days from the intent, are appended to
 * ExcludeDayAdapter, and each row's clear button removes its own entry. On save, duplicates are
 * rejected. With id 0 the list is only returned to the caller, while a non-zero id first posts the
 * comma-joined days to the server and returns the list once the request succeeds.
 */
package com.elbezo.shareparking.ui.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.base.BaseListAdapter;
import com.elbezo.shareparking.model.ListingExcludes;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.wheel.BaseWheelDialog;
import com.elbezo.shareparking.views.wheel.DateWheelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExcludeListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Zero when the screen was opened through newIntent; onMenuItemClick uses this to skip the
     * server call.
     */
    private long id;
    private ListView listView;
    private DateWheelDialog addDialog;
    private ExcludeDayAdapter adapter;

    /**
     * For a listing that has no server id yet; the caller gets the edited list back without
     * anything being saved remotely.
     */
    public static Intent newIntent(Context context, String startDate, String endDate,
                                   ArrayList<ListingExcludes> dates) {
        return newIntentWithId(context, startDate, endDate, dates, 0);
    }

    public static Intent newIntentWithId(Context context, String startDate, String endDate,
                                         ArrayList<ListingExcludes> dates, long id) {
        Intent intent = new Intent(context, ExcludeListActivity.class);
        intent.putExtra("start", startDate);
        intent.putExtra("end", endDate);
        intent.putExtra("dates", dates);
        intent.putExtra("id", id);
        return intent;
    }

    /**
     * Compares every pair of raw excludeDay strings and stops both loops at the first match. For
     * example, with [A, B, A], the pair i=0, j=2 matches and a toast is shown. Entries whose raw
     * strings differ but format to the same day pass here and are caught by the normalized check
     * in submitExcludes.
     */
    private boolean hasNoDuplicateDays() {
        boolean hasNoDuplicateDay = true;
        List<ListingExcludes> selected = adapter.getItems();
        int size = selected.size();
        for (int i = 0; i < size; i++) {
            ListingExcludes exclude1 = selected.get(i);
            for (int j = 0; j < size; j++) {
                if (i != j) {
                    ListingExcludes exclude2 = selected.get(j);
                    if (exclude1.excludeDay.equals(exclude2.excludeDay)) {
                        hasNoDuplicateDay = false;
                        break;
                    }
                }
            }
            if (!hasNoDuplicateDay) {
                break;
            }
        }
        if (!hasNoDuplicateDay)
            ToastUtils2.showToast(this, "不能选择重复的日期");
        return hasNoDuplicateDay;
    }

    /**
     * When hasResult is false no result is set, so the caller receives the default RESULT_CANCELED
     * with no data.
     */
    private void finishWithResult(boolean hasResult) {
        if (hasResult) {
            Intent data = new Intent();
            data.putExtra("data", (ArrayList<ListingExcludes>) adapter.getItems());
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    /**
     * 保存到服务器
     */
    private void submitExcludes() {
        // The days are normalized with toDateString and collected in a set, and the first one the
        // set rejects stops the loop with a toast and no request. For example, entries d1, d2 and
        // d3 produce "d1,d2,d3". A null list sends an empty excludeDays value.
        List<ListingExcludes> excludeList = adapter.getItems();
        LogUtils.debug("exclude===>" + excludeList);
        String result = "";
        if (excludeList != null) {
            Set<String> set = new HashSet<>();
            boolean hasNoDuplicateDays = true;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < excludeList.size(); i++) {
                String temp = DateTimeUtils.toDateString((excludeList.get(i)).excludeDay);
                hasNoDuplicateDays = set.add(temp);
                if (!hasNoDuplicateDays)
                    break;
                sb.append(temp);
                //最后一项不需要加,
                if (i != excludeList.size() - 1) {
                    sb.append(",");
                }
            }
            if (!hasNoDuplicateDays) {
                ToastUtils2.showToast(this, "不能选择重复的额外不发布时间");
                return;
            }
            result = sb.toString();
        }
        Map<String, String> params = new HashMap<>();
        params.put("excludeDays", result);
        params.put("id", id + "");
        sendRequest(ApiEndpoints.listingExcludeEditUrl, params, "数据保存中");
    }

    /**
     * The start and end extras must be present. Each is cut to its first 10 characters, the date
     * part, before bounding the picker.
     */
    private void initDialogAndAdapter() {
        setTitle("额外不分享");
        id = getIntent().getLongExtra("id", 0);
        String start = getIntent().getStringExtra("start");
        String end = getIntent().getStringExtra("end");
        if (start.length() > 10) {
            start = start.substring(0, 10);
        }
        if (end.length() > 10) {
            end = end.substring(0, 10);
        }
        addDialog = new DateWheelDialog(this, start, end, null);
        addDialog.setOnDialogClickListener(dialogListener);

        adapter = new ExcludeDayAdapter(this);
        listView.setAdapter(adapter);

        // Existing days are loaded only when the list is non-empty, so the adapter starts empty
        // otherwise.
        ArrayList<ListingExcludes> currentDates = (ArrayList<ListingExcludes>) getIntent().getSerializableExtra("dates");
        if (currentDates != null && currentDates.size() > 0) {
            adapter.replaceAll(currentDates);
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv);
        findViewById(R.id.layout_add).setOnClickListener(this);
    }

    BaseWheelDialog.OnDialogClickListener dialogListener = new BaseWheelDialog.OnDialogClickListener() {
        @Override
        public void onSure(Dialog dialog, String result) {
            // Each confirmed day is appended even if it is already listed; duplicates are only
            // rejected on save.
            ListingExcludes exclude = new ListingExcludes(0, result);
            adapter.add(exclude);
        }

        @Override
        public void onCancel(Dialog dialog) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add:
                addDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_exclude_list_layout);
        initViews();
        initDialogAndAdapter();
    }

    /**
     * The local id is the menu item id; this.id is the listing id that decides between returning
     * locally and submitting.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            if (hasNoDuplicateDays()) {
                if (this.id == 0) {
                    finishWithResult(true);
                } else {
                    submitExcludes();
                }
            }
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onRequestError(String url, int what, String exceptionInfo, String responseString,
                               Object... paramsArr) {
        super.onRequestError(url, what, exceptionInfo, responseString, paramsArr);
        ToastUtils2.showToast(ExcludeListActivity.this, formatText(exceptionInfo, responseString, "保存失败"));
    }

    /**
     * Only one kind of request is sent from this screen, so no URL check is needed before
     * finishing.
     */
    @Override
    public void onRequestSuccess(String url, String responseString, Object... paramsArr) {
        super.onRequestSuccess(url, responseString, paramsArr);
        ToastUtils2.showToast(ExcludeListActivity.this, "保存成功");
        finishWithResult(true);
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_save;
    }

    class ExcludeDayAdapter extends BaseListAdapter<ListingExcludes> {

        public ExcludeDayAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.share_exclude_item, null);
                holder.text = (TextView) convertView.findViewById(R.id.tv);
                holder.clearButton = (ImageView) convertView.findViewById(R.id.iv_clear);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ListingExcludes entity = getItem(position);
            String day = entity.excludeDay;
            String text = DateTimeUtils.toDateString(day);
            holder.text.setText(text);
            // The listener is set again on every bind, so a recycled row removes the position it
            // currently shows and not the one it was created for.
            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAt(position);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView text;
            ImageView clearButton;
        }
    }
}
