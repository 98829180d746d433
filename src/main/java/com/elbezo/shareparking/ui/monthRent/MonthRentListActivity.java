/*
 * Lists the user's bound month-rent entries below a banner header, with paging, confirmed
 * deletion, binding a new entry and opening payment history. List, delete and banner requests all
 * answer through onRequestSuccess and onRequestError, which route by URL. Delete and banner
 * requests carry an extra object (the record, or the city code) that comes back in obj. resetPage
 * reloads both the list and the banners. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy. cityId holds the city code of the last banner reply, whether it
 * succeeded or failed.
 */
package com.elbezo.shareparking.ui.monthRent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseRecyclerListActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.BannerInfo;
import com.elbezo.shareparking.model.BannerList;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.model.MonthRentList;
import com.elbezo.shareparking.ui.adapter.MonthRentListAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.TipsView;
import com.elbezo.shareparking.views.recyclerView.SpaceItemDecoration;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonthRentListActivity extends BaseRecyclerListActivity implements BGABanner.Delegate<ImageView, BannerInfo>, View.OnClickListener {
    /**
     * Request code for the bind screen; only a RESULT_OK reply with this code triggers autoRefresh
     * in onActivityResult.
     */
    private static int REQUEST_CODE_BIND = 11;
    public static int REQUEST_CODE_RECORD = 12;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_add)
    TextView tvAdd;
    @BindView(R.id.tv_title_record)
    TextView tvTitleRecord;
    /**
     * Looked up by hand from the inflated header in addHeader, not bound with the annotated
     * fields.
     */
    BGABanner banner;
    private MonthRentListAdapter adapter;
    /**
     * City code of the last banner reply; onRequestError compares against it to decide whether to
     * collapse the banner.
     */
    private String cityId;

    private void initRecyclerView() {
        tvTitle.setText("我的月保");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvAdd.setText("绑定月保");
        // 可开票时直接进入缴费记录
        int invoiceAccessible = getIntent().getIntExtra("invoiceAccessible", 0);
        if (invoiceAccessible == 1) {
            startActivity(MonthRentHistoryListActivity.createIntent(this));
        }

        adapter = new MonthRentListAdapter(this);
        adapter.setEnableLoadMore(true);
        // The header must be added after the adapter exists, because addHeader attaches it to
        // adapter.
        addHeader();
        this.emptyLayout = new EmptyLayout(this);
        emptyLayout.setShowImageTip(false);
        // The empty view is fixed at 300dp high so it sits below the header instead of filling the
        // list.
        emptyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils2.dpToPx(this, 300)));
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view shows loading and reloads the list and banners through
                // resetPage.
                emptyLayout.showLoading();
                resetPage();
            }
        });
        adapter.setEmptyView(emptyLayout);
        setListAdapter(adapter, true);
        // Loading is shown before the first requests so the empty view does not flash its empty
        // state.
        emptyLayout.showLoading();
        loadList();
        loadBanners();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MonthRentListActivity.class);
    }

    public static Intent createIntentWithInvoiceAccess(Context context, int invoiceAccess) {
        Intent intent = new Intent(context, MonthRentListActivity.class);
        intent.putExtra("invoiceAccessible", invoiceAccess);
        return intent;
    }

    private void loadBanners() {
        MainCityInfo cityInfo = MyApplication.getInstance().getMainCityInfo();
        Map<String, String> map = new HashMap<String, String>();
        // A missing main city sends "0". The same string is passed as the extra object so the
        // reply handlers can tell which city answered.
        String mStCode = String.valueOf( cityInfo == null ? 0L : cityInfo.id);
        map.put("cityId", mStCode);
        map.put("type", "6");
        sendRequest(ApiEndpoints.v3BannerListByTypeUrl, map, "", mStCode);
    }

    private void deleteRecord(MonthRentList.MonthRentInfo record) {
        if (record == null) {
            ToastUtils2.showToast(this, "删除失败");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("monthrentId", record.monthrentId + "");
        // The record travels as the extra object so onRequestSuccess can remove that exact
        // instance from the adapter data.
        sendRequest(ApiEndpoints.monthRentDeleteUrl, map, "删除月保记录中...", record);
    }

    private void loadList() {
        // Paging parameters come from getRequestParams.
        Map<String, String> params = getRequestParams();
        sendRequestWithoutTip(ApiEndpoints.monthRentListUrl, params);
    }

    private void showList(List<MonthRentList.MonthRentInfo> list) {
        if (currentPage == 1) {
            // Page 1 replaces the data, including with null when the response was empty.
            adapter.setNewData(list);
        } else if (list != null) {// an empty later page adds nothing
            adapter.addData(list);
        }
    }

    private void showBanners(List<BannerInfo> list) {
        // The banner starts hidden in addHeader and is made visible whatever the reply.
        banner.setVisibility(View.VISIBLE);
        // With no banners, the height is set to 1 px rather than hiding the view, which collapses
        // the header while keeping the banner laid out.
        if (list == null || list.size() == 0) {
            ViewGroup.LayoutParams params = banner.getLayoutParams();
            params.height = 1;
            banner.setLayoutParams(params);
        } else {
            banner.setVisibility(View.VISIBLE);
            // Auto-play only when there is more than one image.
            banner.setAutoPlayAble(list.size() > 1);
            banner.setAdapter(new BGABanner.Adapter<ImageView, BannerInfo>() {
                @Override
                public void fillBannerItem(BGABanner banner, ImageView itemView, BannerInfo model, int position) {
                    itemView.setBackgroundResource(R.drawable.bg_banner);
                    Glide.with(MonthRentListActivity.this)
                            .load(model.image)
                            .error(R.mipmap.bg_picture_error)
                            .error(R.mipmap.bg_picture_error)
                            .skipMemoryCache(true)
                            .into(itemView);
                }
            });

            // Width is unknown until layout, so height and data are set in a layout listener that
            // waits for a positive width.
            banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (banner.getWidth() > 0) {
                        // The listener removes itself so the height is computed only once.
                        banner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // 按 702 * 350 的比例设置高度
                        int height = banner.getWidth() * 350 / 702;
                        ViewGroup.LayoutParams params = banner.getLayoutParams();
                        params.height = height;
                        banner.setLayoutParams(params);

                        banner.setData(list == null ? new ArrayList<BannerInfo>() : list, null);
                    }
                }
            });
        }
    }

    private void showGuide() {
        // The guide shows only while the firstMonthRent preference is still true, its default.
        boolean isFirst = PreferenceUtils.getBooleanOrDefault(this, "firstMonthRent", true);

        if (isFirst) {
            // Waits for layout so tvTitleRecord has a screen position and size to measure.
            tvTitleRecord.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The flag is cleared as soon as the guide is built, so later events of type 6
                    // do not show it again.
                    tvTitleRecord.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // 引导只显示一次
                    PreferenceUtils.putBoolean(MonthRentListActivity.this, "firstMonthRent", false);

                    // The overlay is added full-screen over the activity content and only hides
                    // itself when tapped.
                    final TipsView tipsView = new TipsView(MonthRentListActivity.this);
                    MonthRentListActivity.this.addContentView(tipsView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT));

                    int[] location = new int[2];
                    tvTitleRecord.getLocationOnScreen(location);
                    int left = location[0];
                    int right = location[0] + tvTitleRecord.getWidth();
                    // The cut-out oval spans the record title's width, with its top and bottom
                    // inset by 3dp.
                    int top = location[1] + DensityUtils2.dpToPx(MonthRentListActivity.this, 3);
                    int bottom = location[1] + tvTitleRecord.getHeight() - DensityUtils2.dpToPx(MonthRentListActivity.this, 3);
                    tipsView.setHollowLocation(TipsView.ShapeType.OVAL, Color.parseColor("#2e000000"), new RectF(left, top, right, bottom));
                    // The guide image is positioned from the title's vertical centre and its
                    // width.
                    tipsView.addImagePadded(R.mipmap.ic_guide_monthrent_invoice,
                            ImageView.ScaleType.CENTER, 0x35, 0
                            , location[1] + tvTitleRecord.getHeight() / 2
                            , tvTitleRecord.getWidth(), 0);

                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipsView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    private void addHeader() {
        // Inflated without a parent and added as an adapter header, so the banner scrolls with the
        // list.
        View view = LayoutInflater.from(this).inflate(R.layout.month_rent_list_header, null);
        banner = view.findViewById(R.id.layout_banner);
        banner.setDelegate(this);
        banner.setVisibility(View.GONE);
        adapter.addHeaderView(view);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // 12dp spacing between items.
        return new SpaceItemDecoration(DensityUtils2.dpToPx(this, 12), false);
    }

    @Override
    public void resetPage() {
        // Runs the base resetPage first, then reloads both the list and the banners.
        super.resetPage();
        loadList();
        loadBanners();
    }

    public void confirmDelete(final MonthRentList.MonthRentInfo info) {
        // The record is deleted only from the dialog's confirm callback.
        DialogHelper.showTipDialog(this,
                false, "确定删除?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecord(info);
                    }
                });
    }

    @Override
    @OnClick({R.id.tv_title_record, R.id.layout_add})
    public void onClick(View v) {
        // Both ids are wired to this method by the view binding.
        switch (v.getId()) {
            case R.id.tv_title_record:
                startActivity(MonthRentHistoryListActivity.createIntent(this));
                break;
            case R.id.layout_add:
                // Bind is started for a result so a successful bind refreshes the list.
                startActivityForResult(MonthRentBindActivity.newIntent(this), REQUEST_CODE_BIND);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.monthrent_list_layout;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initRecyclerView, so events are received from creation until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_payment_record:
                startActivity(MonthRentHistoryListActivity.createIntent(this));
                break;
        }
        // The base menu handling runs for every item, including the payment-record action.
        return super.onMenuItemClick(item);
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_payment_record;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.type) {
            // Type 6 shows the first-use guide and refreshes the list; other types are ignored.
            case 6:
                showGuide();
                autoRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 可开票时直接进入缴费记录
        int invoiceAccessible = intent.getIntExtra("invoiceAccessible", 0);
        if (invoiceAccessible == 1) {
            startActivity(MonthRentHistoryListActivity.createIntent(this));
        }
    }

    @Override
    public void onRequestError(String url, int errorNo, String strMsg, String userErrorMsg, Object... obj) {
        // Base error handling runs first for every URL.
        super.onRequestError(url, errorNo, strMsg, userErrorMsg, obj);
        if (ApiEndpoints.monthRentDeleteUrl.equals(url)) {
            ToastUtils2.showToast(this, formatText(strMsg, userErrorMsg, "删除失败"));
        } else if (ApiEndpoints.v3BannerListByTypeUrl.equals(url)) {
            String mStCode = "";
            // The extra object is the city code from loadBanners; if it is absent, an empty code
            // is used.
            if (obj.length > 0 && obj[0] != null) {
                mStCode = obj[0].toString();
            }

            // Banners collapse when the code is empty or differs from the last one answered. A
            // failed reload for the same city keeps the banners already shown.
            if (TextUtils.isEmpty(mStCode) || !mStCode.equals(cityId)) {
                showBanners(null);
            }
            cityId = mStCode;
        }
    }

    @Override
    public void onRequestSuccess(String url, String response, Object... obj) {
        super.onRequestSuccess(url, response, obj);
        // An unparsable body, a null list or an empty list all lead to the empty state with total
        // 0.
        if (ApiEndpoints.monthRentListUrl.equals(url)) {
            MonthRentList monthRentList = JsonUtils.fromJson(response, MonthRentList.class);
            if (monthRentList != null && monthRentList.data != null && monthRentList.data.size() != 0) {
                showList(monthRentList.data);
                updateList(monthRentList.total, MODE_REFRESH, null);
            } else {
                showList(null);
                updateList(0, MODE_EMPTY, "亲，您还没有绑定月保哦！");
            }
        } else if (ApiEndpoints.monthRentDeleteUrl.equals(url)) {
            ToastUtils2.showToast(this, "删除成功");
            if (obj.length > 0) {
                // The extra object is the record instance passed by deleteRecord; remove works on
                // that instance.
                MonthRentList.MonthRentInfo monthRecord = (MonthRentList.MonthRentInfo) obj[0];
                adapter.getData().remove(monthRecord);
                adapter.notifyDataSetChanged();
            }
            // When the last item is deleted, the page is reset to 1 and the empty message is shown
            // without a new request.
            if (adapter.getData().size() <= 0) {
                currentPage = 1;
                updateList(0, MODE_EMPTY, "亲，您还没有绑定月保哦！");
            }
        } else if (ApiEndpoints.v3BannerListByTypeUrl.equals(url)) {
            // Records which city answered, for the comparison in onRequestError.
            cityId = obj[0].toString();
            BannerList bannerList = JsonUtils.fromJson(response, BannerList.class);
            // A failed parse passes null, which collapses the banner.
            showBanners(bannerList != null ? bannerList.list : null);
        }
    }

    @Override
    public void onBannerItemClick(BGABanner banner, ImageView itemView, @Nullable BannerInfo itemData, int position) {
        Map<String, String> maps = new HashMap<String, String>();
        if (itemData != null) {
            maps.put("url", itemData.jumpAddress);
        }
        // Click handling, including a null itemData, is left to AppHelper.handleBannerClick.
        AppHelper.handleBannerClick(this, itemData);
    }

    @Override
    public void onLoadMoreRequested() {
        // Runs the base load-more handling, then requests the next page.
        super.onLoadMoreRequested();
        loadList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (REQUEST_CODE_BIND == requestCode) {
            autoRefresh();
        }
    }
}
