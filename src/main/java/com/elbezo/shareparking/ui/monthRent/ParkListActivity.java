/*
 * Lists the monthly-rent car parks of the current city, sorted and grouped by the first pinyin
 * letter of each name, with a letter bar for jumping between groups. A list reset sends the
 * district request. onRequestSuccess parses the parks, and sortParks sorts them on a background
 * thread and posts them to ParkHandler, which gives them to the adapter on the main thread.
 * Touching a letter, and the next scroll after a far jump, run scrollToSection, which shares
 * targetPosition and pendingScroll with the scroll listener so that a far jump finishes in two
 * steps. Picking another city through CityListActivity replaces currentCity and reloads the list.
 */
package com.elbezo.shareparking.ui.monthRent;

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

/**
 * 选择车场
 */
public class ParkListActivity extends old_BaseRecyclerListActivity implements View.OnClickListener {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_title_city)
    TextView tvTitleCity;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.layout_blade)
    BladeView layoutBlade;

    private ParkAllListAdapter adapter;

    public static Intent newIntent(Context context){
        return new Intent(context,ParkListActivity.class);
    }

    /**
     * Request code that onActivityResult matches to tell a city pick apart from other results.
     */
    private static final int REQUEST_CITY = 11;

    private MainCityInfo currentCity;

    private void requestParks(){
        Map<String,String> params = new HashMap<>();
        // With no city known, the district id is sent as 0.
        params.put("districtId",String.valueOf(currentCity == null ? 0L : currentCity.id));
        // The reply is handled in onRequestSuccess, which parses the body as a park array.
        sendRequestWithoutTip(ApiEndpoints.monthRentDistrictUrl,params);
    }

    /**
     * 根据车场名获取其对应的首字母
     */
    private String getFirstLetter(String parkName) {
        // Returns the first letter of the name's pinyin when it is A to Z, "#" when that first
        // character is anything else, and "" when no pinyin comes back. For example, a name whose
        // pinyin starts with a digit goes to the "#" group.
        String letter= PinyinUtils.toPinyin(parkName);
        if (TextUtils.isEmpty(letter)){
            return "";
        }
        if(letter.length()>0){
            if(letter.substring(0,1).matches("[A-Z]")){
                return letter.substring(0,1);
            }else{
                return "#";
            }
        }else{
            return "";
        }
    }

    //汉字车场名转换成拼音进行比较
    public class ParkNameComparator implements Comparator<SimpleParkInfo> {
        /**
         * Both names without a leading A to Z letter compare as equal. Otherwise a name without
         * one sorts after a name with one, and two letter-led names compare by their pinyin
         * strings. Letter-led parks therefore come first in pinyin order, with the rest at the
         * end.
         */
        @Override
        public int compare(SimpleParkInfo itemA, SimpleParkInfo itemB) {
            String namePinyina = PinyinUtils.toPinyin(itemA.name);
            String nameBPinyina = PinyinUtils.toPinyin(itemB.name);
            // A null or empty pinyin counts as not starting with a letter.
            boolean aStartsWithLetter = !TextUtils.isEmpty(namePinyina) && namePinyina.substring(0,1).matches("[A-Z]");
            boolean bStartsWithLetter = !TextUtils.isEmpty(nameBPinyina) && nameBPinyina.substring(0,1).matches("[A-Z]");
            //两者都不是字母开头时视为相等
            if(!aStartsWithLetter && !bStartsWithLetter){
                return 0;
            }
            //如果名字是非字母开头，放在最后面
            if(!TextUtils.isEmpty(nameBPinyina)){
                if(nameBPinyina.substring(0,1).matches("[A-Z]")){
                }else{
                    return -1;
                }
            }else{
                return -1;
            }
            if(!TextUtils.isEmpty(namePinyina)){
                if(namePinyina.substring(0,1).matches("[A-Z]")){
                }else{
                    return 1;
                }
            }else{
                return 1;
            }
            return namePinyina.compareTo(nameBPinyina);
        }
    }

    private void sortParks(final List<SimpleParkInfo> parks){
        // A null or empty list clears the adapter at once on the calling thread, without starting
        // a thread.
        if(parks==null||parks.size()==0){
            adapter.replaceItems(null);
            return;
        }
        //启动一个后台线程，用于给车场按照名字首字母排序，并给每个车场对象设置firstLetter和headerId成员变量
        new Thread(new Runnable() {
            // Sorting and the pinyin work run off the main thread. The caller's list is sorted in
            // place, and that same list is sent to the handler as message 1, so the adapter only
            // receives it after firstLetter and headerId are filled in.
            @Override
            public void run() {//执行在后台线程，用于给车场排序

                //使用比较器来对车场排序
                Collections.sort(parks, new ParkNameComparator());
                //遍历所有车场重新给其firstLetter和headerId赋值
                int size = parks.size();
                // headerId is the hash of the letter, so every park in one letter group shares a
                // headerId, and the "#" and "" groups each get their own.
                for(int i=0;i<size;++i){
                    String letter = getFirstLetter(parks.get(i).name);//获取该车场的首字母
                    parks.get(i).firstLetter =letter;//设置车场的firstLetter成员变量
                    parks.get(i).headerId=letter.hashCode();//设置车场的headerId成员变量，用于后面给RecyclerView的item添加分割header
                }
                //发送一个what等于1的Message到主线程
                handler.sendMessage(Message.obtain(handler,1,parks));
            }
        }).start();
    }



    /**
     * Set when the target lay below the visible range; the next scroll callback finishes the jump
     * to targetPosition.
     */
    private boolean pendingScroll;
    private int targetPosition = 0;

    /**
     * Built while the activity is created on the main thread, so sort results posted from the
     * background thread are handled there.
     */
    private ParkHandler handler = new ParkHandler(this);
    class ParkHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while a sort message is still queued;
         * such a message is then dropped.
         */
        private WeakReference<ParkListActivity> activityRef;
        public ParkHandler(ParkListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ParkListActivity activity = activityRef.get();
            if(activity==null){
                return;
            }
            switch (msg.what) {
                //sortParks函数创建后台线程给车场排序后发送给主线程的，这个时候需要将车场列表交给adapter，adapter内部会进行分组
                case 1:
                    List<SimpleParkInfo> searchResults = (ArrayList<SimpleParkInfo>) msg.obj;
                    adapter.replaceItems(searchResults);
                    updateList(0,MODE_REFRESH,null);
                    break;
            }
        }
    }

    /**RecyclerView的滚动监听器，如果正在进行定位操作就执行定位动作*/
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Second step of a far jump: scrollToPosition has brought the target on screen, so calling
        // scrollToSection again can align it.
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //如果不需要滚动就直接返回
            if(!pendingScroll){
                return;
            }
            //标记不需要进行定位操作
            pendingScroll = false;
            //滚动到指定的position
            scrollToSection(targetPosition);
        }
    };

    /**分组列表定位监听器，用于实现右边容器的分组拖动事件*/
    BladeView.OnTouchingLetterChangedListener letterListener = new BladeView.OnTouchingLetterChangedListener() {
        // findPositionByLetter returns -1 when no park is in that group, and then the list does
        // not move.
        @Override
        public void onTouchingLetterChanged(String s) {
            //获取指定分组第一个item在列表中的位置
            int position = adapter.findPositionByLetter(s.charAt(0));
            //如果此指定分组下有车场
            if(position!=-1){
                //滚动到此指定分组第一个item在列表中的位置
                scrollToSection(position);
            }
        }
    };

    private void loadCurrentCity(){
        currentCity = MyApplication.getInstance().getCurrentCity();
        // Without a current city, the title keeps its layout text and the request later sends
        // district 0.
        if (currentCity != null){
            tvTitleCity.setText(currentCity.shortName);
        }

    }

    private void initView(){
        tvTitle.setText("请选择车场");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadCurrentCity();
        // The letter bar shows the touched letter in this dialog text view.
        layoutBlade.setTextView((TextView) findViewById(R.id.tv_blade_dialog));

        //设置右边容器拖动事件
        layoutBlade.setOnTouchingLetterChangedListener(letterListener);
        //设置RecyclerView的滚动监听器，用于实现分组列表的定位
        recyclerView.addOnScrollListener(scrollListener);

        //初始化此View的分组列表adapter
        adapter = new ParkAllListAdapter(ParkListActivity.this,false);
        // Set before the sticky header decoration below, which is built from this adapter.
        setListAdapter2(adapter);

        //在列表上添加车场分割
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));

        // Starts the first load once the adapter and listeners are in place.
        refreshList();
    }



    /**
     * 滚动到分组列表指定position
     * @param position 滚动目标
     */
    private void scrollToSection(int position) {
        //记录下定位目标位置，用于RecyclerView滚动到此位置后再执行定位操作
        targetPosition=position;
        //获取RecyclerView的LayoutManager，用于获取当前RecyclerView的第一个可见item和最后一个可见item
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //获取LayoutManager缓存的第一个可见item
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        //获取LayoutManager缓存的最后一个可见item
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        //如果目标项在第一个可见项之前
        if (position <= firstVisibleItem) {
            //直接跳至指定位置
            recyclerView.scrollToPosition(position);
        } else if (position <= lastVisibleItem) {
            //如果目标项已经显示在屏幕上，可以直接滚动
            View child = recyclerView.getChildAt(position - firstVisibleItem);
            // With visible items 10 to 18 and a target of 14, the child at index 4 is scrolled up
            // by its top minus the item_title_min_height dimension, leaving that much room above
            // it. A target of 5 jumps directly, and a target of 30 jumps first and is aligned on
            // the next scroll.
            int top = child.getTop() - (int)getResources().getDimension(R.dimen.item_title_min_height);
            recyclerView.scrollBy(0, top);
        } else {
            //如果目标项在最后一个可见项之后，则先调用scrollToPosition()使目标项出现在屏幕上，
            //并用标志位pendingScroll记录下这个状态，由OnScrollListener在滚动回调中进行第二次定位
            recyclerView.scrollToPosition(position);
            pendingScroll = true;
        }
    }

    @Override
    public void resetPage() {
        super.resetPage();
        // Each reset of the list sends a new park request for currentCity.
        requestParks();
    }

    @Override
    protected boolean shouldShowTitleBar() {
        // The layout brings its own toolbar with title and city views, so the base title bar is
        // not shown.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful city pick changes currentCity, and refreshList then reloads parks for
        // the new city.
        if (REQUEST_CITY == requestCode && RESULT_OK == resultCode){
            currentCity = (MainCityInfo) data.getSerializableExtra("data");
            if (currentCity != null){
                tvTitleCity.setText(currentCity.shortName);
            }
            refreshList();
        }
    }

    @OnClick({R.id.tv_title_city})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title_city:
                AppHelper.trackEvent(this, R.string.btn_home_city,null);
                // The result comes back to onActivityResult under REQUEST_CITY.
                startActivityForResult(CityListActivity.newIntent(this),REQUEST_CITY);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthrent_park_list_layout);
        initView();
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... requestTag) {
        super.onRequestSuccess(url, result, requestTag);
        //如果返回的是车场数据
        List<SimpleParkInfo> parkList = JsonUtils.parseArray(result,SimpleParkInfo.class);
        // An empty or unparsable reply clears the adapter through sortParks, then shows the empty
        // state.
        if (parkList == null || parkList.size() == 0){
            sortParks(null);
            updateList(0,MODE_EMPTY,"暂无车场数据");
            return;
        }
        // The list appears only after the background sort posts it back.
        sortParks(parkList);
    }
}
