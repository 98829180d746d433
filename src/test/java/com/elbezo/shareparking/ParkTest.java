/*
 * Robolectric tests that drive the app's park screens against a backend started once for the
 * class: the park tab's list and filters, search and its history, park detail and images, the map,
 * the space list, booking, fees, refusals and navigation. Robolectric never links activities, so
 * each flow crosses screens by hand. `started` takes the intent a screen launched, a new activity
 * is built from it, and results go back through `receiveResult`. `Backend.waitFor` polls until the
 * screens show what the server answered, while `settle` and `pump` run pending work. `PlaceNames`
 * answers every `Geocoder` lookup, and the `@Before` method signs in and sets the city before each
 * test.
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.model.ParkInfo;
import com.elbezo.shareparking.model.PlateInfo;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.ui.ViewImagesActivity;
import com.elbezo.shareparking.ui.park.OrderActivity;
import com.elbezo.shareparking.ui.park.OrderSpaceActivity;
import com.elbezo.shareparking.ui.park.OrderSuccessActivity;
import com.elbezo.shareparking.ui.park.ParkDetailActivity;
import com.elbezo.shareparking.ui.park.ParkMapActivity;
import com.elbezo.shareparking.ui.park.SearchActivity;
import com.elbezo.shareparking.ui.park.SpaceListActivity;
import com.elbezo.shareparking.ui.setting.LicensePlateListActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.views.recyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.elbezo.shareparking.views.wheel.WheelView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParkTest.PlaceNames.class)
public class ParkTest {
    /**
     * Park id that the tests expect to show as 高新大厦; 27 is used for 会展中心停车场 and 29 for the park
     * with one space.
     */
    private static final long GAOXIN = 26;
    /** The park area's driver: a plate of his own, no orders but the ones these tests book. */
    private static final String DRIVER = "13800000030";

    /**
     * Runs once before any test, so every test talks to the same server; later `Backend.start()`
     * calls give the tests that server to settle or query.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** Signed in, in Shenzhen (the city the city picker leaves), with location access granted. */
    @Before
    public void signedInInShenzhen() {
        // Location permissions are granted before any screen is built, so screens that ask for
        // location do not stop at a permission prompt.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The city is set after signing in, so every screen built in a test reads the same city
        // centre for its distances.
        Backend.signIn("13800000001");
        MyApplication.getInstance().setCityInfo(new MainCityInfo(440300, "深圳", 22.543099, 114.057868, 440000));
    }

    // ---------------------------------------------------------------- 1. the park tab

    @Test
    public void parkTabListsTheCityParksNarrowedByDistrictAndStatus() {
        // `openParkTab` has already switched to the park tab and pumped, so its list view exists,
        // though its data may not yet.
        MainActivity main = openParkTab();
        View tab = main.findViewById(R.id.layout_content);
        RecyclerView list = tab.findViewById(R.id.recycler);
        // The list fills from the server asynchronously, so the test polls instead of reading the
        // adapter at once.
        assertTrue(Backend.waitFor(() -> names(list).contains("会展中心停车场")));
        assertTrue(names(list).contains("高新大厦"));
        assertFalse(names(list).contains("海岸城地下车库")); // not open: the default status filter

        View menu = tab.findViewById(R.id.layout_menu_content);
        // Each filter change below starts from a settled server, so the following `waitFor` sees
        // only the reload that this change caused.
        Backend.settle(Backend.start()); // the list's refresh has ended
        tab.findViewById(R.id.layout_status).performClick();
        // `click` climbs to the menu entry's clickable parent, because the text view that `find`
        // returns may not take clicks itself.
        click(find(menu, "全部车场"));
        assertTrue(Backend.waitFor(() -> names(list).contains("海岸城地下车库")));

        Backend.settle(Backend.start());
        tab.findViewById(R.id.layout_district).performClick();
        // District entries come from the server, so the test waits for the entry to be shown
        // before tapping it.
        assertTrue(Backend.waitFor(() -> find(menu, "福田区") != null));
        click(find(menu, "福田区"));
        // An exact list: the district filter and the all-status filter together leave one park.
        assertTrue(Backend.waitFor(() -> names(list).equals(List.of("会展中心停车场"))));

        Backend.settle(Backend.start());
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // a tapped park is booked
        // The tapped row's park id reaches the booking screen as the `parkId` extra; 27 is the
        // park in the first row.
        assertEquals(27, started(main, OrderActivity.class).getLongExtra("parkId", 0));
    }

    // ---------------------------------------------------------------- 2. search

    @Test
    public void searchTipReordersTheParkTabAndIsKeptInTheHistory() {
        MainActivity main = openParkTab();
        RecyclerView list = main.findViewById(R.id.layout_content).findViewById(R.id.recycler);
        assertTrue(Backend.waitFor(() -> !names(list).isEmpty()));
        assertEquals("会展中心停车场", names(list).get(0)); // nearest to the city centre
        Backend.settle(Backend.start()); // the list's refresh has ended
        main.findViewById(R.id.layout_search).performClick();
        Intent search = started(main, SearchActivity.class);
        // The search screen is built from the intent the main screen started, since Robolectric
        // does not launch it.
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        TextView footer = ((HeaderAndFooterRecyclerViewAdapter) ((RecyclerView) screen.findViewById(R.id.lv_history))
                .getAdapter()).getFooterView().findViewById(R.id.tv);
        // Until a search is stored, the history list's footer reads "no history yet".
        assertTrue(Backend.waitFor(() -> "暂无搜索历史".equals(footer.getText().toString()))); // no history yet

        EditText input = screen.findViewById(R.id.et_search);
        input.setText("");
        // An empty query only toasts a prompt and does not search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        SpannableString typed = new SpannableString("海岸城\uD83D\uDE00"); // with an emoji, as an input method's composing text
        typed.setSpan(new UnderlineSpan(), 0, typed.length(), Spanned.SPAN_COMPOSING);
        input.setText(typed);
        // The field drops the emoji and keeps only the text before it.
        assertEquals("海岸城", input.getText().toString());
        RecyclerView tips = screen.findViewById(R.id.lv_associate);
        // Tips come from `PlaceNames.getFromLocationName`, so only text containing 海岸城 gives a
        // tip.
        assertTrue(Backend.waitFor(() -> tips.isShown() && find(tips, "海岸城") != null));
        click(find(tips, "海岸城"));
        assertTrue(screen.isFinishing());
        // Picking a tip finishes the search screen, and its result intent is handed to the main
        // screen by hand.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // The list is now ordered from the picked place at 22.5170, 113.9350 rather than from the
        // city centre, which puts 高新大厦 first.
        assertTrue(Backend.waitFor(() -> !names(list).isEmpty() && "高新大厦".equals(names(list).get(0))));
        assertEquals("离我最近", ((TextView) main.findViewById(R.id.rb_order)).getText().toString());

        // A fresh search screen reads the stored history, which is how the test shows the pick was
        // kept.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, SearchActivity.newIntent(main)).setup().get();
        RecyclerView history = again.findViewById(R.id.lv_history);
        assertTrue(Backend.waitFor(() -> history.getAdapter().getItemCount() > 1)); // the search and the footer
    }

    /** The map SDK's place search finds this place: 海岸城 in Nanshan. */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        /**
         * Reporting the geocoder as present lets the app call the lookups below instead of
         * treating geocoding as unavailable.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Reverse lookups always return an empty list.
            return new ArrayList<>();
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Only names containing 海岸城 give one address; any other name gives an empty list, so
            // searches for other text find no tips.
            List<Address> out = new ArrayList<>();
            if (name.contains("海岸城")) {
                Address a = new Address(Locale.CHINA);
                a.setFeatureName("海岸城");
                a.setAdminArea("广东省");
                a.setLocality("深圳市");
                a.setSubLocality("南山区");
                a.setAddressLine(0, "文心五路33号");
                a.setLatitude(22.5170);
                a.setLongitude(113.9350);
                out.add(a);
            }
            return out;
        }
    }

    // ---------------------------------------------------------------- 3. park detail and images

    @Test
    public void parkDetailShowsTheParkItsPricesAndImages() {
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.newIntent(RuntimeEnvironment.getApplication(), GAOXIN)).setup().get();
        // Tapping the park name row on the booking screen starts the detail screen, which is then
        // built from that intent.
        order.findViewById(R.id.layout_name).performClick();
        ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class,
                started(order, ParkDetailActivity.class)).setup().get();

        assertTrue(Backend.waitFor(() -> find(detail.getWindow().getDecorView(), "高新大厦") != null));
        assertNotNull(find(detail.getWindow().getDecorView(), "科技园南区"));
        assertNotNull(find(detail.getWindow().getDecorView(), "3.00")); // the price table: 3 yuan a unit
        ViewPager images = detail.findViewById(R.id.slider_banner_pager);
        // The banner's adapter is set only after the park's images load, so the test waits for
        // both the adapter and a page view.
        assertTrue(Backend.waitFor(() -> images.getAdapter() != null && images.getChildCount() > 0));
        assertEquals(2, images.getAdapter().getCount());

        // A tap on the first banner page opens the image viewer for that page.
        images.getChildAt(0).performClick();
        Intent viewer = started(detail, ViewImagesActivity.class);
        ViewImagesActivity shown = Robolectric.buildActivity(ViewImagesActivity.class, viewer).setup().get();
        // The viewer's title is the park name followed by the image's number counted from 1.
        assertEquals("高新大厦 1", shown.getTitle().toString());
    }

    // ---------------------------------------------------------------- 4. the parks on the map

    @Test
    public void mapShowsAMarkerPerParkWhoseCardBooksAndBackReturnsThePoint() {
        MainActivity main = openParkTab();
        main.findViewById(R.id.tv_title_map).performClick();
        Intent mapIntent = started(main, ParkMapActivity.class);
        ParkMapActivity map = Robolectric.buildActivity(ParkMapActivity.class, mapIntent).setup().get();
        MapView mapView = map.findViewById(R.id.map_view);
        // Markers are added once the park data loads, so the test polls the map's on-screen
        // markers.
        assertTrue(Backend.waitFor(() -> !mapView.getMap().getMapScreenMarkers().isEmpty()));
        Marker marker = null;
        for (Marker m : mapView.getMap().getMapScreenMarkers()) {
            // The loop keeps the last marker with this title; `null` stays and fails the next
            // assertion if no marker has it.
            if ("会展中心停车场".equals(m.getTitle())) marker = m;
        }
        assertNotNull(marker);

        map.onMarkerClick(marker); // the map's tap on the marker
        View card = map.findViewById(R.id.layout_info_window);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("会展中心停车场", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        // The card's order button starts the booking screen for the marker's park, 27.
        card.findViewById(R.id.btn_order).performClick();
        Intent book = started(map, OrderActivity.class);
        assertEquals(OrderActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(27, book.getLongExtra("parkId", 0));

        // Back on the map returns `RESULT_OK` with the `lat` the map was opened with and the
        // `parkList` fragment tag.
        map.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent back = shadowOf(map).getResultIntent();
        assertEquals(mapIntent.getDoubleExtra("lat", 0), back.getDoubleExtra("lat", -1), 0);
        assertEquals("parkList", back.getStringExtra("fragmentTag"));
        // The map's result is handed to the main screen by hand, then pumped, and the main screen
        // shows the list tab again.
        shadowOf(main).receiveResult(mapIntent, Activity.RESULT_OK, back);
        Backend.pump();
        assertTrue(main.findViewById(R.id.layout_content).findViewById(R.id.recycler).isShown());
    }

    // ---------------------------------------------------------------- 5. the space list, 6. booking a space

    @Test
    public void spaceListOfAParkBooksAChosenSpace() {
        // Booking needs the driver's account, because `pickPlate` hands back the plate the driver
        // owns.
        Backend.signIn(DRIVER);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.newIntent(RuntimeEnvironment.getApplication(), 27)).setup().get();
        // The park name is shown only after the park loads, and the menu item is sent only after
        // that.
        assertTrue(Backend.waitFor(() -> "会展中心停车场".equals(((TextView) order.findViewById(R.id.tv_name)).getText().toString())));
        // A `RoboMenuItem` with the menu's id stands in for tapping the toolbar item.
        order.onMenuItemClick(new RoboMenuItem(R.id.action_choose_space));
        SpaceListActivity spaces = Robolectric.buildActivity(SpaceListActivity.class,
                started(order, SpaceListActivity.class)).setup().get();
        RecyclerView list = spaces.findViewById(R.id.recycler);
        assertTrue(Backend.waitFor(() -> find(list, "A-031") != null));

        // A tap on the space's row opens the booking screen for that space.
        click(find(list, "A-031"));
        OrderSpaceActivity book = Robolectric.buildActivity(OrderSpaceActivity.class,
                started(spaces, OrderSpaceActivity.class)).setup().get();
        assertEquals("A-031", ((TextView) book.findViewById(R.id.tv_place)).getText().toString());
        pickPlate(book);
        Backend.settle(Backend.start());
        book.findViewById(R.id.btn_order).performClick();
        // After the order button, `confirm` taps the confirm dialog's positive button and pumps
        // the booking request.
        confirm();
        // A successful booking finishes the booking screen and starts the success page, which
        // shows the booked space.
        assertTrue(Backend.waitFor(() -> book.isFinishing()));
        OrderSuccessActivity success = Robolectric.buildActivity(OrderSuccessActivity.class,
                started(book, OrderSuccessActivity.class)).setup().get();
        assertEquals("A-031", ((TextView) success.findViewById(R.id.tv_space)).getText().toString());
    }

    @Test
    public void bookingAtAParkMakesAnOrderOnTheServerAndOpensTheSuccessPage() throws Exception {
        Backend.signIn(DRIVER);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.newIntent(RuntimeEnvironment.getApplication(), GAOXIN)).setup().get();
        // The empty layout is hidden once the park's data has loaded, so the plate and time are
        // picked only after that.
        assertTrue(Backend.waitFor(() -> order.findViewById(R.id.layout_empty).getVisibility() == View.GONE));
        pickPlate(order);
        pickEndDay(order, 1);
        TextView cost = order.findViewById(R.id.tv_cost);
        // The cost is fetched after the exit time changes, so the test polls for the estimate's
        // text.
        assertTrue(Backend.waitFor(() -> cost.getText().toString().startsWith("约 ￥")));
        order.findViewById(R.id.layout_cost).performClick(); // the park's prices
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "3.00") != null));
        ShadowDialog.getLatestDialog().dismiss();

        order.findViewById(R.id.btn_order).performClick();
        confirm();
        assertTrue(Backend.waitFor(() -> order.isFinishing()));
        Intent done = started(order, OrderSuccessActivity.class);
        // The booking screen passes the server's order to the success page as a serialized
        // `OrderDetail`.
        OrderDetail booked = (OrderDetail) done.getSerializableExtra("orderDetail");
        OrderSuccessActivity success = Robolectric.buildActivity(OrderSuccessActivity.class, done).setup().get();
        // No space was chosen, so the space shown is one the server assigned at this park.
        assertTrue(((TextView) success.findViewById(R.id.tv_space)).getText().toString().startsWith("B2-"));
        // The order is also checked on the server, through the same order list the order tab asks
        // for.
        assertTrue(userOrders(DRIVER).contains("\"tradeNo\":\"" + booked.tradeNo + "\""));
    }

    /** An entry later than the free first quarter: the booking fee is to pay, through the pay screen. */
    @Test
    public void bookingAheadLeavesTheBookingFeeToPay() throws Exception {
        Backend.signIn(DRIVER);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.newIntent(RuntimeEnvironment.getApplication(), GAOXIN)).setup().get();
        assertTrue(Backend.waitFor(() -> order.findViewById(R.id.layout_empty).getVisibility() == View.GONE));
        pickPlate(order);
        // The planned entry time is picked on its own picker; its first wheel moves the entry
        // later.
        order.findViewById(R.id.layout_enterdate_plan).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        ((WheelView) entry.findViewById(R.id.wv0)).setCurrentItem(2); // half an hour on or more: 担保￥5.00
        entry.findViewById(R.id.tv_sure).performClick();
        // The service charge field shows the fee that goes with the picked entry time.
        assertEquals("5.00", ((TextView) order.findViewById(R.id.tv_service_charge)).getText().toString());
        pickEndDay(order, 1);

        order.findViewById(R.id.btn_order).performClick();
        confirm();
        // This booking ends on the pay screen instead of the success page, so the test waits for
        // any started activity.
        assertTrue(Backend.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null));
        Intent pay = started(order, PayActivity.class);
        // The `amount` extra counts hundredths of a yuan: 500 for the 5.00 shown.
        assertEquals(500, pay.getLongExtra("amount", 0));
        String orders = userOrders(DRIVER);
        String tradeNo = pay.getStringExtra("tradeNo");
        // The text from this order's `tradeNo` onward is searched, so a match on an earlier order
        // in the list cannot pass the check.
        String booked = orders.substring(orders.indexOf("\"tradeNo\":\"" + tradeNo + "\""));
        assertTrue(booked, booked.contains("\"flags\":1,") && booked.contains("\"bookFee\":500,"));
    }

    /** The fee is the park's price for each started 15 minutes, capped at 60 yuan a day; no plate: the prompt. */
    @Test
    public void feeForThePeriodFromTheParkPricesAndNoPlateNoBooking() {
        Backend.signIn("13800000002"); // no plate, no coupon
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.newIntent(RuntimeEnvironment.getApplication(), GAOXIN)).setup().get();
        assertTrue(Backend.waitFor(() -> order.findViewById(R.id.layout_empty).getVisibility() == View.GONE));
        pickEndDay(order, 2);
        TextView cost = order.findViewById(R.id.tv_cost);
        assertTrue(Backend.waitFor(() -> cost.getText().toString().startsWith("约 ￥")));
        // The planned entry and exit times sit in the views' tags as "yyyy-MM-dd HH:mm" strings;
        // their difference in milliseconds is divided down to minutes.
        long minutes = (parse(order.findViewById(R.id.tv_enddate_plan).getTag()) - parse(order.findViewById(R.id.tv_enterdate_plan).getTag())) / 60000;
        long fee = 0;
        // Each 1440-minute day is charged separately: `(m + 14) / 15` rounds up to started
        // quarters at 300 each, capped at 6000. For 2900 minutes: 1440 gives 96 × 300 = 28800,
        // capped to 6000; the next 1440 gives 6000; the last 20 give 2 × 300 = 600; the total is
        // 12600.
        for (long left = minutes; left > 0; left -= 1440) {
            fee += Math.min((Math.min(left, 1440) + 14) / 15 * 300, 6000);
        }
        assertEquals("约 ￥" + AppHelper.formatYuan(fee), cost.getText().toString());

        order.findViewById(R.id.btn_order).performClick();
        // With no plate picked, the order button only toasts the prompt and sends no booking.
        assertEquals("请选择车牌号", ShadowToast.getTextOfLatestToast());
    }

    /** The park's one space is free for two days: three days on, the pre-check and the booking refuse. */
    @Test
    public void aPeriodWithNoFreeSpaceIsRefused() {
        Backend.signIn(DRIVER);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.newIntent(RuntimeEnvironment.getApplication(), 29)).setup().get();
        assertTrue(Backend.waitFor(() -> order.findViewById(R.id.layout_empty).getVisibility() == View.GONE));
        pickPlate(order);
        pickEndDay(order, 3);
        // The check runs as soon as the exit time is picked, before any booking, and toasts that
        // no space is free.
        assertTrue(Backend.waitFor(() -> "当前时段无可用车位，请调整出场时间".equals(ShadowToast.getTextOfLatestToast())));

        order.findViewById(R.id.btn_order).performClick();
        // The booking is still sent, and the server's refusal comes back in a dialog that leaves
        // the booking screen open.
        confirm();
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "无可用车位") != null));
        assertFalse(order.isFinishing());
    }

    // ---------------------------------------------------------------- 7. navigation

    @Test
    public void navigationHandsTheParkToTheMapApp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registering an activity with a `VIEW` filter for the `geo` scheme gives the navigation
        // intent somewhere to resolve.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Navigate");
        pm.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        pm.addIntentFilterForActivity(maps, geo);

        ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class,
                ParkDetailActivity.createIntent(app, GAOXIN)).setup().get();
        assertTrue(Backend.waitFor(() -> find(detail.getWindow().getDecorView(), "高新大厦") != null));
        detail.findViewById(R.id.tv_nav).performClick();
        // The first intent started is the map app's `geo:` view, carrying the park's coordinates.
        Intent navi = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        assertTrue(navi.getData().toString(), navi.getData().toString().startsWith("geo:22.5405,113.953"));
    }

    // ---------------------------------------------------------------- helpers

    /** The plate picker hands back the driver's plate. */
    static void pickPlate(Activity screen) {
        // Tapping the plate field starts the plate list; its result is delivered by hand, carrying
        // a `PlateInfo` under `data` as the list would return it.
        screen.findViewById(R.id.tv_plate).performClick();
        PlateInfo plate = new PlateInfo();
        plate.id = "9030";
        plate.plateNo = "粤B30030";
        shadowOf(screen).receiveResult(started(screen, LicensePlateListActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("data", plate));
    }

    /** Picks the exit time on the day this many days on in the time picker. */
    static void pickEndDay(Activity screen, int days) {
        screen.findViewById(R.id.layout_enddate_plan).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wv0)).setCurrentItem(days);
        picker.findViewById(R.id.tv_sure).performClick();
        // Pumping after the picker closes lets the screen's cost and availability requests go out.
        Backend.pump();
    }

    /** The confirm dialog's 知道了. */
    static void confirm() {
        // Waits until an `AlertDialog` is both the latest dialog and showing, so an earlier dialog
        // that was dismissed is not clicked.
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.pump();
    }

    private static long parse(Object minute) {
        try {
            // The default time zone parses both tags alike, so the minute difference in the fee
            // test does not depend on it; any parse failure is rethrown as an `AssertionError` so
            // the test fails there.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(minute.toString()).getTime();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The user's orders as the server lists them (the order tab's request). */
    private static String userOrders(String mobile) throws Exception {
        // Requests up to 100 orders in one page with the session token of the given mobile, so the
        // new order is in that single page.
        HttpURLConnection http = (HttpURLConnection) new URL(Backend.start().url() + "/app/v3/order/userList?size=100").openConnection();
        http.setRequestProperty("token", Backend.start().openSession(mobile));
        try (InputStream in = http.getInputStream()) {
            // Escaped quotes are unescaped so that searches for `"tradeNo":"…"` match even where
            // the order data is nested as a string.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\\\"", "\"");
        }
    }


    /**
     * Builds the main screen and taps the park tab's radio button, then pumps so the tab's first
     * load starts.
     */
    private static MainActivity openParkTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        main.findViewById(R.id.layout_tab).findViewById(R.id.rb_park).performClick();
        Backend.pump();
        return main;
    }

    /** The latest activity of this class that the activity started. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent found = null;
        // Drains every intent the activity has started and keeps the last match, so a later call
        // sees only intents started after this one; intents with no component are skipped.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) found = next;
        }
        // Fails the test, naming the screen, when the activity never started it.
        assertNotNull(screen.getSimpleName() + " not started", found);
        return found;
    }

    /** The park names the list holds. */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's data rather than the views, so parks scrolled off screen are counted
        // too; it assumes a `BaseQuickAdapter` of `ParkInfo`.
        for (Object park : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) out.add(((ParkInfo) park).name);
        return out;
    }

    /** The first shown text view under root whose text contains the text. */
    static TextView find(View root, String text) {
        // Depth first, a view before its children; the match is a substring, so "3.00" also
        // matches "13.00", and views not shown are skipped.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view or its nearest clickable parent, as a tap on it does. */
    static void click(View view) {
        View v = view;
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Backend.pump();
    }
}
