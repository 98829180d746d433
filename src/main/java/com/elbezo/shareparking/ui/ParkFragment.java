/*
 * Hosts two switchable child lists inside layout_content: a ParkListFragment under tag "parkList"
 * and a SpaceListFragment under tag "placeList". It also keeps the shared location (lat, lng,
 * address) that the lists are built from and updated with. currentTag records which list is
 * showing; it is saved in the instance state, restored in initFragment, and changed by the switch
 * button or by the map screen's result through switchPattern and switchFragment, which show or add
 * one child, hide the other and play a 3D flip. Search and map screens are started for a result,
 * and their results are pushed to whichever children exist.
 */
package com.elbezo.shareparking.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseFragment;
import com.elbezo.shareparking.model.SearchInfo;
import com.elbezo.shareparking.ui.park.ParkListFragment;
import com.elbezo.shareparking.ui.park.ParkMapActivity;
import com.elbezo.shareparking.ui.park.SearchActivity;
import com.elbezo.shareparking.ui.park.SpaceListFragment;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ToastUtils2;

public class ParkFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ParkFragment";
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the search
     * result (11) from the map result (12).
     */
    private static final int requestCodeSearch = 11;
    private static final int requestCodeMap = 12;

    @BindView(R.id.layout_content)
    FrameLayout layoutContent;
    @BindView(R.id.iv_switch_pattern)
    ImageView ivSwitchPattern;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.tv_search_park)
    TextView tvSearchPark;
    @BindView(R.id.tv_title_map)
    TextView tvTitleMap;

    private FragmentManager fragmentManager;
    /**
     * Tag of the child list currently shown, and also the tag used with findFragmentByTag, so it
     * must be exactly "parkList" or "placeList". It starts as the parking-lot list and survives
     * recreation through onSaveInstanceState.
     */
    private String currentTag = "parkList";
    /**
     * Shared location given to SpaceListFragment when it is created and to both lists on update;
     * it stays 0 until setLocation or an activity result sets it.
     */
    private double lat, lng;
    private String address;

    /**
     * Called from onViewCreated once views are bound. On a fresh start it adds the child for
     * currentTag. After recreation the child fragment manager restores the children itself, so
     * adding again would stack a duplicate; only currentTag and the icon are restored.
     */
    private void initFragment(Bundle savedInstanceState) {
        // Fragment管理器
        fragmentManager = getChildFragmentManager();
        // 加载fragment
        if (savedInstanceState != null) {
            currentTag = savedInstanceState.getString("currentTag", currentTag);
        }
        if (savedInstanceState == null) {
            if ("placeList".equals(currentTag)) {
                fragmentManager.beginTransaction().add(R.id.layout_content, SpaceListFragment.newInstanceByLocation(lat, lng, address), currentTag).commit();
            } else {
                fragmentManager.beginTransaction().add(R.id.layout_content, ParkListFragment.newInstance(), currentTag).commit();
            }
        }
        // The icon follows currentTag on both paths: placeList gets ic_switch_park and any other
        // tag gets ic_switch_place, the same pairing switchPattern uses.
        if ("placeList".equals(currentTag)) {
            ivSwitchPattern.setImageResource(R.mipmap.ic_switch_park);
        } else {
            ivSwitchPattern.setImageResource(R.mipmap.ic_switch_place);
        }
    }

    /**
     * The arguments bundle is empty; the location arrives later through setLocation.
     */
    public static ParkFragment newInstance() {
        Bundle bundle = new Bundle();
        ParkFragment parkFragment = new ParkFragment();
        parkFragment.setArguments(bundle);
        return parkFragment;
    }

    /**
     * Pushes a new location to every list child that exists, hidden or shown, so the hidden one is
     * current when switched to. A child never created is skipped and gets the location when
     * switchFragment builds it.
     */
    private void dispatchLatLng(double lat, double lng, String address) {
        Fragment parkListfragment = fragmentManager.findFragmentByTag("parkList");
        Fragment placeListfragment = fragmentManager.findFragmentByTag("placeList");
        LogUtils.log("latLng==>" + lat + "/" + lng);
        if (parkListfragment != null) {
            ((ParkListFragment) parkListfragment).updateChildLocation(lat, lng, address);
        }
        if (placeListfragment != null) {
            ((SpaceListFragment) placeListfragment).updateChildLocation(lat, lng, address);
        }
    }

    // 处理搜索后的结果
    private void applySearchResult(SearchInfo searchInfo) {
        // Persists the search before notifying the children. Each existing list then gets it: the
        // parking-lot list through onSearchResult and the space list through applySearch.
        AppHelper.saveSearchInfo(searchInfo);
        Fragment parkListfragment = fragmentManager.findFragmentByTag("parkList");
        Fragment placeListfragment = fragmentManager.findFragmentByTag("placeList");
        if (parkListfragment != null) {
            ((ParkListFragment) parkListfragment).onSearchResult(searchInfo);
        }
        if (placeListfragment != null) {
            ((SpaceListFragment) placeListfragment).applySearch(searchInfo);
        }
    }

    /**
     * fragment is the target found by tag (null if it was never added), fragmentTag is its tag,
     * and finalIgnoreFragment is the other list to hide. Show, add and hide all go into one
     * transaction so they take effect together.
     */
    private void switchFragment(Fragment fragment, String fragmentTag, Fragment finalIgnoreFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // On the first switch to a list it is built here; the space list is built from the current
        // location.
        if (fragment == null) {
            if ("placeList".equals(fragmentTag)) {
                fragment = SpaceListFragment.newInstanceByLocation(lat, lng, address);
            } else {
                fragment = ParkListFragment.newInstance();
            }
        }
        // An already added child only needs showing, and it gets the location because that may
        // have changed while it was hidden. A new child is added under fragmentTag so later
        // findFragmentByTag calls find it.
        if (fragment.isAdded()) {
            transaction.show(fragment);
            if (fragment instanceof ParkListFragment) {
                ((ParkListFragment) fragment).updateChildLocation(lat, lng, address);
            } else {
                ((SpaceListFragment) fragment).updateChildLocation(lat, lng, address);
            }
        } else {
            transaction.add(R.id.layout_content, fragment, fragmentTag);
        }
        if (finalIgnoreFragment != null && finalIgnoreFragment.isAdded()) {
            transaction.hide(finalIgnoreFragment);
        }
        // commitAllowingStateLoss lets the switch commit even after the fragment's state was
        // saved; in that case the change may be missing from the saved state.
        transaction.commitAllowingStateLoss();
        // The flip runs only on a real change and receives the outgoing tag, because currentTag is
        // updated only afterwards. Switching to the list already shown just refreshes its
        // location.
        if (!fragmentTag.equals(currentTag)) {
            playFlipAnimation(currentTag);
        }
        currentTag = fragmentTag;
    }

    // 切换fragment
    private void switchPattern(String tag) {
        Fragment parkListfragment = fragmentManager.findFragmentByTag("parkList");
        Fragment placeListfragment = fragmentManager.findFragmentByTag("placeList");
        // Sets the icon for the target list, then switches to it with the other list as the one to
        // hide.
        if ("placeList".equals(tag)) {
            ivSwitchPattern.setImageResource(R.mipmap.ic_switch_park);
            switchFragment(placeListfragment, "placeList", parkListfragment);
        } else {
            ivSwitchPattern.setImageResource(R.mipmap.ic_switch_place);
            switchFragment(parkListfragment, "parkList", placeListfragment);
        }
    }

    // 刷新列表
    public void refreshLists() {
        // Both lists are refreshed, including the hidden one; a list never created is skipped.
        Fragment parkListfragment = fragmentManager.findFragmentByTag("parkList");
        Fragment placeListfragment = fragmentManager.findFragmentByTag("placeList");
        if (parkListfragment != null) {
            ((ParkListFragment) parkListfragment).autoRefresh();
        }
        if (placeListfragment != null) {
            ((SpaceListFragment) placeListfragment).autoRefresh();
        }
    }

    // 设置刷新
    public void setRefreshing(boolean isloading) {
        Fragment parkListfragment = fragmentManager.findFragmentByTag("parkList");
        Fragment placeListfragment = fragmentManager.findFragmentByTag("placeList");
        if (parkListfragment != null) {
            ((ParkListFragment) parkListfragment).setRefreshing(isloading);
        }
        if (placeListfragment != null) {
            ((SpaceListFragment) placeListfragment).setRefreshing(isloading);
        }
    }

    private void animateSwitchButton(int isUpOrDown) {
        // isUpOrDown 0 shows the button with the enter animation and 1 hides it with the exit
        // animation; any other value does nothing. The visibility checks make repeated calls in
        // the same direction do nothing, so continued scrolling does not restart the animation.
        if (isUpOrDown == 0 && ivSwitchPattern.getVisibility() == View.GONE) {
            ivSwitchPattern.setVisibility(View.VISIBLE);
            ivSwitchPattern.startAnimation(AnimationUtils.loadAnimation(context, R.anim.park_list_switch_enter));
        } else if (isUpOrDown == 1 && ivSwitchPattern.getVisibility() == View.VISIBLE) {
            ivSwitchPattern.setVisibility(View.GONE);
            ivSwitchPattern.startAnimation(AnimationUtils.loadAnimation(context, R.anim.park_list_switch_exit));
        }
    }

    // 切换停车空间和停车场时的动画
    private void playFlipAnimation(String tag) {
        // Camera distance is density × 8500 × 2, e.g. 2.0 × 8500 × 2 = 34000 on a density-2
        // screen. A distant camera keeps the rotating view from looking stretched.
        float scale = getResources().getDisplayMetrics().density * 8500;
        layoutContent.setCameraDistance(2 * scale);
        ObjectAnimator rotationY1;
        ObjectAnimator rotationY2;
        // The direction depends on the outgoing tag: leaving placeList turns positive and leaving
        // parkList turns negative. Each half turns 90 degrees. The second half starts at 270 (or
        // -270), so the jump from 90 to 270 happens while the view is edge-on and cannot be seen.
        if ("placeList".equals(tag)) {
            rotationY1 = ObjectAnimator.ofFloat(layoutContent, "rotationY", 0f, 90f).setDuration(400);
            rotationY2 = ObjectAnimator.ofFloat(layoutContent, "rotationY", 270f, 360f).setDuration(400);
        } else {
            rotationY1 = ObjectAnimator.ofFloat(layoutContent, "rotationY", 0f, -90f).setDuration(400);
            rotationY2 = ObjectAnimator.ofFloat(layoutContent, "rotationY", -270f, -360f).setDuration(400);
        }
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(layoutContent, "scaleX", 1f, 0.9f).setDuration(400);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(layoutContent, "scaleY", 1f, 0.9f).setDuration(400);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(layoutContent, "scaleX", 0.9f, 1f).setDuration(400);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(layoutContent, "scaleY", 0.9f, 1f).setDuration(400);
        AnimatorSet animatorSet = new AnimatorSet();
        // The two playTogether groups plus play(scaleX1).before(scaleX2) chain the halves. First
        // the view shrinks to 0.9 while turning away for 400 ms, then grows back to 1 while
        // turning in for 400 ms, 800 ms in all.
        animatorSet.playTogether(scaleX1, scaleY1, rotationY1);
        animatorSet.playTogether(scaleX2, scaleY2, rotationY2);
        animatorSet.play(scaleX1).before(scaleX2);
        animatorSet.start();
    }

    // 设置切换图标是否可见
    public void setSwitchVisible(boolean visible) {
        // Sets visibility at once with no animation, unlike animateSwitchButton.
        ivSwitchPattern.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // 滑动时切换图标动画
    public void switchPatternOnScroll(final RecyclerView recyclerView, final int
            isUpOrDown) {
        // If a show or hide animation is still running, the new request waits for its end. The
        // listener replaces any earlier one, so only the latest direction is applied; otherwise
        // the request runs at once.
        if (ivSwitchPattern.getAnimation() != null && !ivSwitchPattern.getAnimation().hasEnded()) {
            ivSwitchPattern.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animateSwitchButton(isUpOrDown);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            animateSwitchButton(isUpOrDown);
        }
    }

    /**
     * Only stores the location. The children receive it when a list is created or switched to, or
     * through dispatchLatLng after a map result.
     */
    public void setLocation(double lat, double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results return here, so data is read only for RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == requestCodeSearch) {
            // 获取搜索的地址
            SearchInfo searchInfo = (SearchInfo) data.getSerializableExtra("search");
            // A missing search, or a coordinate of 0 or less, counts as no result: a toast is
            // shown and nothing changes. Only lat and lng are taken from a valid search; address
            // keeps its old value.
            if (searchInfo == null || searchInfo.getLat() <= 0 || searchInfo.getLng() <= 0) {
                ToastUtils2.showToast(context, "暂无搜索结果");
                return;
            }
            lat = searchInfo.getLat();
            lng = searchInfo.getLng();
            applySearchResult(searchInfo);
        } else if (requestCodeMap == requestCode) {
            String address = data.getStringExtra("address");
            // Missing extras read as 0 and then fail the positive check below, so the stored
            // location is kept.
            double lat = data.getDoubleExtra("lat", 0);
            double lng = data.getDoubleExtra("lng", 0);
            String fragmentTag = data.getStringExtra("fragmentTag");
            // Children are told only when the map returned a different point with both coordinates
            // positive, e.g. 30.5/114.3 replacing 0/0. The same point, or a point with a 0
            // coordinate, leaves everything as it is.
            if (this.lat != lat || this.lng != lng) {
                if (lat > 0 && lng > 0) {
                    this.lat = lat;
                    this.lng = lng;
                    this.address = address;
                    dispatchLatLng(lat, lng, address);
                }
            }
            // The map screen can also pick a list. switchPattern treats "placeList" specially and
            // handles any other non-empty tag as parkList.
            if (!TextUtils.isEmpty(fragmentTag)) {
                switchPattern(fragmentTag);
            }
        }
    }

    @OnClick({R.id.iv_back, R.id.layout_search, R.id.tv_title_map, R.id.iv_switch_pattern})
    @Override
    public void onClick(View v) {
        LogUtils.d(TAG + "onClick: ParkFragment 点击事件11");
        // Every bound click is dropped while checkPermissions returns false.
        if (!checkPermissions()) {
            return;
        }
        LogUtils.d(TAG + "onClick: ParkFragment 点击事件22");
        switch (v.getId()) {
            // 返回
            case R.id.iv_back:
                onNavigationBack();
                break;
            // 切换停车场和停车空间
            case R.id.iv_switch_pattern:
                // The button toggles to the list that is not showing, recording a tracking event
                // for the choice first.
                if ("placeList".equals(currentTag)) {
                    AppHelper.trackEvent(context, R.string.btn_parking_select_parking_lot, null);
                    switchPattern("parkList");
                } else {
                    AppHelper.trackEvent(context, R.string.btn_parking_select_parking_place, null);
                    switchPattern("placeList");
                }
                break;
            // 标题上的搜索
            case R.id.layout_search:
                AppHelper.trackEvent(context, R.string.btn_parking_search, null);
                startActivityForResult(SearchActivity.newIntent(context), requestCodeSearch);
                break;
            // 标题上的地图
            case R.id.tv_title_map:
                AppHelper.trackEvent(context, R.string.btn_parking_map, null);
                // The map screen gets the current location; its result comes back under
                // requestCodeMap.
                startActivityForResult(ParkMapActivity.newIntent(context, lat, lng, address), requestCodeMap);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back button is hidden whenever the view is created.
        view.findViewById(R.id.iv_back).setVisibility(View.GONE);
        // 加载Fragment
        initFragment(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // initFragment reads this back to restore which list is shown.
        outState.putString("currentTag", currentTag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.park_layout;
    }
}
