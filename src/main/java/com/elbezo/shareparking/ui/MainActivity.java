/*
 * Switches between four tabs with showTab. showTab checks the tab's button, adds the chosen
 * fragment under a tag made from the button id, or shows it if it already exists, and hides the
 * others in one transaction. A tab shown again reloads itself. handleIntent acts on the extras
 * from the static intent builders, both at creation and in onNewIntent. resumedBefore keeps the
 * first onResume from reloading anything, and spaceFlag is kept for an account tab that is created
 * later.
 */
package com.elbezo.shareparking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.BannerInfo;
import com.elbezo.shareparking.ui.myorder.OrderFragment;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.PushManager;

/**
 * The main screen: four tabs (home, parking, orders, account) in the bottom RadioGroup, each
 * hosting its fragment in the content frame. Fragments are created when their tab is first
 * shown and hidden, not removed, when another tab is chosen.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /** Extra "launch": where the start came from (10 push, 17 order detail, 20 phone changed, 21 login). */
    private static final int LAUNCH_PUSH = 10;
    private static final int LAUNCH_ORDER = 17;

    RadioButton rbHome;
    RadioButton rbPark;
    RadioButton rbOrder;
    RadioButton rbMine;
    RadioGroup layoutTab;

    /**
     * Passed to MineFragment when that tab is created, so a tab opened later still gets the latest
     * value.
     */
    private int spaceFlag;
    /**
     * Stays false until the first onResume has finished, so a fresh start does not reload the tabs
     * twice.
     */
    private boolean resumedBefore;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Brings an existing MainActivity forward, closes the activities above it, and delivers
        // the intent to onNewIntent instead of making a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent createIntent(Context context) {
        return newIntent(context);
    }

    /** Opens the main screen, then the target of the start-up banner. */
    public static Intent newIntentWithBanner(Context context, BannerInfo bannerInfo) {
        Intent intent = newIntent(context);
        intent.putExtra("banner", bannerInfo);
        return intent;
    }

    public static Intent newIntentWithLaunch(Context context, int launch) {
        Intent intent = newIntent(context);
        intent.putExtra("launch", launch);
        return intent;
    }

    /**
     * Any "type" extra, whatever its value, leads handleIntent to show home and reload every tab.
     */
    public static Intent createIntentWithType(Context context, int type) {
        Intent intent = newIntent(context);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // When the activity is restored, the FragmentManager brings back the saved fragments under
        // their tags, so no new home fragment is added.
        if (savedInstanceState == null) {
            showTab(R.id.rb_home);
        }
        // This runs on restore too, so the extras of the starting intent are acted on again after
        // the activity is recreated.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored, so that later getIntent calls see the newest extras.
        setIntent(intent);
        handleIntent(intent);
    }

    /** Acts on the extras the callers put: a banner to open, a push to route, a tab to show. */
    private void handleIntent(Intent intent) {
        BannerInfo bannerInfo = (BannerInfo) intent.getSerializableExtra("banner");
        if (bannerInfo != null) {
            AppHelper.handleBannerClick(this, bannerInfo);
        }
        int launch = intent.getIntExtra("launch", 0);
        // Example: launch 21 matches neither constant, so it falls to the last branch and shows
        // home with a reload.
        if (LAUNCH_PUSH == launch) {
            PushManager.getInstance().handlePushIntent(this, intent);
        } else if (LAUNCH_ORDER == launch) {
            showTab(R.id.rb_order);
        } else if (launch != 0 || intent.hasExtra("type")) {
            // The login state may have changed: back on the home tab, every tab reloads.
            showTab(R.id.rb_home);
            reloadTabs();
        }
    }

    /**
     * Only tabs that already exist are reloaded. The others load when they are first shown.
     */
    private void reloadTabs() {
        HomeFragment home = (HomeFragment) findTab(R.id.rb_home);
        if (home != null) {
            home.refreshOnResume();
        }
        OrderFragment order = (OrderFragment) findTab(R.id.rb_order);
        if (order != null) {
            order.loadData();
        }
        MineFragment mine = (MineFragment) findTab(R.id.rb_mine);
        if (mine != null) {
            mine.reload();
        }
    }

    @Override
    public void onClick(View v) {
        showTab(v.getId());
    }

    /**
     * The tag is the key findTab uses. If it changes, the fragments restored under the old tags
     * are no longer found.
     */
    private String tagOf(int tabId) {
        return "tab_" + tabId;
    }

    private Fragment findTab(int tabId) {
        return getSupportFragmentManager().findFragmentByTag(tagOf(tabId));
    }

    /**
     * Any id that is not park, order or mine creates the home fragment.
     */
    private Fragment createTab(int tabId) {
        if (tabId == R.id.rb_park) {
            return ParkFragment.newInstance();
        } else if (tabId == R.id.rb_order) {
            return OrderFragment.newInstance();
        } else if (tabId == R.id.rb_mine) {
            return MineFragment.newInstance(spaceFlag);
        }
        return HomeFragment.newInstance();
    }

    /** Checks the tab's button and shows its fragment, hiding the others. */
    private void showTab(int tabId) {
        // Checking the button first keeps getCheckedTabId in step with the fragment shown.
        layoutTab.check(tabId);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        int[] tabs = {R.id.rb_home, R.id.rb_park, R.id.rb_order, R.id.rb_mine};
        boolean shownAgain = false;
        for (int id : tabs) {
            Fragment fragment = fm.findFragmentByTag(tagOf(id));
            if (id == tabId) {
                if (fragment == null) {
                    transaction.add(R.id.main_container, createTab(id), tagOf(id));
                } else {
                    transaction.show(fragment);
                    shownAgain = true;
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // commitNow makes the added fragment findable right away by the findTab calls below.
        // Allowing state loss lets it run after onSaveInstanceState without throwing.
        transaction.commitNowAllowingStateLoss();

        HomeFragment home = (HomeFragment) findTab(R.id.rb_home);
        // setGuideVisible needs the fragment's view, so a home fragment without a view is skipped.
        if (home != null && home.getView() != null) {
            home.setGuideVisible(tabId == R.id.rb_home);
        }
        // A new tab loads itself; one shown again reloads, as the login may have changed.
        if (shownAgain && tabId == R.id.rb_order) {
            ((OrderFragment) findTab(R.id.rb_order)).loadData();
        } else if (shownAgain && tabId == R.id.rb_mine) {
            ((MineFragment) findTab(R.id.rb_mine)).refresh();
        }
    }

    public int getCheckedTabId() {
        return layoutTab.getCheckedRadioButtonId();
    }

    public void showParkTab() {
        showTab(R.id.rb_park);
    }

    /** The flag of the user's own spaces: the account tab shows its space tip when positive. */
    public void setMineIndex(int spaceFlag) {
        // Stored first, so an account tab created later receives the same flag.
        this.spaceFlag = spaceFlag;
        MineFragment mine = (MineFragment) findTab(R.id.rb_mine);
        if (mine != null && mine.getView() != null) {
            mine.showSpaceTip(spaceFlag);
        }
    }

    /** Refreshes the parking lists, when the parking tab has been opened already. */
    public void refreshParkFragment(boolean refresh) {
        ParkFragment park = (ParkFragment) findTab(R.id.rb_park);
        if (refresh && park != null && park.getView() != null) {
            park.refreshLists();
        }
    }

    /** Hands a result obtained on another tab (a search from home) to the parking tab. */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        showTab(R.id.rb_park);
        // Not null here, because showTab has just committed the park fragment with commitNow.
        findTab(R.id.rb_park).onActivityResult(requestCode, resultCode, data);
    }

    /** Back on this screen (not its first start), the home tab reloads the user's order, the account tab the login. */
    @Override
    protected void onResume() {
        super.onResume();
        HomeFragment home = (HomeFragment) findTab(R.id.rb_home);
        // An account tab that is checked was created by showTab, so the cast and the call below
        // find a fragment.
        if (resumedBefore && home != null && home.getView() != null && getCheckedTabId() == R.id.rb_home) {
            home.refreshOnResume();
        } else if (resumedBefore && getCheckedTabId() == R.id.rb_mine) {
            ((MineFragment) findTab(R.id.rb_mine)).refresh();
        }
        // Set at the end, so only resumes after the first one reload.
        resumedBefore = true;
    }
}
