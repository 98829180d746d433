/*
 * Drives the app's order screens under Robolectric against a stub server, checking both what the
 * screens show and what the server ends up holding. Each test signs a user in, seeds orders with
 * the stub's route helpers, then builds the screens and follows the intents they start from one to
 * the next. Server replies arrive asynchronously, so every check on loaded data goes through
 * Backend.waitFor or Backend.settle rather than reading views at once. Order state is read back
 * from the server as a flag bitmask parsed out of OrderRoutes.describe, and the same bit constants
 * are used both to seed orders and to check them. The static helpers at the end find screens,
 * rows, fragments and visible texts.
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.impromptuOrder.OrderDetailActivity;
import com.elbezo.shareparking.ui.myorder.CancelReasonActivity;
import com.elbezo.shareparking.ui.myorder.ModifySpaceActivity;
import com.elbezo.shareparking.ui.myorder.ModifySpacePreActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderDetailRentActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderDetailShareActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderHelpActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderHelpDetailActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderRentCancelActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderShareActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderTempActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderTempDetailActivity;
import com.elbezo.shareparking.ui.myorder.OrderFeedbackActivity;
import com.elbezo.shareparking.ui.myorder.OrderFragment;
import com.elbezo.shareparking.ui.myorder.OrderQrcodeActivity;
import com.elbezo.shareparking.ui.myorder.RemarkActivity;
import com.elbezo.shareparking.ui.setting.ShareActivity;
import com.elbezo.stubserver.ImpromptuRoutes;
import com.elbezo.stubserver.OrderRoutes;
import com.elbezo.stubserver.PayRoutes;
import com.elbezo.stubserver.StubServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

/** My orders: the order tab, an order's detail and its actions, the owner's and temporary orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    // flags as the order screens read them
    private static final int BOOKED = 1, CANCELLED = 2, FEE_PAID = 4, ENTERED = 8, LEFT = 0x10, PAID = 0x20;
    // users of these tests' own: the orders they add and change are theirs, so the seeded users' stay as they are
    private static final String USER = "13800000090", OWNER = "13800000091";

    /**
     * Set again before every test and read by the static helpers flags and relaunch, so those
     * helpers always query the current test's server.
     */
    private static StubServer server;

    /**
     * Starts the backend once for the class; the server reference each test uses is taken from
     * Backend.start in pointAtBackend.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void pointAtBackend() {
        // The two test users are added again before every test, so each test starts with both
        // users known to the server.
        server = Backend.start();
        OrderRoutes.addUser(server, USER);
        OrderRoutes.addUser(server, OWNER);
    }

    /** The order tab lists the user's orders from the server, each in its state; cancelled ones on their own screen. */
    @Test
    public void orderTabListsTheOrdersInTheirStates() {
        // The order list is fetched for whoever is signed in, so signing in must come before the
        // screen is built.
        Backend.signIn(USER);
        OrderRoutes.addOrder(server, USER, 27, "T1-CXL", BOOKED | CANCELLED);
        OrderRoutes.addOrder(server, USER, 27, "T1-WAIT", BOOKED | FEE_PAID);
        OrderRoutes.addOrder(server, USER, 27, "T1-PAY", BOOKED);
        String entered = OrderRoutes.addOrder(server, USER, 26, "T1-ENT", BOOKED | FEE_PAID | ENTERED);   // newest: on top
        // setup() runs create, start and resume, so the screen is live before the tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        main.findViewById(R.id.layout_tab).findViewById(R.id.rb_order).performClick();
        // The tab's content view comes from the first fragment of that class held by the
        // activity's fragment manager.
        View tab = fragment(main, OrderFragment.class).getView();
        RecyclerView list = tab.findViewById(R.id.recycler);

        // Rows appear only after the server answers, so the test waits for the newest order before
        // reading any row.
        assertTrue(Backend.waitFor(() -> texts(list).contains("T1-ENT")));
        View row = row(list, "T1-ENT");
        assertTrue(texts(row).contains("已入场"));
        assertTrue(texts(row(list, "T1-WAIT")).contains("待入场"));
        assertTrue(texts(row(list, "T1-PAY")).contains("待支付"));   // booking fee not paid
        // A cancelled order, seeded with BOOKED | CANCELLED = 3, must not appear in the main list.
        assertFalse(texts(list).contains("T1-CXL"));

        // Tapping the entered order's row must open the rent detail, carrying the trade number
        // that addOrder returned.
        row.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MyOrderDetailRentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(entered, detail.getStringExtra("tradeNo"));

        // The cancelled order is expected on the separate cancelled screen, loaded there by its
        // own request.
        tab.findViewById(R.id.tv_order_cancelled).performClick();
        Activity cancelled = follow(main, MyOrderRentCancelActivity.class);
        assertTrue(Backend.waitFor(() -> texts(cancelled.findViewById(R.id.recycler)).contains("T1-CXL")));
    }

    /** An entered order's detail: its space, times, state and the menu it offers. */
    @Test
    public void detailShowsTheEnteredOrder() {
        Backend.signIn(USER);
        String tradeNo = OrderRoutes.addOrder(server, USER, 26, "T2-ENT", BOOKED | FEE_PAID | ENTERED);
        // detail() waits until the order has loaded and the server is settled, so the assertions
        // below read final values.
        MyOrderDetailRentActivity detail = detail(tradeNo);

        // The space label is the one passed to addOrder; park 26 is expected to show the name
        // asserted on the next line.
        assertEquals("T2-ENT", text(detail, R.id.tv_space));
        assertEquals("高新大厦", text(detail, R.id.tv_name));
        assertTrue(detail.findViewById(R.id.layout_enterdate_actual).isShown());
        assertFalse(detail.findViewById(R.id.layout_btns_reserved).isShown());
        assertEquals("￥5", text(detail, R.id.tv_service_charge_single));
        // Opens the toolbar's more-menu popup; which entries are visible depends on the order's
        // state.
        View menu = menu(detail);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_modify_space).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_qrcode).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tv_appeal).getVisibility());
    }

    /** An order waiting to enter counts down its free cancellation and offers cancel and navigation. */
    @Test
    public void detailOfAWaitingOrderCountsDownAndNavigates() throws Exception {
        Backend.signIn(USER);
        MyOrderDetailRentActivity detail = detail(OrderRoutes.addOrder(server, USER, 27, "T3-WAIT", BOOKED | FEE_PAID));

        // Flags 1 | 4 = 5 mean booked with the fee paid but not entered, so the reserved-state
        // buttons and the countdown must show.
        assertTrue(detail.findViewById(R.id.layout_btns_reserved).isShown());
        assertTrue(detail.findViewById(R.id.layout_count_down).isShown());
        // booked just now, free to cancel for fifteen minutes
        assertTrue(text(detail, R.id.tv_count_down), text(detail, R.id.tv_count_down).matches("1[45]:\\d\\d"));

        // a map app on the device, for the navigation's geo: link
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        // A map activity with a geo: filter is registered in the shadow package manager so that
        // the navigation intent has an activity to resolve to.
        ShadowPackageManager pm = shadowOf(detail.getPackageManager());
        pm.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        pm.addIntentFilterForActivity(maps, geo);
        // Navigation first asks the server for the park's location, so the test waits for that
        // request before looking for the started intent.
        detail.findViewById(R.id.btn_navi).performClick();
        assertTrue(Backend.waitFor(() -> server.requests().contains("app/v3/park/get/location")));
        // Settling lets the location reply reach the screen before the started intent is taken.
        Backend.settle(server);
        Intent navi = shadowOf(detail).getNextStartedActivity();
        assertNotNull(navi);
        // The geo data string must carry the latitude text asserted here, as served for the park.
        assertTrue(navi.getDataString(), navi.getDataString().contains("22.533"));
    }

    /** A free booking's detail: no service charge to pay. */
    @Test
    public void detailOfAFreeBookingOffersNoServiceChargePay() {
        Backend.signIn(USER);
        // The order is seeded through PayRoutes rather than OrderRoutes; its detail must show a
        // zero service charge and hide the charge-pay button.
        MyOrderDetailRentActivity detail = detail(PayRoutes.of(server).addOrder(USER, 27, 0, 0));
        assertEquals("￥0", text(detail, R.id.tv_service_charge_single));
        assertFalse(detail.findViewById(R.id.btn_service_charge_pay).isShown());
    }

    /** A left, unpaid order offers to pay the rest through the pay screen; a paid one offers a remark and a red packet. */
    @Test
    public void detailOfALeftOrderPaysRemarksAndShares() {
        Backend.signIn(USER);
        // Flags 1 | 4 | 16 = 21 mean left but not paid, so pay must show and remark must not.
        String unpaid = OrderRoutes.addOrder(server, USER, 27, "T4-LEFT", BOOKED | FEE_PAID | LEFT);
        MyOrderDetailRentActivity detail = detail(unpaid);
        assertTrue(detail.findViewById(R.id.btn_pay).isShown());
        assertFalse(detail.findViewById(R.id.btn_remark).isShown());
        // Pay starts PayActivity with the amount in cents and the trade number as extras.
        detail.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1000L, pay.getLongExtra("amount", 0));   // 15.00 parking less the 5.00 booking fee
        assertEquals(unpaid, pay.getStringExtra("tradeNo"));
        assertTrue(OrderRoutes.describe(server, unpaid).endsWith("topay=1000"));   // what the pay screen settles

        // Adding PAID (32) gives 53; the paid order swaps pay for remark.
        MyOrderDetailRentActivity paid = detail(OrderRoutes.addOrder(server, USER, 27, "T4-PAID", BOOKED | FEE_PAID | LEFT | PAID));
        assertTrue(paid.findViewById(R.id.btn_remark).isShown());
        assertFalse(paid.findViewById(R.id.btn_pay).isShown());
        View share = paid.findViewById(R.id.btn_red_packets);
        // The red packet button appears only after a later server reply, hence the wait.
        assertTrue(Backend.waitFor(share::isShown));
        share.performClick();
        // peekNextStartedActivity leaves the intent in the queue, so repeated polls inside waitFor
        // see the same intent.
        assertTrue(Backend.waitFor(() -> {
            Intent next = shadowOf(paid).peekNextStartedActivity();
            return next != null && ShareActivity.class.getName().equals(next.getComponent().getClassName());
        }));
    }

    /** Cancelling with a reason: the server holds the order cancelled, with the reason given. */
    @Test
    public void cancelWithAReason() {
        Backend.signIn(USER);
        String tradeNo = OrderRoutes.addOrder(server, USER, 27, "T5-WAIT", BOOKED | FEE_PAID);
        // The controller is kept rather than only the activity, because relaunch must deliver a
        // new intent to this same detail instance.
        ActivityController<MyOrderDetailRentActivity> screen = detailScreen(tradeNo);
        MyOrderDetailRentActivity detail = screen.get();
        detail.findViewById(R.id.btn_cancel).performClick();
        CancelReasonActivity cancel = follow(detail, CancelReasonActivity.class);
        // Each reason row holds its own checkbox; checking the row at index 1 is expected to send
        // cause 2.
        ViewGroup reasons = cancel.findViewById(R.id.layout_reason);
        ((CheckBox) reasons.getChildAt(1).findViewById(R.id.cb)).setChecked(true);
        cancel.findViewById(R.id.btn_submit).performClick();

        // The server records the cause first; the trailing space in "cause=2 " keeps it from
        // matching a longer number.
        assertTrue(Backend.waitFor(() -> OrderRoutes.describe(server, tradeNo).contains("cause=2 ")));
        // The cancelled bit is checked on the server's copy, not on the screen.
        assertEquals(CANCELLED, flags(tradeNo) & CANCELLED);
        // A confirmation dialog shows after the server answers; its positive button leads back to
        // the detail.
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel screen restarts the detail, which then starts MainActivity with the launch
        // extra asserted below and finishes itself.
        relaunch(screen, cancel);
        Intent main = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(17, main.getIntExtra("launch", 0));
        assertTrue(detail.isFinishing());
    }

    /** Only an order waiting to enter may be cancelled: the detail of an entered one has no cancel, the server refuses it. */
    @Test
    public void anEnteredOrderCannotBeCancelled() {
        Backend.signIn(USER);
        String tradeNo = OrderRoutes.addOrder(server, USER, 27, "T6-ENT", BOOKED | FEE_PAID | ENTERED);
        MyOrderDetailRentActivity detail = detail(tradeNo);
        // With ENTERED set (flags 13), the detail hides its cancel button.
        assertFalse(detail.findViewById(R.id.btn_cancel).isShown());
        // a cancel screen opened for it anyway (the order read before it entered)
        OrderDetail read = new OrderDetail();
        // A hand-built OrderDetail with only a trade number and a book type stands in for an order
        // read before it entered, so the cancel screen can be opened directly.
        read.tradeNo = tradeNo;
        read.bookType = 1;
        CancelReasonActivity cancel = Robolectric.buildActivity(CancelReasonActivity.class,
                CancelReasonActivity.createIntent(detail, read)).setup().get();
        // Submitting with no reason checked still sends the request; the refusal must come from
        // the server.
        cancel.findViewById(R.id.btn_submit).performClick();
        // The refusal reaches the user only as a toast, so the test polls the latest toast text.
        assertTrue(Backend.waitFor(() -> "订单当前状态不可取消".equals(ShadowToast.getTextOfLatestToast())));
        // The cancelled bit stays clear: 13 & 2 = 0.
        assertEquals(0, flags(tradeNo) & CANCELLED);
    }

    /** Moving an entered order to another free space of its park, with a reason. */
    @Test
    public void modifySpace() {
        Backend.signIn(USER);
        OrderRoutes.addSpace(server, OWNER, 29, "T7-NEW");   // a park in another city, out of the way
        // The order and the new space are in the same park, 29, so the new space is offered as a
        // target.
        String tradeNo = OrderRoutes.addOrder(server, USER, 29, "T7-OLD", BOOKED | FEE_PAID | ENTERED);
        ActivityController<MyOrderDetailRentActivity> screen = detailScreen(tradeNo);
        MyOrderDetailRentActivity detail = screen.get();
        // Modify space is reached through the more menu of an entered order.
        menu(detail).findViewById(R.id.tv_modify_space).performClick();
        ModifySpacePreActivity pre = follow(detail, ModifySpacePreActivity.class);
        // The pre screen lists reasons before the choice of space; one of them must be present.
        assertTrue(texts(pre.findViewById(R.id.layout_list)).contains("车位被占用"));
        pre.findViewById(R.id.btn).performClick();
        // The list of free spaces loads from the server after the screen is built.
        ModifySpaceActivity modify = follow(pre, ModifySpaceActivity.class);
        ViewGroup spaces = modify.findViewById(R.id.layout_list);
        assertTrue(Backend.waitFor(() -> texts(spaces).contains("T7-NEW")));
        // Selecting a row and then pressing the button raises a confirm dialog; only its positive
        // button sends the change.
        row(spaces, "T7-NEW").performClick();
        modify.findViewById(R.id.btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server holds the new space before the detail is refreshed.
        assertTrue(Backend.waitFor(() -> OrderRoutes.describe(server, tradeNo).contains("space=T7-NEW")));
        // The modify screen restarts the detail, which reloads and shows the new space.
        relaunch(screen, modify);
        assertEquals("T7-NEW", text(detail, R.id.tv_space));
        // After one move the menu no longer offers modify space.
        assertEquals(View.GONE, menu(detail).findViewById(R.id.tv_modify_space).getVisibility());   // moved once
    }

    /** A remark on a paid order: stars, a tag of that star count and a comment reach the server. */
    @Test
    public void remarkAPaidOrder() {
        Backend.signIn(USER);
        String tradeNo = OrderRoutes.addOrder(server, USER, 27, "T8-PAID", BOOKED | FEE_PAID | LEFT | PAID);
        ActivityController<MyOrderDetailRentActivity> screen = detailScreen(tradeNo);
        MyOrderDetailRentActivity detail = screen.get();
        detail.findViewById(R.id.btn_remark).performClick();
        RemarkActivity remark = follow(detail, RemarkActivity.class);
        // Tag checkboxes are filled from the server, so the test waits for the four expected ones.
        ViewGroup tags = remark.findViewById(R.id.layout_label);
        assertTrue(Backend.waitFor(() -> tags.getChildCount() == 4));   // five-star tags first
        ((RatingBar) remark.findViewById(R.id.ratingBar)).setRating(4);
        // The first tag's text is checked so that the submitted tag is a known one.
        assertEquals("车位好找", ((CheckBox) tags.getChildAt(0)).getText().toString());
        ((CheckBox) tags.getChildAt(0)).setChecked(true);
        ((TextView) remark.findViewById(R.id.et)).setText("很方便");
        // The submit sends stars, the checked tags and the comment in one request.
        remark.findViewById(R.id.btn).performClick();

        // The star count reaches the server as set on the rating bar.
        assertTrue(Backend.waitFor(() -> OrderRoutes.describe(server, tradeNo).contains("star=4")));
        // The test expects bit 0x2000 set on the order once the remark is stored;
        // anEmptyRemarkKeepsThePrompt expects it clear when nothing is sent.
        assertEquals(0x2000, flags(tradeNo) & 0x2000);
        assertTrue(Backend.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()))); // the answer reaches the app after the server
        // The remark screen restarts the detail, whose remark button must then be hidden.
        relaunch(screen, remark);
        assertFalse(detail.findViewById(R.id.btn_remark).isShown());
    }

    /** An empty remark (no stars) is not sent: the screen's own prompt asks for a rating. */
    @Test
    public void anEmptyRemarkKeepsThePrompt() {
        Backend.signIn(USER);
        String tradeNo = OrderRoutes.addOrder(server, USER, 27, "T9-PAID", BOOKED | FEE_PAID | LEFT | PAID);
        // The remark screen is built directly, without going through the detail.
        RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class,
                RemarkActivity.createIntent(RuntimeEnvironment.getApplication(), tradeNo)).setup().get();
        // Settling before counting means only requests made by the click are counted after it.
        Backend.settle(server);
        // Requests up to this index were made while the screen loaded; those after it come from
        // the click.
        int before = server.requests().size();
        remark.findViewById(R.id.btn).performClick();
        Backend.settle(server);
        // The prompt is checked after settling, so it cannot be a toast left over from loading.
        assertEquals("请给车位评分!", ShadowToast.getTextOfLatestToast());
        // skip(before) looks only at requests made after the click, and no remark submit may be
        // among them.
        assertFalse(server.requests().stream().skip(before).anyMatch("app/v3/mark/submit"::equals));
        // The bit stays clear because nothing was stored.
        assertEquals(0, flags(tradeNo) & 0x2000);
    }

    /** The order's QR code, drawn from the server's picture, reads back as the order's trade number. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeOfTheOrder() throws Exception {
        // GraphicsMode NATIVE makes Robolectric render real pixels, which the QR reader below
        // needs.
        Backend.signIn(USER);
        String tradeNo = OrderRoutes.addOrder(server, USER, 26, "T10-ENT", BOOKED | FEE_PAID | ENTERED);
        MyOrderDetailRentActivity detail = detail(tradeNo);
        // The QR screen is opened from the more menu of an entered order.
        menu(detail).findViewById(R.id.tv_qrcode).performClick();
        OrderQrcodeActivity qr = follow(detail, OrderQrcodeActivity.class);
        ImageView image = qr.findViewById(R.id.iv_qrcode);
        // The image is set once the server's picture has been loaded and decoded.
        assertTrue(Backend.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));

        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row, with width as the stride.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // zxing turns the pixels into luminance, binarizes them, and decodes; decode throws if no
        // QR code is found, which fails the test.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        // The code must hold exactly the trade number that addOrder returned.
        assertEquals(tradeNo, read);
    }

    /** Appeal of a left order: a reason from the server, the order goes under review and can't be appealed twice. */
    @Test
    public void appealALeftOrder() {
        Backend.signIn(USER);
        // A paid left order, flags 53, offers appeal in its menu.
        String tradeNo = OrderRoutes.addOrder(server, USER, 27, "T11-LEFT", BOOKED | FEE_PAID | LEFT | PAID);
        MyOrderDetailRentActivity detail = detail(tradeNo);
        View menu = menu(detail);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_appeal).getVisibility());
        menu.findViewById(R.id.tv_appeal).performClick();
        MyOrderHelpActivity help = follow(detail, MyOrderHelpActivity.class);
        ViewGroup options = help.findViewById(R.id.layout_list);
        // Help options come from the server; the test waits for the one it will pick.
        assertTrue(Backend.waitFor(() -> texts(options).contains("停车费有误")));
        row(options, "停车费有误").performClick();
        MyOrderHelpDetailActivity appeal = follow(help, MyOrderHelpDetailActivity.class);
        ((TextView) appeal.findViewById(R.id.et)).setText("多收了一小时");
        // The appeal is sent with the chosen option and the typed text.
        appeal.findViewById(R.id.btn).performClick();

        // The server records the appeal against the chosen option.
        assertTrue(Backend.waitFor(() -> OrderRoutes.describe(server, tradeNo).contains("appeal=1000008")));
        // The test expects bit 0x40 set on the order once the appeal is stored.
        assertEquals(0x40, flags(tradeNo) & 0x40);
        // A second appeal from the same detail must find the help screen showing its empty state
        // with the already-appealed text.
        menu(detail).findViewById(R.id.tv_appeal).performClick();
        MyOrderHelpActivity again = follow(detail, MyOrderHelpActivity.class);
        assertTrue(Backend.waitFor(() -> texts(again.findViewById(R.id.layout_empty)).contains("该订单已申诉")));
    }

    /** A problem report on an order from the detail's menu: its type and description reach the server. */
    @Test
    public void feedbackOnAnOrder() {
        Backend.signIn(USER);
        String tradeNo = OrderRoutes.addOrder(server, USER, 26, "T12-ENT", BOOKED | FEE_PAID | ENTERED);
        MyOrderDetailRentActivity detail = detail(tradeNo);
        menu(detail).findViewById(R.id.tv_feedback).performClick();
        OrderFeedbackActivity feedback = follow(detail, OrderFeedbackActivity.class);
        // The feedback screen takes the space label from the order it is opened for.
        assertEquals("T12-ENT", text(feedback, R.id.tv_space));
        ViewGroup problems = feedback.findViewById(R.id.layout_problem);
        // The five problem types are loaded from the server before one can be chosen.
        assertTrue(Backend.waitFor(() -> problems.getChildCount() == 5));
        // The child at index 1 is expected to be sent as type 2, as the next assertion checks.
        problems.getChildAt(1).performClick();
        ((TextView) feedback.findViewById(R.id.et_des)).setText("道闸不抬杆");
        feedback.findViewById(R.id.btn_submit).performClick();

        // lastReport is expected as type, trade number and description joined by single spaces,
        // e.g. "2 <tradeNo> 道闸不抬杆".
        assertTrue(Backend.waitFor(() -> ("2 " + tradeNo + " 道闸不抬杆").equals(OrderRoutes.lastReport(server))));
    }

    /** The owner's orders on his shared space, and one's detail with his income. */
    @Test
    public void ownerOrdersOnHisSpaces() {
        // The owner signs in, while the order below is the user's booking on the owner's space.
        Backend.signIn(OWNER);
        OrderRoutes.addSpace(server, OWNER, 29, "T13-OWN");
        // The order uses the same label as the space added for the owner, so it shows on the
        // owner's list.
        String tradeNo = OrderRoutes.addOrder(server, USER, 29, "T13-OWN", BOOKED | FEE_PAID | LEFT | PAID);
        MyOrderShareActivity list = Robolectric.buildActivity(MyOrderShareActivity.class,
                MyOrderShareActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        assertTrue(Backend.waitFor(() -> texts(recycler).contains("T13-OWN")));
        row(recycler, "T13-OWN").performClick();
        MyOrderDetailShareActivity detail = follow(list, MyOrderDetailShareActivity.class);
        // The owner's detail gets the trade number as its tradeNo extra.
        assertEquals(tradeNo, detail.getIntent().getStringExtra("tradeNo"));
        // The income loads after the screen, hence the wait; 1500 × 0.8 = 1200 cents shows as
        // ￥12.00.
        assertTrue(Backend.waitFor(() -> "￥12.00".equals(text(detail, R.id.tv_amount))));   // 80% of 15.00
        assertEquals("天河城停车场", text(detail, R.id.tv_name));
    }

    /** Temporary stays paid by plate: the list, a stay's detail, and its invoice. */
    @Test
    public void temporaryOrdersAndTheirInvoice() {
        // This test reads a seeded user's temporary orders and changes none of them.
        Backend.signIn("13800000001");
        MyOrderTempDetailActivity detail = tempDetail("海岸城地下车库");
        // The plate is filled from the server, so the wait comes before the fixed fields are read.
        assertTrue(Backend.waitFor(() -> "粤B12345".equals(text(detail, R.id.tv_plate))));
        assertEquals("￥16", text(detail, R.id.tv_pay_actually));
        assertEquals("停车立减8元", text(detail, R.id.tv_ticket));
        assertTrue(detail.findViewById(R.id.btn_invoice).isShown());

        // The invoice opens in the web screen with an invoice address in its intent.
        detail.findViewById(R.id.btn_invoice).performClick();
        WebActivity web = follow(detail, WebActivity.class);
        // The whole intent URI is checked, so the word may be in any extra.
        assertTrue(web.getIntent().toUri(0), web.getIntent().toUri(0).contains("invoice"));
    }

    /** The temporary orders as the app lists them, and the detail of the row that shows this text. */
    private MyOrderTempDetailActivity tempDetail(String rowText) {
        // The temp list is built on its own, with no order tab in between.
        MyOrderTempActivity list = Robolectric.buildActivity(MyOrderTempActivity.class,
                MyOrderTempActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Rows load from the server; a row is matched by any visible text it shows.
        assertTrue(Backend.waitFor(() -> texts(recycler).contains(rowText)));
        row(recycler, rowText).performClick();
        // follow consumes the started intents until it finds the temp detail.
        return follow(list, MyOrderTempDetailActivity.class);
    }

    /** A stay paid by plate joins the payer's temporary orders: its row, its detail, and its invoice page served. */
    @Test
    public void aStayPaidByPlateJoinsTheTemporaryOrders() throws Exception {
        Backend.signIn(USER);
        // Entry is set 40 minutes in the past, so the stay reaches a second half hour.
        String tradeNo = ImpromptuRoutes.enter(server, "粤B90123", 29, System.currentTimeMillis() - 40 * 60_000L);
        OrderDetailActivity stay = Robolectric.buildActivity(OrderDetailActivity.class,
                OrderDetailActivity.newIntent(RuntimeEnvironment.getApplication(), tradeNo)).setup().get();
        // 2 × 6.00 = 12.00 yuan shown before payment.
        assertTrue(Backend.waitFor(() -> "￥12.00".equals(text(stay, R.id.tv_pay))));   // two half hours at 6 yuan
        // The stay is marked paid on the server as the pay platform's notice would, without going
        // through a pay screen.
        PayRoutes.of(server).platformPaid(tradeNo);   // the pay platform's notice
        // Once paid, the stay must appear in the temporary orders, matched by its plate.
        MyOrderTempDetailActivity detail = tempDetail("粤B90123");
        assertTrue(Backend.waitFor(() -> "天河城停车场".equals(text(detail, R.id.tv_park_name))));
        assertEquals("￥12", text(detail, R.id.tv_pay_actually));

        detail.findViewById(R.id.btn_invoice).performClick();
        WebActivity web = follow(detail, WebActivity.class);
        // The invoice address is read from the web screen's "url" extra.
        URL page = new URL(web.getIntent().getStringExtra("url"));
        // getContentType makes the request, so the page must actually be served, as HTML.
        assertTrue(page.openConnection().getContentType().startsWith("text/html"));
    }

    // ---------------------------------------------------------------- helpers

    private MyOrderDetailRentActivity detail(String tradeNo) {
        // Shorthand for tests that never need to relaunch the detail.
        return detailScreen(tradeNo).get();
    }

    /** The detail as the order list opens it, once its order has loaded. */
    private ActivityController<MyOrderDetailRentActivity> detailScreen(String tradeNo) {
        // buildTradeNoIntent opens the detail the way the order list opens it, by trade number
        // only.
        ActivityController<MyOrderDetailRentActivity> detail = Robolectric.buildActivity(MyOrderDetailRentActivity.class,
                MyOrderDetailRentActivity.buildTradeNoIntent(RuntimeEnvironment.getApplication(), tradeNo)).setup();
        TextView plate = detail.get().findViewById(R.id.tv_plate);
        // A non-empty plate is taken as the sign that the order has loaded.
        assertTrue(Backend.waitFor(() -> plate.getText().length() > 0));
        // Later server replies started by loading are let through before the caller reads the
        // screen.
        Backend.settle(server);
        return detail;
    }

    /** The detail (single task) gets the intent that a later screen starts it with. */
    private static void relaunch(ActivityController<MyOrderDetailRentActivity> detail, Activity from) {
        // Backend.started takes the intent that the later screen started.
        Intent next = Backend.started(from);
        // The later screen must start the detail again, not a new screen of some other class.
        assertEquals(MyOrderDetailRentActivity.class.getName(), next.getComponent().getClassName());
        // newIntent delivers the intent to the existing instance, as a single-task activity would
        // receive it, so the views already held by the test are the ones refreshed.
        detail.newIntent(next);
        // The refresh that the new intent triggers is let finish before the caller checks.
        Backend.settle(server);
    }

    /** The detail's more menu, opened from the toolbar. */
    private static View menu(MyOrderDetailRentActivity detail) {
        // The menu handler is called directly instead of clicking the toolbar.
        detail.onMenuItemClick(detail.getToolbar().getMenu().findItem(R.id.action_order_more));
        // Each call opens a new popup, so the latest popup window is the one just shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    private static int flags(String tradeNo) {
        // Reads the server's own text for the order.
        String d = OrderRoutes.describe(server, tradeNo);
        // The flags are parsed as decimal from index 6 up to the first space; e.g. BOOKED |
        // FEE_PAID | ENTERED is 1 + 4 + 8 = 13, and 13 & CANCELLED = 0.
        return Integer.parseInt(d.substring(6, d.indexOf(' ')));
    }

    /** Waits for the screen that this one starts, of this class, and builds it from that intent. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // A one-element array lets the lambda hand the matching intent out.
        Intent[] found = {null};
        // The class's simple name is the failure message if no such screen is started in time.
        assertTrue(cls.getSimpleName(), Backend.waitFor(() -> {
            Intent next;
            // Intents of other classes are drained and dropped while searching, so an intent
            // skipped here cannot be asserted afterwards.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                // Matching is by exact class name; subclasses do not match.
                if (cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }));
        // The found intent builds a fresh, resumed instance of the class.
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    private static <F extends Fragment> F fragment(MainActivity main, Class<F> cls) {
        // Returns the first fragment that is an instance of cls, subclasses included.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        // No fragment of the class fails the test with its simple name.
        throw new AssertionError(cls.getSimpleName());
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not in the layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(ViewGroup list, String text) {
        // Only the direct children of the list are searched, and the first whose texts contain the
        // text is returned, so a label that is a substring of another may match the earlier row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // No row containing the text fails the test with that text.
        throw new AssertionError(text);
    }

    /** The texts of the shown text views under v, one a line. */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Only the view's own visibility is checked; an INVISIBLE or GONE view hides its whole
        // subtree, but an ancestor's visibility is not looked at.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Buttons and checkboxes are TextViews too, so their labels are included.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        // Children are visited in index order, depth first, so texts come out in layout order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        // An empty string means nothing visible, which makes contains checks on hidden rows fail.
        return sb.toString();
    }
}
