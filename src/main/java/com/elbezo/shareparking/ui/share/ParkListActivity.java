/*
 * Shows every park in the current city, sorted by the first pinyin letter of its name, with sticky
 * letter headers and a side letter index. resetPage triggers loadParks. onRequestSuccess parses
 * the reply, and sortAndShow sorts and tags the parks on a background thread. The thread posts the
 * list to ParkListHandler, which puts it into the adapter on the main thread. Touching a letter
 * scrolls the list through scrollToPosition, which may need a second pass from scrollListener once
 * the first scroll settles. Picking another city in CityListActivity replaces currentCity and
 * refreshes the list.
 */
package com.elbezo.shareparking.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.model.SimpleParkInfo;
import com.elbezo.shareparking.ui.CityListActivity;
import com.elbezo.shareparking.ui.adapter.ParkAllListAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.PinyinUtils;
import com.elbezo.shareparking.views.BladeView;
import com.elbezo.shareparking.views.recyclerView.StickyHeaderDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkListActivity extends old_BaseRecyclerListActivity implements View.OnClickListener {

    private static final int REQUEST_CITY_SELECT = 11;

    /**
     * Set when the target lies below the visible rows; onScrolled clears it and runs the alignment
     * a second time.
     */
    private boolean scrollPending;
    //记录需要顶头滚动的目标位置
    private int targetPosition = 0;
    private MainCityInfo currentCity;
    private ParkAllListAdapter adapter;
    /**
     * Created during field initialization on the main thread, so its messages are handled on the
     * main looper.
     */
    private ParkListHandler handler = new ParkListHandler(this);

    public static Intent newIntent(Context context) {
        return new Intent(context, ParkListActivity.class);
    }

    /**
     * With no current city the request carries cityId "0".
     */
    private void loadParks() {
        Map<String, String> parameters = new HashMap<String, String>();
        long id = currentCity == null ? 0 : currentCity.id;
        parameters.put("cityId", String.valueOf(id));
        sendRequestWithoutTip(ApiEndpoints.parkAllUrl, parameters);
    }

    /**
     * Pinyin starting with an uppercase A-Z letter keeps that letter, for example "B". Any other
     * first character, including a lowercase one, gives "#", and an empty pinyin gives "".
     */
    @NonNull
    private String firstLetterOf(String name) {
        String letter;
        String pinyin = PinyinUtils.toPinyin(name);
        if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
            letter = pinyin.substring(0, 1);
            if (!letter.matches("[A-Z]"))
                letter = "#";
        } else {
            letter = "";
        }
        return letter;
    }

    /**
     * An empty or null list clears the adapter right away on the calling thread. Otherwise the
     * list is sorted in place and every park gets its letter and a headerId equal to the letter's
     * hashCode, so all parks with the same letter share one sticky header; "A" gives 65.
     */
    private void sortAndShow(final List<SimpleParkInfo> parks) {
        if (parks == null || parks.size() == 0) {
            adapter.replaceItems(null);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Collections.sort(parks, new FirstLetterComparator());
                    int size = parks.size();
                    for (int i = 0; i < size; i++) {
                        String letter = firstLetterOf(parks.get(i).name);
                        parks.get(i).firstLetter = letter;
                        parks.get(i).headerId = letter.hashCode();
                    }
                    handler.sendMessage(Message.obtain(handler, 1, parks));
                }
            }).start();
        }
    }

    /**
     * Starts from the app-wide city; onActivityResult later changes only this screen's copy.
     */
    private void loadCurrentCity() {
        currentCity = MyApplication.getInstance().getCurrentCity();
        if (currentCity != null)
            tvTitleCity.setText(currentCity.shortName);
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout_blade)
    BladeView layoutBlade;
    @BindView(R.id.tv_title_city)
    TextView tvTitleCity;

    /**
     * The adapter must exist before StickyHeaderDecoration, which is given it to read header ids.
     */
    private void initViews() {
        tvTitle.setText("请选择车场");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadCurrentCity();
        //侧边字母索引
        layoutBlade.setTextView((TextView) findViewById(R.id.tv_blade_dialog));
        layoutBlade.setOnTouchingLetterChangedListener(bladeListener);
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new ParkAllListAdapter(this, false);
        setListAdapter2(adapter);

        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
        refreshList();
    }

    //滚动到指定位置
    private void scrollToPosition(int targetPosition) {
        //更新目标滚动位置
        this.targetPosition = targetPosition;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        if (targetPosition <= firstPosition) {
            recyclerView.scrollToPosition(targetPosition);
        } else if (targetPosition <= lastPosition) {
            int top = recyclerView.getChildAt(targetPosition - firstPosition).getTop() -
                    (int) getResources().getDimension(R.dimen.item_title_min_height);
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(targetPosition);
            scrollPending = true;
        }
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollPending) {
                scrollPending = false;
                scrollToPosition(targetPosition);
            }
        }
    };

    BladeView.OnTouchingLetterChangedListener bladeListener = new BladeView.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // -1 means no park starts with that letter, and the list does not move.
            int pos = adapter.findPositionByLetter(s.charAt(0));
            if (pos != -1) {
                scrollToPosition(pos);
            }
        }
    };

    /**
     * 重新请求数据
     */
    @Override
    public void resetPage() {
        super.resetPage();
        loadParks();
    }

    /**
     * Only a successful city pick with data changes currentCity and reloads the list; a cancelled
     * pick leaves everything as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CITY_SELECT == requestCode && Activity.RESULT_OK == resultCode) {
            currentCity = (MainCityInfo) data.getSerializableExtra("data");
            if (currentCity != null)
                tvTitleCity.setText(currentCity.shortName);
            refreshList();
        }
    }

    @OnClick(R.id.tv_title_city)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_city:
                AppHelper.trackEvent(ParkListActivity.this, R.string.btn_home_city, null);
                startActivityForResult(CityListActivity.newIntent(ParkListActivity.this), REQUEST_CITY_SELECT);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthrent_park_list_layout);
        initViews();
    }

    /**
     * An empty reply clears the list and shows the empty state at once. A non-empty reply reaches
     * updateList later, from the handler after sorting.
     */
    @Override
    public void onRequestSuccess(String url, String responseString, Object... paramsArr) {
        super.onRequestSuccess(url, responseString, paramsArr);
        List<SimpleParkInfo> parks = JsonUtils.parseList(responseString, SimpleParkInfo.class);
        if (parks == null || parks.size() == 0) {
            sortAndShow(null);
            updateList(0, MODE_EMPTY, "暂无车场数据");
        } else {
            sortAndShow(parks);
        }
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    /**
     * Names whose pinyin starts with A-Z are ordered by their pinyin; all others go after them.
     * Two names that both start outside A-Z compare as equal, so they keep their original order.
     */
    public class FirstLetterComparator implements Comparator<SimpleParkInfo> {
        @Override
        public int compare(SimpleParkInfo o1, SimpleParkInfo o2) {
            String pinyin1 = PinyinUtils.toPinyin(o1.name);
            String pinyin2 = PinyinUtils.toPinyin(o2.name);
            //拼音以A-Z开头的方排在前边，其他的都排在后边
            if (!TextUtils.isEmpty(pinyin2) && pinyin2.substring(0, 1).matches("[A-Z]")) {
                if (!TextUtils.isEmpty(pinyin1) && pinyin1.substring(0, 1).matches("[A-Z]"))
                    return pinyin1.compareTo(pinyin2);
                else return 1;
            } else if (!TextUtils.isEmpty(pinyin1) && pinyin1.substring(0, 1).matches("[A-Z]")) {
                return -1;
            } else return 0;
        }
    }

    /**
     * Drops the message when the activity is gone. Message what 1 carries the sorted list built in
     * sortAndShow.
     */
    class ParkListHandler extends Handler {
        private WeakReference<ParkListActivity> activityRef;

        public ParkListHandler(ParkListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ParkListActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        ArrayList<SimpleParkInfo> parks = (ArrayList<SimpleParkInfo>) msg.obj;
                        adapter.replaceItems(parks);
                        updateList(0, MODE_REFRESH, null);
                        break;
                }
            }
        }
    }
}
