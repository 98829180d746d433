/*
 * Robolectric tests for on-the-spot parking: searching a plate, the plate list, a stay's detail
 * and fee, choosing tickets, paying, and merchant ticket codes, all against the stub backend
 * started once per class. Stays are created in the stub with an entry time some minutes back, so
 * the fee comes from the stub's tariff: in park 27, 140 minutes are 5 half-hour units at 5 yuan,
 * 25 yuan. Each test builds a screen from its real intent, clicks through it, and checks either
 * its text, via shows(), or the next intent the screen started, as Backend.started reports it.
 * Results between screens are passed by hand with receiveResult, as the system would.
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elbezo.shareparking.model.ImpromptuSearchPlate;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.impromptuOrder.ChooseCouponActivity;
import com.elbezo.shareparking.ui.impromptuOrder.GetOfflineTicketActivity;
import com.elbezo.shareparking.ui.impromptuOrder.GetOfflineTicketSuccessActivity;
import com.elbezo.shareparking.ui.impromptuOrder.OrderDetailActivity;
import com.elbezo.shareparking.ui.impromptuOrder.OrderListActivity;
import com.elbezo.shareparking.ui.impromptuOrder.PaySuccessActivity;
import com.elbezo.shareparking.ui.impromptuOrder.SearchActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderTempDetailActivity;
import com.elbezo.shareparking.ui.setting.LicensePlateAddActivity;
import com.elbezo.shareparking.ui.setting.ShareActivity;
import com.elbezo.shareparking.views.plateview.PlateView;
import com.elbezo.stubserver.ImpromptuRoutes;
import com.elbezo.stubserver.PayRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImpromptuTest {
    /**
     * Milliseconds in a minute, used to set entry times in the past.
     */
    private static final long MINUTE = 60_000L;
    /** The seeded stay of 粤B77771 in park 27 (30 min a unit at 5 yuan), entered 140 minutes ago, with a
     * 2-hour free-time ticket and a 5-yuan voucher. */
    private static final String TICKETED_STAY = "T20260000003";

    @BeforeClass
    public static void startBackend() {
        // Starts the stub server once for all tests; later calls return the running backend for
        // its routes and request log.
        Backend.start();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A car of this plate entered park 27 140 minutes ago: 5 units, 25 yuan. */
    private static String parked(String plate) {
        // Creates the stay in the stub and returns its trade number; 140 minutes round up to 5
        // half-hour units, 5 times 5 yuan is 25.
        return ImpromptuRoutes.enter(Backend.start(), plate, 27, System.currentTimeMillis() - 140 * MINUTE);
    }

    private static boolean shows(Activity activity, int id, String text) {
        // Compares the view's whole text, so formatting such as the currency sign and two decimals
        // must match exactly.
        return Backend.waitFor(() -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    /** Job 1: a searched plate opens the detail of its stay and stays in the search history. */
    @Test
    public void searchingAPlateOpensItsStayAndKeepsTheHistory() {
        Backend.signIn("13800000001");
        // The stay must exist before the search, so the search finds it and the detail gets its
        // trade number.
        String tradeNo = parked("粤B66662");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(app()))
                .setup().get();
        PlateView plate = search.findViewById(R.id.plateview);
        // Sets the first six characters, then types the last one, so both entry paths of the plate
        // view are used.
        plate.setValue("粤B6666"); // a plate set in part, then finished on the keyboard
        plate.appendValue("2");
        search.findViewById(R.id.btn).performClick();

        // The search opens the detail of the found stay rather than showing results in place.
        Intent detail = Backend.started(search);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(tradeNo, detail.getStringExtra("tradeNo"));
        RecyclerView history = search.findViewById(R.id.recycler);
        // The first history item is the plate just searched.
        assertEquals("粤B66662", ((ImpromptuSearchPlate) ((BaseQuickAdapter<?, ?>) history.getAdapter()).getItem(0)).plate);
    }

    /** Job 2: the home entry's list shows the user's plate with its stay, and the add card opens adding a plate. */
    @Test
    public void theListShowsThePlatesStaysAndAddsAPlate() {
        Backend.signIn("13800000001");
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                OrderListActivity.createIntent(app())).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Waits both for data and for row 0 to be laid out, since the holder is null until the
        // recycler has bound it.
        assertTrue(Backend.waitFor(() -> recycler.getAdapter().getItemCount() > 0
                && recycler.findViewHolderForAdapterPosition(0) != null));
        View first = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("粤B12345", ((TextView) first.findViewById(R.id.tv_plate)).getText().toString());
        assertEquals("会展中心停车场", ((TextView) first.findViewById(R.id.tv_park_name)).getText().toString());

        // a user with fewer than two plates gets the add card last
        Backend.signIn("13800000002");
        OrderListActivity other = Robolectric.buildActivity(OrderListActivity.class,
                OrderListActivity.createIntent(app())).setup().get();
        RecyclerView cards = other.findViewById(R.id.recycler);
        assertTrue(Backend.waitFor(() -> cards.getAdapter().getItemCount() > 0
                && cards.findViewHolderForAdapterPosition(cards.getAdapter().getItemCount() - 1) != null));
        // The last card is the add card, shown only for users with fewer than two plates.
        cards.findViewHolderForAdapterPosition(cards.getAdapter().getItemCount() - 1).itemView.performClick();
        Intent add = Backend.started(other);
        assertEquals(LicensePlateAddActivity.class.getName(), add.getComponent().getClassName());
        // The add screen is opened for the user's own plates.
        assertTrue(add.getBooleanExtra("mine", false));
    }

    /** A paid stay's row in the list opens its payment's detail, whose invoice button opens the invoice page. */
    @Test
    public void aPaidStaysRowOpensItsInvoice() {
        Backend.signIn("13800000027");   // the area's payer, with 粤B27027
        // Park 29 charges 6 yuan a half hour; 40 minutes are 2 units, 12 yuan.
        String tradeNo = ImpromptuRoutes.enter(Backend.start(), "粤B27027", 29, System.currentTimeMillis() - 40 * MINUTE);
        OrderDetailActivity stay = Robolectric.buildActivity(OrderDetailActivity.class,
                OrderDetailActivity.newIntent(app(), tradeNo)).setup().get();
        assertTrue(shows(stay, R.id.tv_pay, "￥12.00"));   // two half hours at 6 yuan
        // Marks the trade paid as the platform's notice would, without going through the pay
        // screen.
        PayRoutes.of(Backend.start()).platformPaid(tradeNo);   // the pay platform's notice
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                OrderListActivity.createIntent(app())).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // The invoice button appears on the row only once the stay is paid.
        assertTrue(Backend.waitFor(() -> recycler.findViewHolderForAdapterPosition(0) != null
                && recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_invoice).isShown()));
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_invoice).performClick();
        // The row's button starts the payment detail screen, which is built from that started
        // intent.
        MyOrderTempDetailActivity detail = Robolectric.buildActivity(MyOrderTempDetailActivity.class,
                Backend.started(list)).setup().get();
        assertTrue(Backend.waitFor(() -> detail.findViewById(R.id.btn_invoice).isShown()));
        detail.findViewById(R.id.btn_invoice).performClick();
        // Its invoice button opens the invoice page in the web screen.
        assertEquals(WebActivity.class.getName(), Backend.started(detail).getComponent().getClassName());
    }

    /** Job 3: the detail shows the fee with the best ticket taken off; another chosen ticket changes what is due. */
    @Test
    public void theDetailShowsTheFeeAndAChosenTicketChangesIt() {
        Backend.signIn("13800000001");
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                OrderDetailActivity.newIntent(app(), TICKETED_STAY)).setup().get();
        // The stay is 25 yuan; the 2-hour free ticket covers 4 units of 5 yuan, 20 off, so 5 is
        // due.
        assertTrue(shows(detail, R.id.tv_order_amount, "￥25.00"));
        assertTrue(shows(detail, R.id.tv_pay, "￥5.00"));

        detail.findViewById(R.id.layout_discount_choose).performClick();
        Intent choose = Backend.started(detail);
        ChooseCouponActivity chooser = Robolectric.buildActivity(ChooseCouponActivity.class, choose).setup().get();
        RecyclerView recycler = chooser.findViewById(R.id.recycler);
        // At least three items are needed: position 2 is the voucher, after the header and the
        // free-time ticket.
        assertTrue(Backend.waitFor(() -> recycler.getAdapter().getItemCount() >= 3
                && recycler.findViewHolderForAdapterPosition(2) != null));
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick(); // the voucher, after the header
        // Choosing the 5-yuan voucher instead of the free-time ticket takes only 5 off.
        assertTrue(shows(chooser, R.id.tv_discount, "5.00元"));
        chooser.findViewById(R.id.btn_submit).performClick();

        // The chooser's own result intent is handed to the detail, which then recomputes 25 minus
        // 5, 20 due.
        shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertTrue(shows(detail, R.id.tv_pay, "￥20.00"));
    }

    /** Job 4: paying opens the pay screen for what is due; once paid, the success page shares the pay page. */
    @Test
    public void payingOpensThePayScreenAndTheSuccessPageSharesThePayPage() {
        Backend.signIn("13800000001");
        String tradeNo = parked("粤B88881");
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                OrderDetailActivity.newSearchIntent(app(), tradeNo)).setup().get();
        assertTrue(shows(detail, R.id.tv_pay, "￥25.00"));
        // Nothing is due off the fee here, so the pay screen gets the full 25 yuan.
        detail.findViewById(R.id.btn_pay).performClick();

        Intent pay = Backend.started(detail);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(tradeNo, pay.getStringExtra("tradeNo"));
        // The amount extra is in fen: 25.00 yuan is 2500.
        assertEquals(2500L, pay.getLongExtra("amount", 0));

        // A plain RESULT_OK from the pay screen makes the detail open the success page.
        shadowOf(detail).receiveResult(pay, Activity.RESULT_OK, null);
        Intent success = Backend.started(detail);
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        PaySuccessActivity page = Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get();
        assertTrue(shows(page, R.id.tv_plate, "粤B88881"));
        page.findViewById(R.id.btn_share).performClick();
        Intent share = Backend.started(page);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The shared link targets the page for others to pay, carrying this trade number.
        assertTrue(share.getStringExtra("targetUrl").endsWith("otherspayShare.html?tradeNo=" + tradeNo));
    }

    /** A stay its ticket covers whole (粤B77772's free hour, 40 minutes parked): paying submits nothing due and pays it. */
    @Test
    public void payingAStayItsTicketCoversPaysIt() {
        Backend.signIn("13800000001");
        // Park 27 charges 5 yuan a half hour; 40 minutes are 2 units, 10 yuan, and the plate's
        // free hour covers both units.
        String tradeNo = ImpromptuRoutes.enter(Backend.start(), "粤B77772", 27, System.currentTimeMillis() - 40 * MINUTE);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                OrderDetailActivity.newIntent(app(), tradeNo)).setup().get();
        assertTrue(shows(detail, R.id.tv_order_amount, "￥10.00"));
        // Nothing is due, so this is read once instead of waited on.
        assertEquals("￥0.00", ((TextView) detail.findViewById(R.id.tv_pay)).getText().toString());
        detail.findViewById(R.id.btn_pay).performClick();
        // Paying a zero amount settles the stay at once, and the screen then shows the free time
        // to leave by.
        assertTrue(Backend.waitFor(() -> detail.findViewById(R.id.layout_end_time_free).isShown()));   // paid: the time to leave by
    }

    /** Job 5: a merchant's ticket code names its park and grants the ticket to the plate typed in. */
    @Test
    public void anOfflineTicketIsGrantedToThePlate() {
        Backend.signIn("13800000001");
        String tradeNo = parked("粤B99991");
        GetOfflineTicketActivity get = Robolectric.buildActivity(GetOfflineTicketActivity.class,
                GetOfflineTicketActivity.newIntent(app(), "MT2701")).setup().get();
        assertTrue(shows(get, R.id.tv_park, "会展中心停车场"));
        ((PlateView) get.findViewById(R.id.plateview)).setValue("粤B99991");
        get.findViewById(R.id.btn).performClick();

        // Granting the ticket opens the success screen, which is built from that intent.
        Intent done = Backend.started(get);
        GetOfflineTicketSuccessActivity success = Robolectric.buildActivity(GetOfflineTicketSuccessActivity.class,
                done).setup().get();
        assertEquals("粤B99991", ((TextView) success.findViewById(R.id.tv_plate)).getText().toString());
        assertEquals("10元代金券", ((TextView) success.findViewById(R.id.tv_ticket)).getText().toString());
        success.findViewById(R.id.btn_use).performClick();
        // Using the ticket opens the stay of that plate, found by its trade number.
        assertEquals(tradeNo, Backend.started(success).getStringExtra("tradeNo"));
    }

    /** The fee without a ticket, with the best one, and with a voucher; a spent code grants nothing more. */
    @Test
    public void theFeeWithAndWithoutATicket() {
        Backend.signIn("13800000001");
        // The first string argument set to no-coupon asks for the fee with no ticket applied: 25
        // yuan in full, nothing off.
        ChooseCouponActivity none = Robolectric.buildActivity(ChooseCouponActivity.class,
                ChooseCouponActivity.newIntent(app(), "no-coupon", TICKETED_STAY, 27, "")).setup().get();
        assertTrue(shows(none, R.id.tv_total_fee, "25.00元"));
        assertTrue(shows(none, R.id.tv_discount, "0.00元"));
        ChooseCouponActivity best = Robolectric.buildActivity(ChooseCouponActivity.class,
                ChooseCouponActivity.newIntent(app(), "", TICKETED_STAY, 27, "")).setup().get();
        assertTrue(shows(best, R.id.tv_discount, "20.00元"));

        GetOfflineTicketActivity again = Robolectric.buildActivity(GetOfflineTicketActivity.class,
                GetOfflineTicketActivity.newIntent(app(), "MT2702")).setup().get();
        ((PlateView) again.findViewById(R.id.plateview)).setValue("粤B99992");
        again.findViewById(R.id.btn).performClick();
        // The first claim of the code succeeds; its started intent is taken only to finish the
        // claim.
        Backend.started(again);
        GetOfflineTicketActivity spent = Robolectric.buildActivity(GetOfflineTicketActivity.class,
                GetOfflineTicketActivity.newIntent(app(), "MT2702")).setup().get();
        ((PlateView) spent.findViewById(R.id.plateview)).setValue("粤B99993");
        spent.findViewById(R.id.btn).performClick();
        // A second claim of the same code, even for another plate, is refused with the server's
        // message.
        assertTrue(Backend.waitFor(() -> "该停车票已被领取".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** An empty plate is not searched: the screen's own prompt. */
    @Test
    public void anEmptyPlateKeepsThePrompt() {
        Backend.signIn("13800000001");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(app()))
                .setup().get();
        // The request count before the click is the baseline.
        int before = Backend.start().requests().size();
        search.findViewById(R.id.btn).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        // Runs any posted work so a request, if one were sent, would be counted; an unchanged
        // count shows the empty plate sent none.
        Backend.pump();
        assertEquals(before, Backend.start().requests().size());
    }
}
