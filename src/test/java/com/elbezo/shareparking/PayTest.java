/*
 * Robolectric tests of the pay screen against the stub server. `PayRoutes` seeds each test's own
 * user with cash and coins, its orders and payments, and later reads back balances, order flags,
 * pending payments and the pay platform chosen. `open` signs in, builds the screen and settles the
 * server, so the pay types are shown before `select` checks a row and presses pay. Outcomes are
 * checked both on the server and on the screen, through toasts, dialogs, finishing and started
 * intents. `AlipayHelper.answerNext` sets Alipay's answer for the next payment, `platformPaid`
 * plays the platform's notice, and bank results arrive as broadcasts or as `ResultActivity`
 * launches.
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elbezo.shareparking.ccb.ResultActivity;
import com.elbezo.shareparking.ccb.ResultBroadcastReceiver;
import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.model.PayTypeInfo;
import com.elbezo.shareparking.ui.LifeServiceActivity;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.ui.impromptuOrder.OrderDetailActivity;
import com.elbezo.shareparking.ui.myorder.CancelReasonActivity;
import com.elbezo.shareparking.utils.AlipayHelper;
import com.elbezo.stubserver.ImpromptuRoutes;
import com.elbezo.stubserver.PayRoutes;
import com.elbezo.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pay screen: its pay types, each way to pay, the pay apps' and the bank's answers, each kind of order. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static StubServer server;
    private static PayRoutes pay;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() {
        server = Backend.start();
        pay = PayRoutes.of(server);
    }

    /** Booking fee (deposit): the four ways, the balance and the server's discount on them, the countdown; back cancels. */
    @Test
    public void depositShowsPayTypesDiscountAndCountdownAndBackCancels() {
        // The two numbers are cash and coins, read back by `balance` in that order: 2000 cash less
        // a 1300 payment gives {700, 0} in the balance test.
        String mobile = pay.addUser(2000, 0);
        // The screens in these tests are opened for the fourth argument less the third: 1800 − 500
        // = 1300, and 800 where the third is 0.
        String tradeNo = pay.addOrder(mobile, 26, 500, 0);
        PayActivity a = open(mobile, PayActivity.createIntentWithPlan(app, PayActivity.SCENE_DEPOSIT, 500, tradeNo,
                System.currentTimeMillis() + 15 * 60_000L, 26));

        assertEquals(Arrays.asList("微信支付", "支付宝支付", "现金支付", "金币支付"), names(a));
        assertTrue(row(a, "现金支付").isEnabled());
        // The coin row is disabled because this user has no coins, while cash covers the fee.
        assertFalse(row(a, "金币支付").isEnabled());
        assertEquals("支付宝支付满5元立减0.5元", text(row(a, "支付宝支付"), R.id.tv_activity));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_count_down).getVisibility());
        // The deadline is 15 minutes on and a few seconds may pass before the first tick, so
        // either 15:xx or 14:xx is accepted.
        assertTrue(text(a.findViewById(R.id.layout_count_down), R.id.tv_count_down).matches("1[45]:\\d\\d"));

        // Back asks for confirmation first; its negative button cancels the payment and finishes
        // the screen.
        a.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Backend.waitFor(a::isFinishing));
    }

    /** The life services (from the Mine tab): the enabled ones valid now, under their categories. */
    @Test
    public void lifeServicesListTheEnabledOnes() {
        Backend.signIn(pay.addUser(0, 0));
        Activity a = Robolectric.buildActivity(LifeServiceActivity.class, LifeServiceActivity.newIntent(app)).setup().get();
        List<String> shown = new ArrayList<>();
        // `texts` appends on every poll, so `shown` may hold repeats; only membership is checked.
        assertTrue(Backend.waitFor(() -> texts(a.findViewById(R.id.recycler), shown).contains("加油")));
        assertTrue(shown.containsAll(Arrays.asList("汽车服务", "洗车", "违章查询", "便民服务")));
        assertFalse(shown.contains("代驾") || shown.contains("年检"));
    }

    /** Cancelling a booking paid through the pay routes (bookType 8) cancels it and drops its pending payment. */
    @Test
    public void payCancelOfABookingDropsItsPendingPayment() {
        String mobile = pay.addUser(2000, 0);
        String tradeNo = pay.addOrder(mobile, 26, 500, 0);
        PayActivity a = open(mobile, PayActivity.createIntentWithTradeNo(app, PayActivity.TYPE_ALIPAY, 500, tradeNo));
        select(a, "支付宝支付");
        // Choosing Alipay makes the server create an Alipay platform order for the trade, even
        // though no answer is set.
        assertTrue(Backend.waitFor(() -> "alipay".equals(pay.platformOrder(tradeNo))));

        // The cancel screen gets a hand-built order that carries only the trade number, booking
        // type 8 and a creation time.
        OrderDetail order = new OrderDetail();
        order.tradeNo = tradeNo;
        order.bookType = 8;
        order.createdDate = System.currentTimeMillis();
        Activity cancel = Robolectric.buildActivity(CancelReasonActivity.class,
                CancelReasonActivity.createIntent(app, order)).setup().get();
        cancel.findViewById(R.id.btn_submit).performClick();
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // After cancelling, bit 2 is set in the order's flags and the user has no pending payment
        // left.
        assertTrue((pay.orderFlags(tradeNo) & 2) != 0);
        assertTrue(pay.pending(mobile).isEmpty());
    }

    /** From the balance: cash falls by the fee and the order is paid; the screen counts down and moves on. */
    @Test
    public void balancePayLowersCashAndPaysTheOrder() {
        String mobile = pay.addUser(2000, 0);
        String tradeNo = pay.addOrder(mobile, 26, 500, 1800);
        PayActivity a = open(mobile, PayActivity.createIntentWithTradeNo(app, PayActivity.PAY_TYPE_CASH, 1300, tradeNo));

        select(a, "现金支付");
        assertTrue(Backend.waitFor(() -> "订单支付成功".equals(ShadowToast.getTextOfLatestToast())));
        // 2000 − 1300 = 700 cash; the coins stay at 0.
        assertArrayEquals(new long[]{700, 0}, pay.balance(mobile));
        assertEquals(0x20, pay.orderFlags(tradeNo) & 0x20);
        assertTrue(Backend.waitFor(a::isFinishing));
    }

    /** Back on the countdown moves on at once, and the countdown then does not move on a second time. */
    @Test
    public void backOnTheCountdownMovesOnOnlyOnce() {
        String mobile = pay.addUser(2000, 0);
        String tradeNo = pay.addOrder(mobile, 26, 500, 1800);
        PayActivity a = open(mobile, PayActivity.createIntentWithTradeNo(app, PayActivity.PAY_TYPE_CASH, 1300, tradeNo));
        select(a, "现金支付");
        assertTrue(Backend.waitFor(() -> "订单支付成功".equals(ShadowToast.getTextOfLatestToast())));

        ShadowDialog.getLatestDialog().cancel();
        // Idling six seconds lets the countdown run out after back has already moved on; exactly
        // one started screen must follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(shadowOf(a).getNextStartedActivity());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** With coins (the balance's gift): they fall by the fee and the order is paid. */
    @Test
    public void coinPayLowersCoinsAndPaysTheOrder() {
        String mobile = pay.addUser(0, 1500);
        String tradeNo = pay.addOrder(mobile, 27, 500, 1800);
        PayActivity a = open(mobile, PayActivity.createIntentWithTradeNo(app, PayActivity.TYPE_ALIPAY, 1300, tradeNo));

        select(a, "金币支付");
        assertTrue(Backend.waitFor(() -> pay.isPaid(tradeNo)));
        // 1500 − 1300 = 200 coins; the cash stays at 0.
        assertArrayEquals(new long[]{0, 200}, pay.balance(mobile));
        assertTrue(Backend.waitFor(a::isFinishing));
    }

    /** WeChat Pay with no WeChat app: the screen's own message, and the payment stays pending (an order, a recharge). */
    @Test
    public void wechatWithoutTheAppShowsItsMessage() {
        String mobile = pay.addUser(0, 0);
        String tradeNo = pay.addOrder(mobile, 26, 500, 1800);
        PayActivity a = open(mobile, PayActivity.createIntentWithTradeNo(app, PayActivity.TYPE_ALIPAY, 1300, tradeNo));

        select(a, "微信支付");
        // The toast comes straight from the click, so it is read without waiting.
        assertEquals("手机微信版本不支持支付，请检查", ShadowToast.getTextOfLatestToast());
        // Settling first lets any request sent by the click reach the server before the test
        // asserts the order is still unpaid.
        Backend.settle(server);
        assertFalse(pay.isPaid(tradeNo));
        assertEquals(0, pay.orderFlags(tradeNo) & 0x20);
        assertFalse(a.isFinishing());

        // a recharge asks for no WeChat version: the server's prepay is handed to WeChat, which is not there
        PayActivity r = open(mobile, PayActivity.createIntent(app, PayActivity.SCENE_RECHARGE, 1000));
        select(r, "微信支付");
        // A recharge gets as far as a pending `wx` payment on the server, and the balance is
        // unchanged because nothing was paid.
        assertTrue(Backend.waitFor(() -> pay.pending(mobile).size() == 1));
        assertEquals("wx", pay.platformOrder(pay.pending(mobile).get(0)));
        assertArrayEquals(new long[]{0, 0}, pay.balance(mobile));
        assertFalse(r.isFinishing());
    }

    /** Alipay paid (the test sets the answer): the screen counts down and moves on; Alipay's notice pays the order. */
    @Test
    public void alipayPaidMovesOnAndTheNoticePaysTheOrder() {
        String mobile = pay.addUser(0, 0);
        String tradeNo = pay.addOrder(mobile, 26, 500, 1800);
        PayActivity a = open(mobile, PayActivity.createIntentWithTradeNo(app, PayActivity.TYPE_ALIPAY, 1300, tradeNo));

        // Set before the pay click so that the Alipay call this click makes gets the answer.
        AlipayHelper.answerNext("9000");
        select(a, "支付宝支付");
        assertTrue(Backend.waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The screen finishing does not pay the order; only the platform notice played here sets
        // the order's paid flag.
        pay.platformPaid(tradeNo);
        assertEquals(0x20, pay.orderFlags(tradeNo) & 0x20);
    }

    /** A stay in a park that takes Alipay through the aggregated channel: 支付宝通联支付 opens the stay's QR link. */
    @Test
    public void aStayPaidWithAlipayThroughTheChannelOpensItsQrLink() {
        String mobile = pay.addUser(0, 0);
        Backend.signIn(mobile);
        // Enters a plate at park 29 forty minutes ago, which gives a stay that has something to
        // pay.
        String stay = ImpromptuRoutes.enter(server, "粤A12399", 29, System.currentTimeMillis() - 40 * 60_000L);
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, OrderDetailActivity.newIntent(app, stay))
                .setup().get();
        Backend.settle(server);
        detail.findViewById(R.id.btn_pay).performClick();
        // The stay's pay screen is started for a result, so `waitForStarted` is used to find it.
        PayActivity a = open(mobile, waitForStarted(detail));
        select(a, "支付宝通联支付");
        assertTrue(waitForStarted(a).getDataString().startsWith("https://qr.alipay.com/"));
    }

    /** The bank app's result: its broadcasts' remarks show (the receiver's, the pay screen's), and a paid result moves
     * the pay screen on. */
    @Test
    public void bankResultReachesTheReceiverAndThePayScreen() {
        String mobile = pay.addUser(0, 0);
        String tradeNo = pay.addOrder(mobile, 26, 500, 1800);
        PayActivity a = open(mobile, PayActivity.createIntentWithTradeNo(app, PayActivity.TYPE_ALIPAY, 1300, tradeNo));

        // The receiver is reached by an explicit broadcast and the pay screen by its action; each
        // toasts its `sdkremind` text.
        app.sendBroadcast(new Intent(app, ResultBroadcastReceiver.class).putExtra("sdkremind", "交易成功"));
        assertTrue(Backend.waitFor(() -> "交易成功".equals(ShadowToast.getTextOfLatestToast())));
        app.sendBroadcast(new Intent(PayActivity.ACTION_SDK_CANCEL_FINISH).putExtra("sdkremind", "请稍候再试"));
        assertTrue(Backend.waitFor(() -> "请稍候再试".equals(ShadowToast.getTextOfLatestToast())));
        // A bank result with `SUCCESS=Y` for this trade moves the open pay screen on.
        Robolectric.buildActivity(ResultActivity.class,
                new Intent(app, ResultActivity.class).putExtra("CCBPARAM", "ORDERID=" + tradeNo + "&SUCCESS=Y")).setup();
        assertTrue(Backend.waitFor(a::isFinishing));
    }

    /** Each kind of order the app sends to the pay screen pays the same way: an impromptu stay (the park's pay types),
     * a coin purchase, a recharge. */
    @Test
    public void eachKindOfOrderIsPaid() {
        String mobile = pay.addUser(5000, 0);
        String stay = pay.addPayment(mobile, 800);
        PayActivity a = open(mobile, PayActivity.createIntentWithCoupon(app, PayActivity.SCENE_ORDER_PAY, 800, stay, 26,
                "粤B12345", null));
        // This park offers no coin type, so the stay shows three rows.
        assertEquals(Arrays.asList("微信支付", "支付宝支付", "现金支付"), names(a));
        select(a, "现金支付");
        assertTrue(Backend.waitFor(() -> pay.isPaid(stay)));

        String coins = pay.addPayment(mobile, 600);
        PayActivity b = open(mobile, PayActivity.createIntentWithTradeNo(app, PayActivity.TYPE_COIN, 600, coins));
        select(b, "现金支付");
        assertTrue(Backend.waitFor(() -> pay.isPaid(coins)));
        // 5000 − 800 − 600 = 3600 cash after the two balance payments.
        assertArrayEquals(new long[]{3600, 0}, pay.balance(mobile));

        PayActivity c = open(mobile, PayActivity.createIntent(app, PayActivity.SCENE_RECHARGE, 1000));
        AlipayHelper.answerNext("9000");
        select(c, "支付宝支付");
        assertTrue(Backend.waitFor(c::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The recharge adds to the balance only when the platform notice arrives: 3600 + 1000 =
        // 4600.
        pay.platformPaid(pay.pending(mobile).get(0));
        assertArrayEquals(new long[]{4600, 0}, pay.balance(mobile));
    }

    /** Too little balance: the server refuses (the balance fell after the screen read it) and the screen shows why. */
    @Test
    public void shortBalanceShowsTheServerRefusal() {
        String mobile = pay.addUser(1000, 0);
        String first = pay.addOrder(mobile, 26, 0, 800), second = pay.addOrder(mobile, 26, 0, 800);
        // Both screens are open before either pays, so screen a still shows the 1000 balance it
        // read at the start.
        PayActivity a = open(mobile, PayActivity.createIntentWithTradeNo(app, PayActivity.PAY_TYPE_CASH, 800, first));
        PayActivity b = open(mobile, PayActivity.createIntentWithTradeNo(app, PayActivity.PAY_TYPE_CASH, 800, second));
        select(b, "现金支付");
        assertTrue(Backend.waitFor(() -> pay.isPaid(second)));

        select(a, "现金支付");
        // b's payment leaves 200, so a's 800 is refused by the server and the refusal is toasted.
        assertTrue(Backend.waitFor(() -> "余额不足，请充值后再支付".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(pay.isPaid(first));
        assertArrayEquals(new long[]{200, 0}, pay.balance(mobile));
    }

    /** The pay apps answer unpaid unless set: Alipay's cancel leaves the screen and the order as they were, a bank result
     * without success shows its failure; a QR link opens the browser, and coming back counts as done. */
    @Test
    public void unpaidAnswersLeaveTheOrderUnpaid() {
        String mobile = pay.addUser(0, 0);
        String tradeNo = pay.addOrder(mobile, 26, 500, 1800);
        PayActivity a = open(mobile, PayActivity.createIntentWithTradeNo(app, PayActivity.TYPE_ALIPAY, 1300, tradeNo));
        // Alipay's answer was not set, so the platform order exists but the order stays unpaid and
        // the screen stays open.
        select(a, "支付宝支付");
        Backend.settle(server);
        assertEquals("alipay", pay.platformOrder(tradeNo));
        assertFalse(pay.isPaid(tradeNo));
        assertFalse(a.isFinishing());

        // `SUCCESS=N` toasts the failure and leaves the pay screen open.
        Robolectric.buildActivity(ResultActivity.class,
                new Intent(app, ResultActivity.class).putExtra("CCBPARAM", "ORDERID=" + tradeNo + "&SUCCESS=N")).setup();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        Backend.settle(server);
        assertFalse(a.isFinishing());

        String qr = pay.addOrder(mobile, 29, 0, 900);
        PayActivity b = open(mobile, PayActivity.createIntentWithCoupon(app, PayActivity.SCENE_ORDER_PAY, 900, qr, 29,
                "粤B12345", null));
        select(b, "支付宝通联支付");
        Intent browser = waitForStarted(b);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://qr.alipay.com/"));
        // Even a cancelled return from the browser finishes the pay screen.
        shadowOf(b).receiveResult(browser, Activity.RESULT_CANCELED, null);
        assertTrue(Backend.waitFor(b::isFinishing));
    }

    private PayActivity open(String mobile, Intent intent) {
        // Signing in before building means the screen's requests carry this user's session;
        // settling afterwards lets the pay types load.
        Backend.signIn(mobile);
        PayActivity a = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        Backend.settle(server);
        return a;
    }

    /** Checks the pay type's row and presses the pay button. */
    static void select(PayActivity a, String name) {
        row(a, name).performClick();
        // A tap on the row must check its box before pay is pressed, otherwise the pay button
        // would use a different type.
        assertTrue(((CheckBox) row(a, name).findViewById(R.id.cb)).isChecked());
        a.findViewById(R.id.btn_pay).performClick();
    }

    private static List<String> names(PayActivity a) {
        ViewGroup rows = a.findViewById(R.id.layout_pay_type);
        List<String> names = new ArrayList<>();
        // Each row's tag is its `PayTypeInfo`, so names come from the data rather than from the
        // row's text.
        for (int i = 0; i < rows.getChildCount(); i++) names.add(((PayTypeInfo) rows.getChildAt(i).getTag()).name);
        return names;
    }

    private static View row(PayActivity a, String name) {
        ViewGroup rows = a.findViewById(R.id.layout_pay_type);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((PayTypeInfo) rows.getChildAt(i).getTag()).name)) return rows.getChildAt(i);
        }
        // The error names every type present, to show what the screen offered instead.
        throw new AssertionError("no pay type " + name + " in " + names(a));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        // Depth first: a view's own text comes before its children's.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private static Intent waitForStarted(Activity a) {
        // A one-element array holds the intent because the lambda cannot assign a local; each poll
        // consumes the next intent started for a result.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(Backend.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null));
        return started[0].intent;
    }
}
