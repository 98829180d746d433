/*
 * Robolectric tests that drive the wallet screens (coupons, code exchange, invoices, invoice
 * addresses, ETC cards and photo upload) against the stub backend, which is started once per class
 * and signed into per test. Each test opens an activity with a real intent, fills views, clicks,
 * and checks what the screen shows or which activity or service it starts. Nothing is mocked in
 * between: screens call the stub server over HTTP, so most checks go through Backend.waitFor,
 * which reports whether a condition came to hold. The helpers at the bottom read text from the
 * visible view tree and resolve dialogs. Tests that touch invoices or addresses first reset the
 * city database, as the app's splash would.
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbezo.shareparking.db.CityDao;
import com.elbezo.shareparking.db.DatabaseInitializer;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.ui.wallet.AddressListActivity;
import com.elbezo.shareparking.ui.wallet.CouponExchangeActivity;
import com.elbezo.shareparking.ui.wallet.CouponListActivity;
import com.elbezo.shareparking.ui.wallet.CouponParkListActivity;
import com.elbezo.shareparking.ui.wallet.ETCAddActivity;
import com.elbezo.shareparking.ui.wallet.ETCEditActivity;
import com.elbezo.shareparking.ui.wallet.ETCListActivity;
import com.elbezo.shareparking.ui.wallet.InvoiceActivity;
import com.elbezo.shareparking.ui.wallet.InvoiceOrderActivity;
import com.elbezo.shareparking.ui.wallet.InvoiceSubmitActivity;
import com.elbezo.shareparking.utils.Upload.UploadInfo;
import com.elbezo.shareparking.utils.Upload.UploadService;
import com.elbezo.stubserver.PayRoutes;
import com.elbezo.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    /** The coupon area's own user: coupons, two paid orders, no address or ETC card at the start. */
    private static final String MOBILE = "13900000015";

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test, so every test below can assume the stub server is up; later
        // calls to Backend.start() are used only to get that same running backend.
        Backend.start();
    }

    /** The mine screen's coupon entry: usable coupons listed, one opened; the wallet's parking-lot coupons. */
    @Test
    public void listsMyCouponsAndOpensOne() {
        Backend.signIn(MOBILE);
        CouponListActivity list = open(CouponListActivity.class, CouponListActivity.createIntent(app()));
        // Waits for the 20-minus-5 coupon; the next line searches the joined list text, so any
        // string containing the 8-yuan threshold fails the test, not just an exact match.
        waitText(list, "满20元减5元");
        assertFalse(texts(list).toString().contains("满8元"));

        // Row 0 is the first laid-out child of the recycler, which opens the detail of that first
        // coupon.
        View first = ((ViewGroup) list.findViewById(R.id.recycler)).getChildAt(0);
        first.performClick();
        // The click only records the started intent under Robolectric, so the detail screen is
        // built from it by hand.
        Activity detail = open(shadowOf(list).getNextStartedActivity());
        assertTrue(Backend.waitFor(() -> "5元代金券".equals(text(detail, R.id.tv_name))));
        assertEquals("满20元减5元", text(detail, R.id.tv_limit));
        assertEquals("全国车场通用", text(detail, R.id.tv_limit_detail));

        // The parking-lot coupon list is a separate screen; its rows carry the lot restriction
        // text checked below.
        CouponParkListActivity park = open(CouponParkListActivity.class, CouponParkListActivity.createIntent(app()));
        waitText(park, "5元代金券");
        assertTrue(texts(park).contains("2小时免时券"));
        assertTrue(texts(park).contains("仅限高新大厦临停车位使用"));
    }

    /** The main seeded user's coupons (停车立减5元 ...) list as the vouchers they are, with their amounts. */
    @Test
    public void listsTheSeededUsersVouchers() {
        Backend.signIn("13800000001");
        CouponListActivity list = open(CouponListActivity.class, CouponListActivity.createIntent(app()));
        // The coupon type label is drawn one character per line, so the expected text contains
        // newlines between the characters.
        waitText(list, "代\n金\n券");
        // An exact match on the bare amount; the voucher that ends first is expected to sit where
        // its amount is shown.
        assertTrue(texts(list).contains("3"));   // 停车立减3元, the first to end
        assertFalse(texts(list).contains("折\n扣\n券"));
    }

    /** A code gives its coupon, which then stands in my list; a wrong code shows the server's message. */
    @Test
    public void exchangesACodeAndRefusesAWrongOne() {
        Backend.signIn(MOBILE);
        // A code the server does not know: the toast carries the server's message, and the screen
        // stays open for another try.
        CouponExchangeActivity wrong = exchange("WRONGCODE1");
        assertTrue(Backend.waitFor(() -> "优惠码不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(wrong.isFinishing());

        // After a valid code, the screen finishing is the sign of success.
        CouponExchangeActivity right = exchange("park2026a");
        assertTrue(Backend.waitFor(right::isFinishing));
        assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
        // Lets pending backend work settle before the list is opened, so the new coupon is already
        // stored when the list loads.
        Backend.settle(Backend.start());
        CouponListActivity list = open(CouponListActivity.class, CouponListActivity.createIntent(app()));
        Backend.settle(Backend.start());
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.recycler);
        // Three coupons at the start plus the exchanged one make four adapter items.
        assertEquals(4, rows.getAdapter().getItemCount());
        // texts only sees shown views, so the fourth row has to be scrolled into the laid-out area
        // before its amount can be found.
        rows.scrollToPosition(3);
        waitText(list, "10");

        // The same code in upper case counts as already used, which the test expects the server to
        // report.
        exchange("PARK2026A");
        assertTrue(Backend.waitFor(() -> "您已兑换过该优惠码".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The wallet's invoice entry: a paid order chosen, an electronic invoice for it, then seen in the history. */
    @Test
    public void invoicesAPaidOrderAndShowsItInTheHistory() {
        Backend.signIn(MOBILE);
        // The order and submit screens read the city database, so it is reset and copied before
        // they open.
        copyCityDatabase();
        InvoiceActivity menu = open(InvoiceActivity.class, InvoiceActivity.newIntent(app()));
        menu.findViewById(R.id.tv_order).performClick();
        Activity orders = open(shadowOf(menu).getNextStartedActivity());
        waitText(orders, "会展中心停车场");
        // Next stays disabled until at least one order is chosen.
        assertFalse(orders.findViewById(R.id.btn_next).isEnabled());

        ((ViewGroup) orders.findViewById(R.id.recycler)).getChildAt(0).performClick();
        // Lets the click's posted work run before the enabled state is checked.
        Backend.pump();
        assertTrue(orders.findViewById(R.id.btn_next).isEnabled());
        orders.findViewById(R.id.btn_next).performClick();
        Intent submitIntent = shadowOf(orders).getNextStartedActivity();
        Activity submit = open(submitIntent);
        // The submit screen sums the chosen orders; a single 24-yuan order shows as 24.00.
        assertTrue(Backend.waitFor(() -> "24.00元".equals(text(submit, R.id.tv_amount))));
        issueElectronic(orders, submitIntent, submit);
        // Once invoiced, the order leaves the invoiceable list.
        assertTrue(Backend.waitFor(() -> !texts(orders).contains("会展中心停车场")));
        orders.findViewById(R.id.tv_history).performClick();
        Activity history = open(shadowOf(orders).getNextStartedActivity());
        // The history shows the amount without decimals and the state of the request.
        waitText(history, "24元");
        assertTrue(texts(history).contains("已提交"));
    }

    /** Select-all invoices every order; the list emptied by the invoice leaves nothing chosen to submit again. */
    @Test
    public void selectAllIsClearedOnceItsOrdersAreInvoiced() {
        Backend.signIn(MOBILE);
        copyCityDatabase();
        // The list mode argument 1 is passed as-is; the choose bar appears only after the orders
        // load, so the test waits for it before ticking select-all.
        Activity orders = open(InvoiceOrderActivity.class, InvoiceOrderActivity.createIntent(app(), 1));
        assertTrue(Backend.waitFor(() -> orders.findViewById(R.id.layout_choose).getVisibility() == View.VISIBLE));
        orders.findViewById(R.id.cb_total).performClick();
        orders.findViewById(R.id.btn_next).performClick();
        Intent submitIntent = shadowOf(orders).getNextStartedActivity();
        Activity submit = open(submitIntent);
        // Any nonzero total ending in the currency suffix is enough, since select-all's sum
        // depends on all seeded orders.
        assertTrue(Backend.waitFor(() -> text(submit, R.id.tv_amount).endsWith("元") && !"0.00元".equals(text(submit, R.id.tv_amount))));
        issueElectronic(orders, submitIntent, submit);
        // After the result the list is empty, Next is disabled again, and the select-all box must
        // be unticked too.
        assertTrue(Backend.waitFor(() -> !orders.findViewById(R.id.btn_next).isEnabled()));
        assertFalse(((CheckBox) orders.findViewById(R.id.cb_total)).isChecked());
    }

    /** Fills the submit screen for an electronic invoice, issues it, and hands the result back to the order list. */
    private static void issueElectronic(Activity orders, Intent submitIntent, Activity submit) {
        // Title and tax number are filled first; choosing the electronic kind makes the e-mail the
        // delivery field.
        type(submit, R.id.et_rise, "深圳市某某科技有限公司");
        type(submit, R.id.et_identifier, "91440300MA5D1234");
        submit.findViewById(R.id.rb_elec).performClick();
        type(submit, R.id.et_email, "finance@example.com");
        submit.findViewById(R.id.btn).performClick();
        // Submitting asks for confirmation in an AlertDialog; the positive button sends the
        // invoice and finishes the screen.
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        clickPositive();
        assertTrue(submit.isFinishing());

        Backend.settle(Backend.start());
        // Delivers RESULT_OK to the order list as if the submit screen had returned, which is what
        // makes the list reload.
        shadowOf(orders).receiveResult(submitIntent, Activity.RESULT_OK, null);
    }

    /** An order paid on the pay screen is invoiced for what it cost. */
    @Test
    public void invoicesAnOrderPaidOnThePayScreenForItsFee() {
        // A fresh user with balance 3000 and an order of 2650 in park 26, so the fee is 26.50 yuan
        // after payment.
        PayRoutes pay = PayRoutes.of(Backend.start());
        String mobile = pay.addUser(3000, 0), tradeNo = pay.addOrder(mobile, 26, 0, 2650);
        Backend.signIn(mobile);
        copyCityDatabase();
        Activity paying = open(PayActivity.class, PayActivity.createIntentWithTradeNo(app(), PayActivity.PAY_TYPE_CASH,
                2650, tradeNo));
        Backend.settle(Backend.start());
        ViewGroup ways = paying.findViewById(R.id.layout_pay_type);
        // Clicks the pay-type row whose visible text includes the cash label; the loop tests every
        // row and clicks each match.
        for (int i = 0; i < ways.getChildCount(); i++) if (texts(ways.getChildAt(i)).contains("现金支付")) ways.getChildAt(i).performClick();
        paying.findViewById(R.id.btn_pay).performClick();
        // The stub's own record of the trade is checked, not the screen, to know the payment went
        // through.
        assertTrue(Backend.waitFor(() -> pay.isPaid(tradeNo)));

        // The transactions extra is a bracketed list of trade numbers; here it holds the one order
        // just paid.
        Activity submit = open(InvoiceSubmitActivity.newIntentWithTransactions(app(), 1, "[" + tradeNo + "]"));
        assertTrue(Backend.waitFor(() -> "26.50元".equals(text(submit, R.id.tv_amount))));
    }

    /** An order that is not mine to invoice: the server refuses, and the submit screen shows why. */
    @Test
    public void refusesAnInvoiceForAnOrderNotMine() {
        Backend.signIn(MOBILE);
        copyCityDatabase();
        // An order number the signed-in user does not own; the server's refusal names that number
        // and is shown on the screen.
        Activity submit = open(InvoiceSubmitActivity.newIntentWithTransactions(app(), 1, "[A20260001000]"));
        waitText(submit, "订单不可开票: A20260001000");
    }

    /** Addresses: the area wheels filled from the shipped city database, one added, then deleted. */
    @Test
    public void addsAnAddressWithTheAreaWheelsAndDeletesIt() {
        Backend.signIn(MOBILE);
        copyCityDatabase();
        AddressListActivity list = open(AddressListActivity.class, AddressListActivity.createIntent(app()));
        // The empty-list prompt confirms the user starts with no address.
        waitText(list, "亲，您还没添加发票地址哦！");
        Backend.settle(Backend.start());
        list.findViewById(R.id.layout_add).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        Activity add = open(addIntent);

        type(add, R.id.et_name, "张三");
        type(add, R.id.et_phone, "13900000015");
        type(add, R.id.et_address, "科技园南区1号");
        type(add, R.id.et_post, "518057");
        add.findViewById(R.id.layout_choose_area).performClick();
        // Tapping the area row shows the wheel dialog, which is the latest dialog.
        Dialog wheels = ShadowDialog.getLatestDialog();
        assertTrue(wheels.isShowing());
        // Moving the province wheel by one step also moves its city and district wheels to their
        // first entries for the new province.
        Backend.turn(wheels.findViewById(R.id.wv0), 1); // 北京市 to 广东省: its cities and districts follow
        wheels.findViewById(R.id.tv_sure).performClick();
        assertEquals("广东省", text(add, R.id.tv_address_province));
        assertEquals("广州市", text(add, R.id.tv_address_city));
        assertEquals("天河区", text(add, R.id.tv_address_district));
        add.findViewById(R.id.btn).performClick();
        // Saving finishes the add screen; its RESULT_OK is then handed to the list so it reloads.
        assertTrue(Backend.waitFor(add::isFinishing));

        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitText(list, "张三");
        assertTrue(texts(list).contains("518057"));
        ((ViewGroup) list.findViewById(R.id.recycler)).getChildAt(0).performLongClick();
        // A long press asks to delete; confirming sends the delete and the toast reports it.
        clickPositive();
        assertTrue(Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));

        // A freshly opened list checks the server side: the address is gone and the empty prompt
        // is back.
        AddressListActivity again = open(AddressListActivity.class, AddressListActivity.createIntent(app()));
        waitText(again, "亲，您还没添加发票地址哦！");
    }

    /** ETC pay switched on, a card added, edited, switched off and deleted, from the wallet's ETC list. */
    @Test
    public void addsEditsDisablesAndDeletesAnEtcCard() {
        Backend.signIn(MOBILE);
        ETCListActivity list = etcList();
        // A new card is saved pending verification; the add screen finishes on success.
        Activity add = addCard(list, "粤B54321", "1234");
        assertTrue(Backend.waitFor(add::isFinishing));
        waitText(list, "粤B54321");
        assertTrue(texts(list).contains("待验证"));

        View row = row(list, "粤B54321");
        // A long press on the row content opens a popup with edit and delete actions.
        row.findViewById(R.id.layout_content).performLongClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.tv_alter).performClick();
        ETCEditActivity edit = (ETCEditActivity) open(shadowOf(list).getNextStartedActivity());
        type(edit, R.id.et_etc_card, "5678");
        // The submit action is a toolbar menu item, so the screen's menu listener is called
        // directly with a fake item.
        edit.onMenuItemClick(new RoboMenuItem(R.id.action_submit));
        assertTrue(Backend.waitFor(edit::isFinishing));
        waitText(list, "5678");

        // The row's checkbox switches this card's ETC pay off, after a confirmation.
        row(list, "粤B54321").findViewById(R.id.cb).performClick();
        clickPositive();
        assertTrue(Backend.waitFor(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast())));

        Backend.settle(Backend.start());
        // The row is looked up again because the list has been rebuilt since the last lookup.
        row(list, "粤B54321").findViewById(R.id.layout_content).performLongClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_del).performClick();
        clickPositive();
        // Delete also asks for confirmation; the plate leaving the list shows it is gone.
        assertTrue(Backend.waitFor(() -> !texts(list).contains("粤B54321")));
    }

    /** A card's papers: the photos go through the upload service to the object store; the card goes to review. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsAnEtcCardsPhotosToTheObjectStore() throws Exception {
        // NATIVE graphics mode makes Bitmap drawing and PNG compression in photo() run with real
        // pixel data.
        Backend.signIn(MOBILE);
        ETCListActivity list = etcList();
        Activity add = open(ETCAddActivity.class, ETCAddActivity.newIntent(app()));
        type(add, R.id.et_plate, "粤B11111");
        type(add, R.id.et_etc_card, "4321");
        add.findViewById(R.id.btn).performClick();
        assertTrue(Backend.waitFor(add::isFinishing));
        // After a card is saved, the add screen starts the papers screen, which is built from that
        // intent.
        Activity material = open(shadowOf(add).getNextStartedActivity());

        material.findViewById(R.id.layout_license).performClick();
        // Each photo row starts a picker; the result hands back a list of UploadInfo under the
        // data extra, as the picker would.
        shadowOf(material).receiveResult(shadowOf(material).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", photo("license", "lic")));
        material.findViewById(R.id.layout_idcard).performClick();
        shadowOf(material).receiveResult(shadowOf(material).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", photo("identifier", "idc")));
        material.findViewById(R.id.btn).performClick();
        // Submitting starts the upload service rather than uploading itself; Robolectric only
        // records that start.
        Intent start = shadowOf(material).getNextStartedService();
        assertEquals(UploadService.class.getName(), start.getComponent().getClassName());
        // The service is built and sent the recorded intent by hand (flags 0, start id 1) so the
        // upload really runs.
        Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);

        // The stored object's path joins the kind folder with plate, card number and photo name,
        // e.g. plate, 4321 and lic become one file name.
        String stored = Backend.start().url() + "/elbezo-etc-01/license/粤B11111_4321_lic.webp";
        assertTrue(Backend.waitFor(() -> status(stored) == 200));
        // The upload's completion is expected to move the card to the review state in the list
        // that is still open.
        assertTrue(Backend.waitFor(() -> texts(list).contains("粤B11111") && texts(list).contains("待审核")));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * What the splash does at the app's start: copies the city database from the assets. Each test has an
     * application (and data folder) of its own, while CityDao's singleton would outlive it: it starts anew,
     * as in a new process.
     */
    private static void copyCityDatabase() {
        // CityDao keeps its instance in a static field; setting it to null forces the next use to
        // open the copied file of this test's application.
        try {
            java.lang.reflect.Field instance = CityDao.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Copies the database from the assets into this test's data folder.
        DatabaseInitializer.copyDatabase(app());
    }

    private static CouponExchangeActivity exchange(String code) {
        // Opens a fresh exchange screen, types the code and submits it; the caller checks the
        // outcome.
        CouponExchangeActivity a = open(CouponExchangeActivity.class, CouponExchangeActivity.createIntent(app()));
        type(a, R.id.et, code);
        a.findViewById(R.id.btn).performClick();
        return a;
    }

    /** The wallet's ETC list, with ETC pay switched on (the header's switch) where it is off. */
    private static ETCListActivity etcList() {
        ETCListActivity list = open(ETCListActivity.class, ETCListActivity.newIntent(app()));
        // Waits for the list and its header state to load before reading whether ETC pay is on.
        Backend.settle(Backend.start());
        // The header's selected state marks ETC pay on; switching it on needs a confirmation, and
        // the test waits for the server to turn the state.
        if (!list.findViewById(R.id.cb).isSelected()) {
            list.findViewById(R.id.cb).performClick();
            clickPositive();
            assertTrue(Backend.waitFor(() -> list.findViewById(R.id.cb).isSelected()));
        }
        return list;
    }

    private static Activity addCard(ETCListActivity list, String plate, String etc) {
        // Opens the add screen from the list's button, so the list gets the result when the card
        // is saved.
        list.findViewById(R.id.btn_add).performClick();
        Activity add = open(shadowOf(list).getNextStartedActivity());
        type(add, R.id.et_plate, plate);
        type(add, R.id.et_etc_card, etc);
        add.findViewById(R.id.btn).performClick();
        return add;
    }

    /**
     * Writes an 80 by 60 single-color PNG to the cache folder and wraps it as one UploadInfo of
     * the given kind, named with a webp extension for the store.
     */
    private static ArrayList<UploadInfo> photo(String kind, String name) throws Exception {
        File file = new File(app().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<UploadInfo> list = new ArrayList<>();
        list.add(new UploadInfo(file.getAbsolutePath(), name + ".webp", kind));
        return list;
    }

    private static int status(String url) {
        try {
            // The plate character is percent-encoded in its UTF-8 form, since the object path
            // contains it and the URL class does not encode it.
            HttpURLConnection c = (HttpURLConnection) new URL(url.replace("粤", "%E7%B2%A4")).openConnection();
            int code = c.getResponseCode();
            // 200 with at least one byte gives 200, 200 with an empty body gives 204, other codes
            // pass through, and any exception gives -1, so only a stored, non-empty object
            // satisfies the wait.
            if (code == 200) {
                try (InputStream in = c.getInputStream()) {
                    return in.read() >= 0 ? 200 : 204;
                }
            }
            return code;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns the first laid-out row whose visible text contains an exact match; rows scrolled out
     * of view are not found and raise an AssertionError.
     */
    private static View row(Activity a, String text) {
        ViewGroup recycler = a.findViewById(R.id.recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (texts(recycler.getChildAt(i)).contains(text)) return recycler.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    /** Drags the wheel up until the item at index is in the middle, holds still (no fling), then lets it go. */
    private static void clickPositive() {
        // Waits until a shown dialog is a showing AlertDialog, keeps the last such one, clicks its
        // positive button and lets the click's posted work run.
        AlertDialog[] shown = {null};
        assertTrue(Backend.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()) shown[0] = (AlertDialog) d;
            }
            return shown[0] != null;
        }));
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.pump();
    }

    private static void waitText(Activity a, String text) {
        // On failure the message lists the texts that were visible, to show what the screen held
        // instead.
        assertTrue(text + " not in " + texts(a), Backend.waitFor(() -> texts(a).contains(text)));
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so views and their first
        // loads are in place.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        // getNextStartedActivity gives null when nothing was started, so this fails early with a
        // clear assertion instead of a null dereference.
        assertNotNull(intent);
        try {
            // The activity class is resolved from the intent's component, so an explicit intent is
            // required.
            return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView or subclass, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity a) {
        // Starts from the decor view, so toolbars and dialogs attached to the activity window are
        // included.
        return texts(a.getWindow().getDecorView());
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Depth first: a shown TextView adds its own text, then each child of a group adds its
        // texts in child order; hidden views and their text are left out.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
