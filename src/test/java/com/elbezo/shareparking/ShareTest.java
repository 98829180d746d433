/*
 * Drives the space-sharing screens end to end under Robolectric against a stub HTTP server, then
 * reads the server's copy of each space to check what the screens sent. Before each test a backend
 * server is taken and the owner account signs in. Setup goes straight through call and result to
 * the same endpoints the app uses. Activities are opened with open, followed through their started
 * intents with next, and handed results with receiveResult, because nothing launches on its own.
 * Asynchronous loading is polled with Backend.waitFor rather than assumed done. Each space gets a
 * fresh code from code(), so lookups by code find only the test's own spaces.
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.model.ReleaseSpaceInfo;
import com.elbezo.shareparking.model.SimpleParkInfo;
import com.elbezo.shareparking.model.SpaceInfo;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.TakePhotoActivity;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderDetailRentActivity;
import com.elbezo.shareparking.ui.park.OrderActivity;
import com.elbezo.shareparking.ui.park.OrderSpaceActivity;
import com.elbezo.shareparking.ui.park.OrderSuccessActivity;
import com.elbezo.shareparking.ui.park.SpaceListActivity;
import com.elbezo.shareparking.ui.share.AddSpaceActivity;
import com.elbezo.shareparking.ui.share.ApplyDelayActivity;
import com.elbezo.shareparking.ui.share.DateEditActivity;
import com.elbezo.shareparking.ui.share.ExcludeListActivity;
import com.elbezo.shareparking.ui.share.ParkListActivity;
import com.elbezo.shareparking.ui.share.PricesEditActivity;
import com.elbezo.shareparking.ui.share.ShareConfirmActivity;
import com.elbezo.shareparking.ui.share.ShareDetailActivity;
import com.elbezo.shareparking.ui.share.ShareDetailUnreleasedActivity;
import com.elbezo.shareparking.ui.share.ShareListActivity;
import com.elbezo.shareparking.ui.share.ShareMaterialActivity;
import com.elbezo.shareparking.ui.share.ShareSetPeriodActivity;
import com.elbezo.shareparking.ui.share.ShareSetPriceActivity;
import com.elbezo.shareparking.ui.share.ShareSetTimeActivity;
import com.elbezo.shareparking.ui.share.WeeksEditActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.Upload.UploadInfo;
import com.elbezo.shareparking.views.WarmTipView;
import com.elbezo.shareparking.views.wheel.WheelView;
import com.elbezo.stubserver.OrderRoutes;
import com.elbezo.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Park and floor ids sent with every space made through addSpace. The links test hands back a
     * SimpleParkInfo pairing "26" with 高新大厦, the park name the screens use.
     */
    private static final long PARK = 26, FLOOR = 261;
    /**
     * Appended by code() and raised on every call, so two codes made in the same microsecond
     * window still differ.
     */
    private static int serial;
    /**
     * The current test's stub server, as returned by Backend.start() before each test; call,
     * assertPage and the request counts all read it.
     */
    private StubServer server;

    /**
     * Runs once for the class; signIn calls Backend.start again before every test and keeps the
     * server that call returns.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /**
     * Signs in with the same mobile number that addSpace registers every space to, so the owner
     * screens list the spaces the helpers make.
     */
    @Before
    public void signIn() {
        server = Backend.start();
        Backend.signIn("13800000001");
    }

    /** Job 1: from the mine tab's 我的车位, a new space with its park, floor, number and papers. */
    @Test
    public void addsASpaceWithItsPapersFromTheMineTab() throws Exception {
        // setup() carries the activity through create, start and resume. Backend.pump() runs after
        // the tab switch and before layout_place is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(app())).setup().get();
        main.findViewById(R.id.layout_tab).findViewById(R.id.rb_mine).performClick();
        Backend.pump();
        main.findViewById(R.id.layout_place).performClick();
        // next consumes the started intent, so the list is opened from the very intent the main
        // screen built.
        ShareListActivity list = open(ShareListActivity.class, next(main));
        list.findViewById(R.id.layout_add).performClick();
        AddSpaceActivity add = open(AddSpaceActivity.class, next(list));

        add.findViewById(R.id.layout_park).performClick();
        // Kept because receiveResult must be given the same intent that started the park list.
        Intent toParks = next(add);
        ParkListActivity parks = open(ParkListActivity.class, toParks);
        RecyclerView parkRows = parks.findViewById(R.id.recycler);
        // The park rows load from the stub asynchronously, so the row is polled for before it is
        // clicked.
        assertTrue(Backend.waitFor(() -> row(parkRows, R.id.tv, "高新大厦") != null));
        row(parkRows, R.id.tv, "高新大厦").performClick();
        // Robolectric never runs a started activity or returns its result. The park list's result,
        // set by the row click, is handed back to the add screen by hand.
        shadowOf(add).receiveResult(toParks, Activity.RESULT_OK, shadowOf(parks).getResultIntent());
        add.findViewById(R.id.layout_floor).performClick();
        assertTrue(Backend.waitFor(ShareTest::wheelsShown)); // the floors, once loaded
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals("B1", ((TextView) add.findViewById(R.id.tv_floor)).getText().toString());
        // A fresh code, so this space can be told apart from any left by earlier tests.
        String code = code();
        ((EditText) add.findViewById(R.id.et_space)).setText(code);
        ((EditText) add.findViewById(R.id.et_phone)).setText("13800000001");

        add.findViewById(R.id.layout_material).performClick();
        Intent toPapers = next(add);
        ShareMaterialActivity papers = open(ShareMaterialActivity.class, toPapers);
        papers.findViewById(R.id.layout_property).performClick();
        // The camera screen is only checked as the target. Its result is faked with one UploadInfo
        // list under "data".
        Intent toCamera = next(papers);
        assertEquals(TakePhotoActivity.class.getName(), toCamera.getComponent().getClassName());
        ArrayList<UploadInfo> photos = new ArrayList<>();
        photos.add(new UploadInfo("/sdcard/deed.jpg", "deed.webp", "space"));
        shadowOf(papers).receiveResult(toCamera, Activity.RESULT_OK, new Intent().putExtra("data", photos));
        // The papers screen's btn sets its result intent, which the add screen then receives and
        // shows as 已完善.
        papers.findViewById(R.id.btn).performClick();
        shadowOf(add).receiveResult(toPapers, Activity.RESULT_OK, shadowOf(papers).getResultIntent());
        assertEquals("已完善", ((TextView) add.findViewById(R.id.tv_material)).getText().toString());

        // Submitting first shows a notice. Its positive button sends the create request, and the
        // success dialog appears only once the stub answers.
        add.findViewById(R.id.btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // 阅读并同意
        assertTrue(Backend.waitFor(() -> dialogSays("创建车位成功，是否预发布车位？")));
        // The photo goes out through a started service whose "files" extra holds the UploadInfo
        // list. By now that list carries a photoType of 2 and the new space's id, which must match
        // the id passed to the period screen.
        Intent upload = shadowOf(app()).getNextStartedService();
        UploadInfo sent = ((ArrayList<UploadInfo>) upload.getSerializableExtra("files")).get(0);
        assertEquals(2, sent.photoType);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent toPeriod = next(add);
        assertEquals(ShareSetPeriodActivity.class.getName(), toPeriod.getComponent().getClassName());
        assertEquals(sent.spaceId, String.valueOf(toPeriod.getLongExtra("spaceId", 0)));

        // The server's own copy of the space must hold what the form sent.
        JsonObject space = detail(toPeriod.getLongExtra("spaceId", 0));
        assertEquals(code, space.get("code").getAsString());
        assertEquals("B1", space.get("floor").getAsString());
        assertEquals(257, space.get("flags").getAsInt());
    }

    /** Job 2: the list's 发布 button through period, times, prices and confirm; the server lists the space. */
    @Test
    public void publishesASpaceThroughPeriodTimesAndPrices() throws Exception {
        String code = code();
        // Only the publishing goes through the screens; the space itself is registered straight on
        // the stub.
        long id = addSpace(code, 0, 0);
        ShareListActivity list = open(ShareListActivity.class, ShareListActivity.newIntent(app()));
        RecyclerView rows = list.findViewById(R.id.recycler);
        assertTrue(Backend.waitFor(() -> row(rows, R.id.tv_space, code) != null));
        row(rows, R.id.tv_space, code).findViewById(R.id.btn_share).performClick();
        ShareSetPeriodActivity period = open(ShareSetPeriodActivity.class, next(list));
        period.findViewById(R.id.btn).performClick();
        ShareSetTimeActivity time = open(ShareSetTimeActivity.class, next(period));
        LinearLayout weeks = time.findViewById(R.id.layout_weeks);
        // Checks the first five weekday boxes, which the server stores as the weekDays of 31
        // asserted below (1+2+4+8+16).
        for (int i = 0; i < 5; i++) {
            ((CheckBox) weeks.getChildAt(i)).setChecked(true);
        }
        time.findViewById(R.id.layout_intervals).performClick(); // adds 09:00-17:00
        ((LinearLayout) time.findViewById(R.id.layout_interval_list)).getChildAt(0).findViewById(R.id.tv_end).performClick();
        // The first interval row's tv_end opens this picker. Moving wv3 and confirming makes the
        // end 20:00, as both the confirm screen and the server show.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wv3)).setCurrentItem(20);
        picker.findViewById(R.id.tv_sure).performClick();
        time.findViewById(R.id.btn).performClick();
        ShareSetPriceActivity price = open(ShareSetPriceActivity.class, next(time));
        // The price rows are built from the park's prices on the stub, so the screen is waited on
        // before its defaults are submitted; the first price comes back as 300 fen.
        assertTrue(Backend.waitFor(() -> price.findViewById(R.id.layout_busy_list).isShown()));
        price.findViewById(R.id.btn).performClick();
        ShareConfirmActivity confirm = open(ShareConfirmActivity.class, next(price));
        assertEquals("09:00 至 20:00", ((TextView) confirm.findViewById(R.id.tv_intervals)).getText().toString());
        confirm.findViewById(R.id.btn_release).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The toast appears only after the stub accepts the listing, so the server is read only
        // once it shows.
        assertTrue(Backend.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast())));

        JsonObject space = detail(id);
        assertEquals(1, space.get("flags").getAsInt());
        JsonObject listing = space.getAsJsonObject("spaceListing");
        assertEquals(31, listing.get("weekDays").getAsInt());
        assertEquals(2, listing.get("listType").getAsInt());
        assertEquals("20:00", listing.getAsJsonArray("listingTimes").get(0).getAsJsonObject().get("endTimeStr").getAsString());
        assertEquals(300, space.getAsJsonArray("price").get(0).getAsJsonObject().get("spacePrice").getAsInt());
    }

    /** A published space is offered in its park only within its listing: not before its period starts. */
    @Test
    public void aPublishedSpaceIsOfferedOnlyWithinItsListing() throws Exception {
        String later = code(), now = code();
        // publish starts later's listing tomorrow at 08:00, while now's listing is written
        // directly from today 00:00 for all seven days. So only now falls inside its period when
        // the park's spaces load.
        publish(addSpace(later, 0, 0), "");   // from tomorrow 08:00
        result("app/listing/addVersion2", "spaceId", "" + addSpace(now, 0, 0), "startDate", day(0) + " 00:00",
                "endDate", day(8) + " 08:00", "weekDays", "127", "intervals", "", "excludeDays", "", "prices", prices(PARK, 0));
        SpaceListActivity spaces = open(SpaceListActivity.class, SpaceListActivity.newIntent(app(), PARK, "高新大厦"));
        RecyclerView list = spaces.findViewById(R.id.recycler);
        List<String> offered = new ArrayList<>();
        // The offered names are rebuilt from the adapter's data on every poll. Once now appears,
        // the same snapshot is checked for later.
        assertTrue(Backend.waitFor(() -> {
            offered.clear();
            for (Object sp : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) offered.add(((SpaceInfo) sp).spaceName);
            return offered.contains(now);
        }));
        assertFalse(offered.contains(later));
    }

    /** A published space's own prices reach its row, the booking screen and its price table: the busy-day ones on a busy day. */
    @Test
    public void aPublishedSpaceShowsItsOwnPrices() throws Exception {
        String code = code();
        // Unlike publish, listFromToday makes the space bookable today.
        listFromToday(code, day(8) + " 08:00", 150, 100);   // 1.50 a unit on busy days, 1.00 on idle ones
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The row and the booking screen show the price without trailing zeros, while the price
        // dialog's table shows two decimals.
        String price = weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY ? "1.5" : "1";   // busy: Monday to Friday
        SpaceListActivity spaces = open(SpaceListActivity.class, SpaceListActivity.newIntent(app(), PARK, "高新大厦"));
        View row = spaceRow(spaces, code);
        assertEquals(price, text(row, R.id.tv_price));
        row.performClick();
        OrderSpaceActivity order = open(OrderSpaceActivity.class, next(spaces));
        assertEquals("￥" + price, text(order, R.id.tv_price));
        order.findViewById(R.id.layout_price).performClick();
        // busyPriceShown reads the busy-day table, so 1.50 is expected whatever today is.
        assertEquals("1.50", busyPriceShown());
    }

    /** A published space booked is charged at its own prices, and the success page's 车位价格 shows them, not its park's. */
    @Test
    public void aBookedPublishedSpaceIsChargedItsOwnPrices() throws Exception {
        String code = code();
        // Formatted to the minute, like every endDate the helpers send.
        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 3_600_000L));
        listFromToday(code, end, 150, 150);   // 1.50 a unit in every interval, busy or idle, day or night
        // The switch comes after listing, so the space still belongs to the owner account signed
        // in before the test.
        Backend.signIn("13800000030");   // a driver, with the plate 粤B30030
        SpaceListActivity spaces = open(SpaceListActivity.class, SpaceListActivity.newIntent(app(), PARK, "高新大厦"));
        spaceRow(spaces, code).performClick();
        ParkTest.confirm();   // 继续: its sharing ends within the hour
        OrderSpaceActivity book = open(OrderSpaceActivity.class, next(spaces));
        ParkTest.pickPlate(book);
        // Settled before ordering, as it is again before the success page's prices are read.
        Backend.settle(server);
        book.findViewById(R.id.btn_order).performClick();
        ParkTest.confirm();
        // The orderDetail extra of the started intent carries the fee the stub charged.
        Intent done = Backend.started(book);
        assertEquals(600, ((OrderDetail) done.getSerializableExtra("orderDetail")).totalFee);   // 4 units of 15 minutes

        OrderSuccessActivity success = open(OrderSuccessActivity.class, done);
        Backend.settle(server);   // its prices, asked at its start
        success.findViewById(R.id.layout_space_price).performClick();
        assertEquals("1.50", busyPriceShown());
    }

    /** A park booking that lands on a published space is charged its own prices, each unit by its day's type (busy or
     * idle), and a stay on it is quoted at them in its order's 当前停车费, not at its park's. */
    @Test
    public void aPublishedSpaceIsQuotedAndChargedItsOwnPrices() throws Exception {
        String code = code();
        // listed past the picker's ninth day (its first is tomorrow after 23:45); the park's other spaces are free a week at most
        long spaceId = listFromToday(code, day(11) + " 00:00", 150, 100);
        // Days from today to the coming Friday, 0 when today is Friday. On a Tuesday (3): (6 - 3 +
        // 7) % 7 = 3.
        int friday = (Calendar.FRIDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        // As listedFee traces it: Friday's busy units of 150 from 18:00 reach the 600 cap by
        // 19:00. After midnight Saturday's idle units of 100 find nothing left of the cap, because
        // the night stretch carries on, so the stub's answer must be 600.
        assertEquals("one night's cap, though midnight makes it an idle day", 600, result("app/v3/order/calFee",
                "parkId", "" + PARK, "spaceId", "" + spaceId, "startTime", day(friday) + " 18:00:00",
                "endTime", day(friday + 1) + " 08:00:00").getAsLong());
        Backend.signIn("13800000030");
        // The park-level booking screen picks a space itself. An end on the picker's ninth day
        // leaves only the listed space free for the whole stay.
        OrderActivity book = open(OrderActivity.class, OrderActivity.newIntent(app(), PARK));
        // layout_empty hides once the park's spaces have loaded.
        assertTrue(Backend.waitFor(() -> book.findViewById(R.id.layout_empty).getVisibility() == View.GONE));
        ParkTest.pickPlate(book);
        ParkTest.pickEndDay(book, 9);
        book.findViewById(R.id.btn_order).performClick();
        ParkTest.confirm();
        assertTrue(Backend.waitFor(book::isFinishing));
        OrderDetail booked = (OrderDetail) ParkTest.started(book, OrderSuccessActivity.class).getSerializableExtra("orderDetail");
        assertEquals(code, booked.spaceInfo.spaceCode);
        // listedFee recomputes the charge from the order's own start and end, so the stub must
        // have priced every unit by the space's listing.
        assertEquals(listedFee(booked.startTime, booked.endTime), booked.totalFee);

        long now = System.currentTimeMillis();
        String stay = OrderRoutes.addOrder(server, "13800000030", PARK, code, 1 | 8);   // booked, entered
        MyOrderDetailRentActivity detail = open(MyOrderDetailRentActivity.class,
                MyOrderDetailRentActivity.buildTradeNoIntent(app(), stay));   // entered a minute ago: one unit
        // listedFee over one minute walks a single 15-minute unit. The quote is that unit's listed
        // price (150 or 100 by weekday, under a fresh night cap), formatted in yuan.
        String quoted = "￥" + AppHelper.formatYuan(listedFee(now - 60_000L, now));
        assertTrue(Backend.waitFor(() -> quoted.equals(text(detail, R.id.tv_current_fee))));
    }

    /** 我的车位's owner orders take the auto start of the booking settings that hold for every park. */
    @Test
    public void theOwnerOrdersTakeTheBookingSettingsAutoStart() {
        ShareListActivity list = open(ShareListActivity.class, ShareListActivity.newIntent(app()));
        // The list's first requests are let close, so the booking settings are in place before the
        // menu is used.
        Backend.settle(server);
        list.onMenuItemClick(new RoboMenuItem(R.id.action_space_order));
        assertEquals(15, next(list).getIntExtra("autoStartTime", 0));
    }

    /** Job 3: my spaces list each space with its state; a published one opens its detail, another the unreleased one. */
    @Test
    public void listsMySpacesAndOpensTheirDetails() throws Exception {
        String shared = code(), fresh = code();
        // One space is published and one only added, so the list shows one of each state.
        publish(addSpace(shared, 0, 0), "");
        addSpace(fresh, 0, 0);
        ShareListActivity list = open(ShareListActivity.class, ShareListActivity.newIntent(app()));
        RecyclerView rows = list.findViewById(R.id.recycler);
        assertTrue(Backend.waitFor(() -> row(rows, R.id.tv_space, shared) != null));
        assertEquals("已发布", text(row(rows, R.id.tv_space, shared), R.id.tv_state));
        assertEquals("待发布", text(row(rows, R.id.tv_space, fresh), R.id.tv_state));

        // A published row opens ShareDetailActivity; an unpublished one opens
        // ShareDetailUnreleasedActivity.
        row(rows, R.id.tv_space, shared).performClick();
        ShareDetailActivity detail = open(ShareDetailActivity.class, next(list));
        assertTrue(Backend.waitFor(() -> shared.equals(text(detail, R.id.tv_space))));
        assertEquals("高新大厦", text(detail, R.id.tv_park));
        assertEquals("取消发布", text(detail, R.id.btn_cancel));
        // publish lists all seven days (127), so the seventh weekday box is checked.
        assertTrue(((CheckBox) ((LinearLayout) detail.findViewById(R.id.layout_weeks)).getChildAt(6)).isChecked());

        row(rows, R.id.tv_space, fresh).performClick();
        ShareDetailUnreleasedActivity unreleased = open(ShareDetailUnreleasedActivity.class, next(list));
        assertTrue(Backend.waitFor(() -> fresh.equals(text(unreleased, R.id.tv_space))));
        assertEquals("发布车位", text(unreleased, R.id.btn));
    }

    /** Job 4: from the detail, each part of the listing is edited and the server holds the change. */
    @Test
    public void editsTheListingsDatesTimesWeekdaysExclusionsAndPrices() throws Exception {
        long id = addSpace(code(), 0, 0);
        // Starts with one 07:00-08:00 interval, so the slot added below becomes the second entry
        // of listingTimes.
        publish(id, "07:00-08:00");
        ShareDetailActivity detail = open(ShareDetailActivity.class, ShareDetailActivity.newIntent(app(), id));
        // The detail is waited on until its weeks edit icon shows, before any part is opened.
        assertTrue(Backend.waitFor(() -> detail.findViewById(R.id.iv_weeks_edit).isShown()));

        detail.findViewById(R.id.layout_share_date).performClick();
        DateEditActivity dates = open(DateEditActivity.class, next(detail));
        String end = day(20) + " 18:00";
        ((TextView) outside(dates.getWindow().getDecorView(), dates.findViewById(R.id.layout_times), R.id.tv_end)).setText(end); // as the end picker's onSure sets it
        dates.findViewById(R.id.layout_add_interval).performClick(); // a second slot, 09:00-17:00
        // Saves through the menu handler. The screen finishes only after the stub answers, and the
        // toast follows.
        dates.onMenuItemClick(new RoboMenuItem(R.id.action_save));
        assertTrue(Backend.waitFor(dates::isFinishing));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.layout_weeks).performClick();
        WeeksEditActivity weeks = open(WeeksEditActivity.class, next(detail));
        ((CheckBox) ((LinearLayout) weeks.findViewById(R.id.layout_weeks)).getChildAt(6)).setChecked(false);
        weeks.onMenuItemClick(new RoboMenuItem(R.id.action_save));
        assertTrue(Backend.waitFor(weeks::isFinishing));

        detail.findViewById(R.id.layout_exclude).performClick();
        ExcludeListActivity excludes = open(ExcludeListActivity.class, next(detail));
        excludes.findViewById(R.id.layout_add).performClick();
        // Accepting the exclusion date picker as shown adds one excluded day, counted at the end.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        excludes.onMenuItemClick(new RoboMenuItem(R.id.action_save));
        assertTrue(Backend.waitFor(excludes::isFinishing));

        detail.findViewById(R.id.layout_prices).performClick();
        PricesEditActivity prices = open(PricesEditActivity.class, next(detail));
        assertTrue(Backend.waitFor(() -> prices.findViewById(R.id.layout_busy_list).isShown()));
        ((EditText) ((LinearLayout) prices.findViewById(R.id.layout_busy_list)).getChildAt(0).findViewById(R.id.et_input)).setText("2.5");
        prices.onMenuItemClick(new RoboMenuItem(R.id.action_save));
        assertTrue(Backend.waitFor(prices::isFinishing));

        JsonObject space = detail(id);
        JsonObject listing = space.getAsJsonObject("spaceListing");
        // The server keeps endDate with seconds, hence the appended ":00".
        assertEquals(end + ":00", listing.get("endDate").getAsString());
        assertEquals("09:00", listing.getAsJsonArray("listingTimes").get(1).getAsJsonObject().get("startTimeStr").getAsString());
        assertEquals(63, listing.get("weekDays").getAsInt());
        assertEquals(1, listing.getAsJsonArray("listingExcludes").size());
        assertEquals(250, space.getAsJsonArray("price").get(0).getAsJsonObject().get("spacePrice").getAsInt());
    }

    /** Job 5: cancel a published space; a renter whose lease ran out applies for a delay; an expired space is deleted. */
    @Test
    public void cancelsThePublishingDelaysAndDeletes() throws Exception {
        long published = addSpace(code(), 0, 0);
        publish(published, "");
        ShareDetailActivity detail = open(ShareDetailActivity.class, ShareDetailActivity.newIntent(app(), published));
        // Cancelling becomes possible only once btn_cancel is enabled, after the detail has
        // loaded.
        assertTrue(Backend.waitFor(() -> detail.findViewById(R.id.btn_cancel).isEnabled()));
        detail.findViewById(R.id.btn_cancel).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Backend.waitFor(detail::isFinishing));
        // After cancelling, postId reads 0 and flags are back at the 257 of a newly added space.
        assertEquals(0, detail(published).get("postId").getAsLong());
        assertEquals(257, detail(published).get("flags").getAsInt());

        long now = System.currentTimeMillis();
        // userType 1 with an expiry 1.5 s ahead makes spaces that lapse during the 2 s sleep. One
        // gets a delay below; the other is deleted.
        long lapsing = addSpace(code(), 1, now + 1500);
        String gone = code();
        long goneId = addSpace(gone, 1, now + 1500);
        Thread.sleep(2000);
        ShareDetailUnreleasedActivity unreleased = open(ShareDetailUnreleasedActivity.class,
                ShareDetailUnreleasedActivity.newIntent(app(), lapsing));
        assertTrue(Backend.waitFor(() -> unreleased.findViewById(R.id.tv_apply_delay).isShown()));
        unreleased.findViewById(R.id.layout_expired).performClick();
        ApplyDelayActivity delay = open(ApplyDelayActivity.class, next(unreleased));
        delay.findViewById(R.id.layout_expired).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick(); // tomorrow
        delay.findViewById(R.id.btn).performClick();
        assertTrue(Backend.waitFor(delay::isFinishing));
        // A delay to tomorrow is stored as that day's last second, and the space's flags are
        // unchanged.
        assertEquals(day(1) + " 23:59:59", detail(lapsing).get("expireDate").getAsString());
        assertEquals(257, detail(lapsing).get("flags").getAsInt());

        ShareListActivity list = open(ShareListActivity.class, ShareListActivity.newIntent(app()));
        RecyclerView rows = list.findViewById(R.id.recycler);
        assertTrue(Backend.waitFor(() -> row(rows, R.id.tv_space, gone) != null));
        assertEquals("已过期", text(row(rows, R.id.tv_space, gone), R.id.tv_state));
        Backend.settle(server); // the list's first refresh has closed: a refresh under way drops the next one
        // The count taken before deleting lets the wait below look only at requests made
        // afterwards.
        int asked = server.requests().size();
        row(rows, R.id.tv_space, gone).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        // A newShares request after the delete shows that the list reloaded.
        assertTrue(Backend.waitFor(() -> server.requests().stream().skip(asked).anyMatch("app/space/newShares"::equals)));
        // call returns the envelope without checking its code, so the stub's NOT_FOUND for the
        // deleted space can be read.
        assertEquals(StubServer.NOT_FOUND, call("app/space/detail", "id", "" + goneId).get("code").getAsInt());
    }

    /** Job 6: the add screen's join, rule and guide links open their pages on the stub. */
    @Test
    public void theAddScreenOpensItsPagesOnTheStub() {
        AddSpaceActivity add = open(AddSpaceActivity.class, AddSpaceActivity.createIntent(app()));
        add.findViewById(R.id.tv_join).performClick();
        // assertPage checks the WebActivity intent's url and that the page actually loads from the
        // stub.
        assertPage(next(add), ApiEndpoints.joinPageUrl);
        // The tip's first clickable span is the rule link.
        clickLink(((WarmTipView) add.findViewById(R.id.layout_tip)).getContentView(), 0);
        assertPage(next(add), ApiEndpoints.ownerShareSpecPageUrl);

        add.findViewById(R.id.layout_park).performClick();
        // The park pick is faked with a SimpleParkInfo result, so the floor picker loads that
        // park's floors.
        shadowOf(add).receiveResult(next(add), Activity.RESULT_OK, new Intent().putExtra("data", new SimpleParkInfo("26", "高新大厦")));
        add.findViewById(R.id.layout_floor).performClick();
        assertTrue(Backend.waitFor(ShareTest::wheelsShown)); // the floors, once loaded
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        ((EditText) add.findViewById(R.id.et_space)).setText(code());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13800000001");
        add.findViewById(R.id.btn).performClick(); // the notice before submitting
        // The notice dialog's second clickable span opens the guide.
        clickLink(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content), 1);
        assertPage(next(add), ApiEndpoints.shareParkingGuidePageUrl);
    }

    /** A price outside the interval's bounds keeps the prompt on the price screen, and the server refuses it too. */
    @Test
    public void aPriceOutsideItsBoundsIsRefused() throws Exception {
        long id = addSpace(code(), 0, 0);
        // The price screen is opened directly, with a ReleaseSpaceInfo that names only the space
        // and its park.
        ReleaseSpaceInfo info = new ReleaseSpaceInfo(id);
        info.parkId = PARK;
        ShareSetPriceActivity price = open(ShareSetPriceActivity.class, ShareSetPriceActivity.createIntent(app(), info, false));
        assertTrue(Backend.waitFor(() -> price.findViewById(R.id.layout_busy_list).isShown()));
        ((EditText) ((LinearLayout) price.findViewById(R.id.layout_busy_list)).getChildAt(0).findViewById(R.id.et_input)).setText("3.01");
        // The screen checks the bounds itself: a toast, and no next screen started.
        price.findViewById(R.id.btn).performClick();
        assertEquals("设置价格必须在指定价格范围内", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(price).getNextStartedActivity());

        // The same over-bound price, sent as 301 fen in the first interval, is refused by the stub
        // with the same message. call is used because result would fail on the non-zero code.
        JsonObject refused = call("app/listing/addVersion2", "spaceId", "" + id, "startDate", day(1) + " 08:00",
                "endDate", day(9) + " 08:00", "weekDays", "127", "intervals", "", "excludeDays", "",
                "prices", prices(PARK, 301));
        assertEquals("设置价格必须在指定价格范围内", refused.get("desc").getAsString());
    }

    /** A period that ends before it starts keeps the period screen, and the server refuses it too. */
    @Test
    public void aPeriodEndingBeforeItStartsIsRefused() throws Exception {
        long id = addSpace(code(), 0, 0);
        ShareSetPeriodActivity period = open(ShareSetPeriodActivity.class,
                ShareSetPeriodActivity.createIntent(app(), id, PARK, false, null));
        ((TextView) period.findViewById(R.id.tv_end)).setText(day(-1) + " 08:00");
        period.findViewById(R.id.btn).performClick();
        assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(period).getNextStartedActivity());

        // Starts the day after tomorrow and ends tomorrow.
        JsonObject refused = call("app/listing/addVersion2", "spaceId", "" + id, "startDate", day(2) + " 08:00",
                "endDate", day(1) + " 08:00", "weekDays", "127", "intervals", "", "excludeDays", "",
                "prices", prices(PARK, 0));
        assertEquals("结束时间必须晚于开始时间", refused.get("desc").getAsString());
    }

    // ---------------------------------------------------------------- helpers

    /** The space list's row of the space with the code, scrolled to once the list holds it. */
    private static View spaceRow(SpaceListActivity spaces, String code) {
        // at is a one-element array so the lambda can store the index it finds. The list is then
        // scrolled there and polled until that position is laid out, because row() only sees
        // attached rows.
        RecyclerView list = spaces.findViewById(R.id.recycler);
        int[] at = {-1};
        assertTrue(Backend.waitFor(() -> (at[0] = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().stream()
                .map(sp -> ((SpaceInfo) sp).spaceName).collect(Collectors.toList()).indexOf(code)) >= 0));
        list.scrollToPosition(at[0]);
        assertTrue(Backend.waitFor(() -> list.findViewHolderForAdapterPosition(at[0]) != null));
        return list.findViewHolderForAdapterPosition(at[0]).itemView;
    }

    /** listFromToday's fee (150 busy, 100 idle) at park 26 for [from, to): 15-minute units at the price of their day's
     * type (busy Monday to Friday), each 18:00-08:00 stretch capped at 6.00. */
    private static long listedFee(long from, long to) {
        // Walks [from, to) in 15-minute steps, and a last partial step counts as a whole unit.
        // Each night unit is cut to what remains of 600. Example, Friday 18:00 to Saturday 08:00:
        // four busy units make 600, and every later unit, including Saturday's idle ones, adds
        // min(100, 0) = 0. The total is 600.
        Calendar at = Calendar.getInstance();
        long total = 0, night = 0;
        for (long t = from; t < to; t += 900_000L) {
            at.setTimeInMillis(t);
            int day = at.get(Calendar.DAY_OF_WEEK), hour = at.get(Calendar.HOUR_OF_DAY);
            int busy = day == Calendar.SATURDAY || day == Calendar.SUNDAY ? 0 : 1;
            if (hour >= 8 && hour < 18) night = 0;   // a day stretch; a night runs on however midnight changes the type
            long unit = busy == 1 ? 150 : 100;
            if (hour < 8 || hour >= 18) {
                // night holds what the current 18:00-08:00 stretch has charged; only a daytime
                // unit resets it.
                unit = Math.min(unit, 600 - night);
                night += unit;
            }
            total += unit;
        }
        return total;
    }

    /** The price dialog, once shown with its busy-day table: that table's first price. */
    private static String busyPriceShown() {
        // Waits until the latest dialog is showing with its busy table visible; the text is read
        // from the first tv_price inside that table.
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.layout_busy_prices) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.layout_busy_prices).getVisibility() == View.VISIBLE));
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.layout_busy_prices), R.id.tv_price);
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() creates, starts and resumes the activity; Backend.pump() then runs before the
        // caller touches its views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.pump();
        return activity;
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started activities in order. A null fails the test here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static String code() {
        // Microseconds mod 100000, then the serial: a reading of 12345 with serial 7 gives
        // "S123457".
        return "S" + (System.nanoTime() / 1000 % 100000) + (serial++);
    }

    private static String day(int fromToday) {
        // The long constant makes the product long, so large offsets don't overflow int. Negative
        // offsets give past days, formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86_400_000L));
    }

    private static String text(Object holder, int id) {
        // Accepts either an activity or a view; the view found under id must be a TextView.
        View v = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((View) holder).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The view with this id outside the list skip (whose rows hold views with the same id). */
    private static View outside(View view, View skip, int id) {
        // Depth first in child order, returning the first match. The whole skip subtree is passed
        // over, so matches inside it are never returned.
        if (view == skip) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = outside(((ViewGroup) view).getChildAt(i), skip, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row whose view textId shows text, or null. */
    private static View row(RecyclerView rows, int textId, String text) {
        // Only rows currently attached to the RecyclerView are seen, so a row not yet laid out
        // gives null; the first match wins.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            View label = child.findViewById(textId);
            if (label instanceof TextView && text.equals(((TextView) label).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** Presses a button of the dialog shown last; its listener runs from the main looper. */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Backend.pump();
    }

    private static boolean wheelsShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // True only while the latest dialog shows and holds wv0, which marks the wheel picker as
        // loaded.
        return d != null && d.isShowing() && d.findViewById(R.id.wv0) != null;
    }

    private static boolean dialogSays(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts; its text is read from the standard message view.
        if (!(d instanceof AlertDialog) || !d.isShowing()) return false;
        TextView m = d.findViewById(android.R.id.message);
        return m != null && message.equals(m.getText().toString());
    }

    /**
     * Takes every ClickableSpan over the whole text and calls onClick of the one at index
     * directly.
     */
    private static void clickLink(TextView view, int index) {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[index].onClick(view);
    }

    private void assertPage(Intent intent, String url) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        WebActivity web = open(WebActivity.class, intent);
        String loaded = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The WebView's last loaded url must start with the stub's base url.
        assertTrue(loaded, loaded.startsWith(server.url() + "/"));
    }

    // the server, as the screens' own requests reach it: to set up a test's spaces and read what it holds

    private JsonObject call(String path, String... kv) throws Exception {
        // kv holds alternating keys and values: only values are URL-encoded as UTF-8, and an odd
        // count fails on the missing value. The signed-in token is sent as a header. The envelope
        // is parsed and returned without checking its code.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("token", LoginUtils.getToken(app()));
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private JsonElement result(String path, String... kv) throws Exception {
        JsonObject envelope = call(path, kv);
        // Fails with the envelope as its message unless code is 0. result holds JSON as a string,
        // so it is parsed a second time; a JSON null gives null.
        assertEquals(envelope.toString(), 0, envelope.get("code").getAsInt());
        return envelope.get("result").isJsonNull() ? null : JsonParser.parseString(envelope.get("result").getAsString());
    }

    private JsonObject detail(long id) throws Exception {
        return result("app/space/detail", "id", "" + id).getAsJsonObject();
    }

    private long addSpace(String code, int userType, long expireDate) throws Exception {
        // An expireDate of 0 is what every caller without an expiry sends.
        return result("app/space/addVersion2", "parkId", "" + PARK, "floorId", "" + FLOOR, "spaceCode", code,
                "userMobile", "13800000001", "userType", "" + userType, "expireDate", "" + expireDate)
                .getAsJsonObject().get("id").getAsLong();
    }

    /** Adds a space with the code and lists it every day from today 00:00 to end: busy-day intervals at busy (fen a
     * unit), idle-day ones at idle. Answers the space's id. */
    private long listFromToday(String code, String end, long busy, long idle) throws Exception {
        // Prices whose type is 1 get busy and all others get idle. The listing then runs from
        // today 00:00, so the space is offered at once.
        JsonArray asked = new JsonArray();
        for (JsonElement e : result("app/space/getParkPrice", "id", "" + PARK).getAsJsonObject().getAsJsonArray("price")) {
            JsonObject p = new JsonObject();
            p.addProperty("parkPriceId", e.getAsJsonObject().get("id").getAsLong());
            p.addProperty("price", e.getAsJsonObject().get("type").getAsInt() == 1 ? busy : idle);
            asked.add(p);
        }
        long spaceId = addSpace(code, 0, 0);
        result("app/listing/addVersion2", "spaceId", "" + spaceId, "startDate", day(0) + " 00:00",
                "endDate", end, "weekDays", "127", "intervals", "", "excludeDays", "", "prices", asked.toString());
        return spaceId;
    }

    /** Lists the space every day for a week at the prices' upper bounds. */
    private void publish(long spaceId, String intervals) throws Exception {
        // Runs from tomorrow 08:00 to a week later. listType is 4 without intervals and 2 with
        // them.
        result("app/listing/addVersion2", "spaceId", "" + spaceId, "startDate", day(1) + " 08:00",
                "endDate", day(8) + " 08:00", "weekDays", "127", "intervals", intervals, "excludeDays", "",
                "listType", intervals.isEmpty() ? "4" : "2", "prices", prices(PARK, 0));
    }

    /** Each interval price of the park at its upper bound, the first at first (when not 0). */
    private String prices(long parkId, long first) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonElement e : result("app/space/getParkPrice", "id", "" + parkId).getAsJsonObject().getAsJsonArray("price")) {
            JsonObject p = new JsonObject();
            p.addProperty("parkPriceId", e.getAsJsonObject().get("id").getAsLong());
            // Only the first entry takes first, and only when first is above 0. For example,
            // prices(PARK, 301) sends 301 for the first interval and the upper bounds for the
            // rest.
            p.addProperty("price", out.size() == 0 && first > 0 ? first : e.getAsJsonObject().get("priceRangeTo").getAsLong());
            out.add(p);
        }
        return out.toString();
    }
}
