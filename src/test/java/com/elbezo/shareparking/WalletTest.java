/*
 * Wallet screens tested end to end under Robolectric against the stub backend. Each test signs a
 * user in, opens a screen from the main screen's mine tab and clicks through, then compares what
 * is shown with what the backend itself answers. Nothing launches activities for real: every next
 * screen is taken from the previous activity's recorded start intent and built with setup(), and
 * results are handed back through receiveResult. Balances are read over HTTP with the signed-in
 * user's token. Payments are completed by reaching into the stub server's fields by reflection,
 * since no pay app runs. Loads that finish later are awaited with Backend.waitFor, pump or settle.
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
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eg.android.AlipayGphone.AlipayApp;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.MineFragment;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.ui.wallet.AlipayOperationActivity;
import com.elbezo.shareparking.ui.wallet.BankCardActivity;
import com.elbezo.shareparking.ui.wallet.BindBankCardActivity;
import com.elbezo.shareparking.ui.wallet.BuyCoinActivity;
import com.elbezo.shareparking.ui.wallet.CashActivity;
import com.elbezo.shareparking.ui.wallet.CoinActivity;
import com.elbezo.shareparking.ui.wallet.MyBankCardActivity;
import com.elbezo.shareparking.ui.wallet.OpenQuickPayActivity;
import com.elbezo.shareparking.ui.wallet.RechargeActivity;
import com.elbezo.shareparking.ui.wallet.ReflectActivity;
import com.elbezo.shareparking.ui.wallet.ReflectRecordActivity;
import com.elbezo.shareparking.ui.wallet.TransactionRecordActivity;
import com.elbezo.shareparking.ui.wallet.WalletActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.stubserver.PayRoutes;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BiFunction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @BeforeClass
    public static void startBackend() {
        // The backend has to be running before the application is created, because its ad SDK init
        // reads backend.url at that point.
        Backend.start();
    }

    /** The mine tab's wallet entry: the server's cash, coins (gift) and park coupon count. */
    @Test
    public void theWalletShowsTheServersBalance() throws Exception {
        Backend.signIn("13800000001");
        WalletActivity wallet = fromMineTab(R.id.layout_wallet, WalletActivity.class);
        // The expected values are read live from the backend rather than written into the test, so
        // the test holds for whatever that user's seed data is.
        JsonObject balance = api("balance/get");
        TextView parkCoupons = wallet.findViewById(R.id.tv_park_coupon);
        // The label is the count followed by " 张"; a count of 3 gives "3 张".
        String coupons = api("index/info").get("parkCouponCount").getAsInt() + " 张";

        // Only the coupon label is polled. The cash and coin views are then read once, without
        // waiting.
        assertTrue(Backend.waitFor(() -> coupons.equals(parkCoupons.getText().toString())));
        assertEquals(AppHelper.formatYuan(balance.get("cash").getAsLong()), text(wallet, R.id.tv_cash));
        assertEquals(AppHelper.formatYuan(balance.get("gift").getAsLong()), text(wallet, R.id.tv_coin));
    }

    /** The park coupon count is of the user's park coupons still to use: the coupon area's user holds two, and one used. */
    @Test
    public void theWalletCountsTheUsersParkCoupons() {
        Backend.signIn("13900000015");
        WalletActivity wallet = fromMineTab(R.id.layout_wallet, WalletActivity.class);
        TextView parkCoupons = wallet.findViewById(R.id.tv_park_coupon);
        // The count arrives after setup(), so it is polled; "2 张" is the two unused coupons the
        // seeded user holds.
        assertTrue(Backend.waitFor(() -> "2 张".equals(parkCoupons.getText().toString())));
    }

    /** The unpaid fee is offered; 100 yuan goes to the pay screen; once paid, the cash rises by it and the promotion's coins come on top. */
    @Test
    public void aRechargeGoesThroughThePayScreenAndRaisesTheBalance() throws Exception {
        Backend.signIn("13800000001");
        RechargeActivity recharge = rechargeScreen();
        // The screen's own loads are settled before the fee is read, so the arrearage row already
        // reflects it.
        Backend.settle(Backend.start());
        // result() is used rather than api() because this endpoint answers a bare number, not an
        // object.
        long unpaid = result("v3/order/unpaid/fee").getAsLong();
        // The row is shown exactly when the fee is positive. isShown also needs every ancestor to
        // be visible.
        assertEquals(unpaid > 0, recharge.findViewById(R.id.layout_arrearage).isShown());
        // The fee in fen is formatted as yuan. For example, 3880 becomes "38.8", giving
        // "交欠费\n（38.8元）".
        assertEquals("交欠费\n（" + AppHelper.formatYuanString(unpaid) + "元）",
                ((TextView) recharge.findViewById(R.id.layout_arrearage).findViewById(R.id.cb)).getText().toString());
        // No amount is clicked first, so the 10000 fen in the intent is the screen's default
        // choice.
        recharge.findViewById(R.id.btn).performClick();
        Intent pay = shadowOf(recharge).getNextStartedActivity();
        assertEquals(PayActivity.SCENE_RECHARGE, pay.getIntExtra("payType", 0));
        assertEquals(10000L, pay.getLongExtra("amount", 0));

        JsonObject before = api("balance/get");
        // The recharge is created and paid directly on the server. The pay intent above is only
        // inspected, never run.
        paid(newRecharge(10000));
        JsonObject after = api("balance/get");
        assertEquals(before.get("cash").getAsLong() + 10000, after.get("cash").getAsLong());
        // The 500 on the gift balance is the promotion's coins, credited with the 10000 fen of
        // cash.
        assertEquals(before.get("gift").getAsLong() + 500, after.get("gift").getAsLong());
        // back from paying, the screen loads the promotions: 100 yuan carries one
        shadowOf(recharge).receiveResult(pay, Activity.RESULT_OK, null);
        // Child 1 of the amount list is the 100-yuan option; child 0 is the 50-yuan one, as the
        // next test uses it.
        View hundred = ((ViewGroup) recharge.findViewById(R.id.layout_recharge)).getChildAt(1);
        assertTrue(Backend.waitFor(() -> hundred.findViewById(R.id.iv_tag).getVisibility() == View.VISIBLE));
    }

    /** Choosing 交欠费 and then 50 yuan leaves only 50 yuan checked, and the pay screen is asked for 50 yuan. */
    @Test
    public void anAmountChosenAfterTheUnpaidFeeUnchecksIt() {
        PayRoutes pay = PayRoutes.of(Backend.start());
        // The first argument is the user's cash in fen, as the 300-yuan test's 30000 shows, so
        // this user starts with none.
        String mobile = pay.addUser(0, 0);
        // The last two arguments are a paid booking fee and a total: 1800 − 500 leaves 1300 fen
        // unpaid, enough to show the row.
        pay.addOrder(mobile, 27, 500, 1800);   // left, not paid
        Backend.signIn(mobile);
        RechargeActivity recharge = rechargeScreen();
        View arrearage = recharge.findViewById(R.id.layout_arrearage);
        assertTrue(Backend.waitFor(arrearage::isShown));
        RadioButton unpaid = arrearage.findViewById(R.id.cb);
        unpaid.performClick();
        RadioButton fifty = ((ViewGroup) recharge.findViewById(R.id.layout_recharge)).getChildAt(0).findViewById(R.id.cb);
        fifty.performClick();

        assertTrue(fifty.isChecked());
        // The unpaid option and the amount list sit in different containers, so the screen itself
        // has to clear the unpaid choice when an amount is picked.
        assertFalse(unpaid.isChecked());
        recharge.findViewById(R.id.btn).performClick();
        // 5000 fen is the 50 yuan chosen, not 50 plus the unpaid fee.
        assertEquals(5000L, shadowOf(recharge).getNextStartedActivity().getLongExtra("amount", 0));
    }

    /** A left order's rest after its paid booking fee is offered as 交欠费, and chosen it asks the pay screen for exactly
     * that many fen, until the order is paid from the balance; then it is offered no more. */
    @Test
    public void theUnpaidFeeGoesOnceItsOrderIsPaid() {
        PayRoutes pay = PayRoutes.of(Backend.start());
        String mobile = pay.addUser(5000, 0);
        // 4380 − 500 = 3880 fen remain. The label drops the trailing zero ("38.8"), while the
        // intent must carry exactly 3880.
        String tradeNo = pay.addOrder(mobile, 27, 500, 4380);   // 38.80 yuan left to pay, not exact in a double
        Backend.signIn(mobile);
        RechargeActivity recharge = rechargeScreen();
        View offered = recharge.findViewById(R.id.layout_arrearage);
        assertTrue(Backend.waitFor(offered::isShown));
        RadioButton unpaid = offered.findViewById(R.id.cb);
        assertEquals("交欠费\n（38.8元）", unpaid.getText().toString());
        unpaid.performClick();
        recharge.findViewById(R.id.btn).performClick();
        assertEquals(3880L, shadowOf(recharge).getNextStartedActivity().getLongExtra("amount", 0));

        // The pay screen is built directly, for this order's trade number and cash payment; the
        // user's 5000 fen covers the 3880 due.
        PayActivity a = Robolectric.buildActivity(PayActivity.class,
                PayActivity.createIntentWithTradeNo(RuntimeEnvironment.getApplication(), PayActivity.PAY_TYPE_CASH, 3880, tradeNo)).setup().get();
        Backend.settle(Backend.start());
        PayTest.select(a, "现金支付");
        // This waits until the stub server has set bit 0x20 in this order's flags.
        assertTrue(Backend.waitFor(() -> (pay.orderFlags(tradeNo) & 0x20) != 0));
        // A freshly built recharge screen loads the unpaid fee again, now that the order is
        // settled.
        RechargeActivity again = rechargeScreen();
        Backend.settle(Backend.start());
        assertFalse(again.findViewById(R.id.layout_arrearage).isShown());
    }

    /** A recharge whose payment never comes (the pay apps answer unpaid) leaves the balance as it was. */
    @Test
    public void aRechargeLeftUnpaidLeavesTheBalance() throws Exception {
        Backend.signIn("13800000001");
        JsonObject before = api("balance/get");
        Object payment = newRecharge(5000);

        // Gson's JsonObject equality compares contents, so any changed field in the balance fails
        // this check.
        assertEquals(before, api("balance/get"));
        // newRecharge only creates the payment, and nothing ever marks it paid.
        assertFalse((Boolean) field(payment, "paid"));
    }

    /** Cash screen, withdraw menu: 10 yuan to the bound card; the cash falls and the record lists it. */
    @Test
    public void aWithdrawalToTheBoundCardLowersTheBalance() throws Exception {
        Backend.signIn("13800000001");
        // Taking the screen with a card first means the send button goes to a withdrawal rather
        // than to binding.
        ReflectActivity reflect = withdrawScreenWithCard();
        long cash = api("balance/get").get("cash").getAsLong();
        ((EditText) reflect.findViewById(R.id.et_money)).setText("10");
        reflect.findViewById(R.id.btn).performClick();

        // The screen finishes only once the withdrawal succeeds, so waiting on isFinishing waits
        // for the server's answer.
        assertTrue(Backend.waitFor(reflect::isFinishing));
        // 10 yuan typed is 1000 fen taken from the cash.
        assertEquals(cash - 1000, api("balance/get").get("cash").getAsLong());
        reflect.findViewById(R.id.tv_reflect).performClick();
        ReflectRecordActivity records = started(reflect, ReflectRecordActivity.class).get();
        // shows() needs an exact match, so one of the records must read exactly "10".
        assertTrue(Backend.waitFor(() -> shows(records.getWindow().getDecorView(), "10")));
    }

    /** With 300 yuan, the withdraw screen takes 25.5 as typed and 25.50 leaves the cash. */
    @Test
    public void aWithdrawalKeepsTheTypedDecimals() throws Exception {
        Backend.signIn(PayRoutes.of(Backend.start()).addUser(30000, 0));
        ReflectActivity reflect = withdrawScreenWithCard();
        EditText amount = reflect.findViewById(R.id.et_money);
        amount.setText("25.5");
        // The text is read back straight away to check that the field keeps "25.5" as typed.
        assertEquals("25.5", amount.getText().toString());
        reflect.findViewById(R.id.btn).performClick();

        assertTrue(Backend.waitFor(reflect::isFinishing));
        // 25.5 yuan is 2550 fen, so the cash goes from 30000 to 27450.
        assertEquals(30000 - 2550, api("balance/get").get("cash").getAsLong());
    }

    /** More than the balance is refused with the screen's own prompt, and nothing is sent. */
    @Test
    public void aWithdrawalOverTheBalanceIsRefused() throws Exception {
        Backend.signIn("13800000001");
        ReflectActivity reflect = withdrawScreenWithCard();
        long cash = api("balance/get").get("cash").getAsLong();
        String total = text(reflect, R.id.tv_total);
        EditText amount = reflect.findViewById(R.id.et_money);
        // Each digit becomes 9, which keeps the shape of the number but makes it larger; for
        // example "123.45" becomes "999.99".
        amount.setText(total.replaceAll("\\d", "9"));
        reflect.findViewById(R.id.btn).performClick();
        // Any request the click might have started is settled before the balance is compared.
        Backend.settle(Backend.start());

        // The prompt repeats tv_total's text word for word.
        assertEquals("当前余额最多可提现" + total + "元", ShadowToast.getTextOfLatestToast());
        assertEquals(cash, api("balance/get").get("cash").getAsLong());
    }

    /** A lone decimal point is no amount: the screen asks for one, and nothing is sent. */
    @Test
    public void aWithdrawalOfNoNumberIsRefused() throws Exception {
        Backend.signIn("13800000001");
        ReflectActivity reflect = withdrawScreenWithCard();
        long cash = api("balance/get").get("cash").getAsLong();
        ((EditText) reflect.findViewById(R.id.et_money)).setText(".");
        reflect.findViewById(R.id.btn).performClick();

        // The toast is checked with no settling, since the refusal happens on the click itself.
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        assertEquals(cash, api("balance/get").get("cash").getAsLong());
    }

    /** Transactions, the cash records (mine tab) and the coin records: the server's newest first, and the totals. */
    @Test
    public void theRecordsListTheServersTransactions() throws Exception {
        Backend.signIn("13800000001");
        JsonObject balance = api("balance/get");
        // The first entry of the list is taken as the newest, because the server lists
        // transactions newest first.
        String newest = api("transaction/list").getAsJsonArray("list").get(0).getAsJsonObject()
                .get("tradeDateTime").getAsString();
        TransactionRecordActivity transactions = Robolectric.buildActivity(TransactionRecordActivity.class,
                TransactionRecordActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(Backend.waitFor(() -> shows(transactions.getWindow().getDecorView(), newest)));

        // The expected names are fetched before each screen opens, from the same endpoints those
        // screens load.
        String cashItem = newestItem("transaction/cash/new/list");
        CashActivity cash = fromMineTab(R.id.layout_cash, CashActivity.class);
        assertTrue(Backend.waitFor(() -> shows(cash.getWindow().getDecorView(), cashItem)));
        assertTrue(Backend.waitFor(() -> shows(cash.getWindow().getDecorView(), AppHelper.formatYuan(balance.get("cash").getAsLong()))));

        String coinItem = newestItem("transaction/gold/new/list");
        CoinActivity coins = fromMineTab(R.id.layout_coin, CoinActivity.class);
        assertTrue(Backend.waitFor(() -> shows(coins.getWindow().getDecorView(), coinItem)));
        assertTrue(Backend.waitFor(() -> shows(coins.getWindow().getDecorView(), AppHelper.formatYuan(balance.get("gift").getAsLong()))));
    }

    /** Buying 50 coins opens the pay screen with the purchase; once paid, the coin screen shows 50 more. */
    @Test
    public void boughtCoinsShowOnTheCoinScreen() throws Exception {
        Backend.signIn("13800000001");
        // The application's city is set before the wallet opens, with the values passed straight
        // to MainCityInfo.
        MyApplication.getInstance().setCityInfo(new MainCityInfo(440300, "深圳", 22.543099, 114.057868, 440000));
        WalletActivity wallet = fromMineTab(R.id.layout_wallet, WalletActivity.class);
        wallet.findViewById(R.id.layout_buy_coin).performClick();
        BuyCoinActivity buy = started(wallet, BuyCoinActivity.class).get();
        RadioGroup options = buy.findViewById(R.id.layout_choose);
        // The two options come from the server, so the test waits until both rows exist.
        assertTrue(Backend.waitFor(() -> options.getChildCount() == 2));
        assertEquals("50金币", ((RadioButton) options.getChildAt(0).findViewById(R.id.cb)).getText().toString());
        buy.findViewById(R.id.btn).performClick();
        // The pay screen starts only after the purchase is answered, so the test polls for the
        // intent.
        assertTrue(Backend.waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null));
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals(PayActivity.TYPE_COIN, pay.getIntExtra("payType", 0));
        // The purchase asks for 4500 fen, while the gift balance later rises by 5000 for the 50
        // coins.
        assertEquals(4500L, pay.getLongExtra("amount", 0));

        long gift = api("balance/get").get("gift").getAsLong();
        // The stub server's "payments" map is keyed by trade number, and the pay intent carries
        // the one this purchase made.
        paid(((Map<?, ?>) field(Backend.start(), "payments")).get(pay.getStringExtra("tradeNo")));
        wallet.findViewById(R.id.layout_coin).performClick();
        CoinActivity coins = started(wallet, CoinActivity.class).get();
        assertTrue(Backend.waitFor(() -> shows(coins.getWindow().getDecorView(), AppHelper.formatYuan(gift + 5000))));
    }

    /** From the withdraw screen's menu: no card yet, bind one of the other banks, see it, delete it. */
    @Test
    public void aBankCardIsBoundShownAndDeleted() throws Exception {
        Backend.signIn("13800000002");
        ReflectActivity reflect = withdrawScreen();
        // The menu handler is called directly, with the toolbar's item, instead of opening the
        // menu.
        reflect.onMenuItemClick(reflect.getToolbar().getMenu().findItem(R.id.action_bank));
        MyBankCardActivity cards = started(reflect, MyBankCardActivity.class).get();
        assertTrue(Backend.waitFor(() -> shows(cards.getWindow().getDecorView(), "亲，您还没添加银行卡哦")));

        // find() returns null when the text is not visible, so a missing button shows up as a
        // NullPointerException.
        clickText(cards.getWindow().getDecorView(), "添加银行卡");
        Intent toBind = shadowOf(cards).getNextStartedActivity();
        BindBankCardActivity bind = Robolectric.buildActivity(BindBankCardActivity.class, toBind).setup().get();
        Backend.settle(Backend.start());
        bind.findViewById(R.id.tv_other).performClick();
        Intent other = shadowOf(bind).getNextStartedActivity();
        BankCardActivity banks = Robolectric.buildActivity(BankCardActivity.class, other).setup().get();
        Backend.pump();
        ((View) find(banks.getWindow().getDecorView(), "招商银行").getParent()).performClick();
        // The bank chosen on the list screen reaches the bind screen through the list screen's
        // result intent.
        shadowOf(bind).receiveResult(other, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        ((EditText) bind.findViewById(R.id.et_cardno)).setText("6222021234567890123");
        ((EditText) bind.findViewById(R.id.et_name)).setText("张三");
        bind.findViewById(R.id.btn).performClick();
        assertTrue(Backend.waitFor(bind::isFinishing));

        shadowOf(cards).receiveResult(toBind, Activity.RESULT_OK, null);
        // The card number is masked to its first and last four digits: 6222021234567890123 shows
        // as "6222 **** 0123".
        assertTrue(Backend.waitFor(() -> shows(cards.getWindow().getDecorView(), "6222 **** 0123")));
        assertTrue(shows(cards.getWindow().getDecorView(), "招商银行"));
        String cardId = api("bankcard/get").getAsJsonObject("bankcard").get("id").getAsString();
        // The card id is read from the server, so the delete targets exactly the card that was
        // just bound.
        cards.deleteCard(Long.parseLong(cardId));
        assertTrue(Backend.waitFor(() -> shows(cards.getWindow().getDecorView(), "亲，您还没添加银行卡哦")));
        // Once the card is deleted, the server's answer has no "bankcard" key at all.
        assertFalse(api("bankcard/get").has("bankcard"));
    }

    /** Quick pay: unsigned until Alipay confirms the agreement that the sign link opens; then both screens show it signed. */
    @Test
    public void theAlipayAgreementIsSignedThroughAlipay() throws Exception {
        Backend.signIn("13800000002");
        WalletActivity wallet = fromMineTab(R.id.layout_wallet, WalletActivity.class);
        wallet.findViewById(R.id.layout_open_pay).performClick();
        OpenQuickPayActivity quickPay = started(wallet, OpenQuickPayActivity.class).get();
        assertTrue(Backend.waitFor(() -> "立即开通".equals(text(quickPay, R.id.tv_alipay))));
        quickPay.findViewById(R.id.layout_alipay).performClick();
        Intent toOperation = shadowOf(quickPay).getNextStartedActivity();
        ActivityController<AlipayOperationActivity> controller =
                Robolectric.buildActivity(AlipayOperationActivity.class, toOperation).setup();
        AlipayOperationActivity operation = controller.get();
        assertTrue(Backend.waitFor(() -> "未开通".equals(text(operation, R.id.tv_alipay_state))));

        // A minimal PackageInfo is installed so the package manager reports Alipay as present.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = AlipayApp.PACKAGE;
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = AlipayApp.PACKAGE;
        shadowOf(operation.getPackageManager()).installPackage(alipay);
        operation.findViewById(R.id.btn).performClick();
        assertTrue(Backend.waitFor(() -> shadowOf(operation).peekNextStartedActivity() != null));
        Intent link = shadowOf(operation).getNextStartedActivity();
        // The sign link must use the alipays scheme, the one handed to Alipay.
        assertEquals("alipays", link.getData().getScheme());
        // A pause and resume stands for coming back from Alipay; without a confirmation the state
        // stays 未开通.
        controller.pause().resume();
        Backend.settle(Backend.start());
        assertEquals("未开通", text(operation, R.id.tv_alipay_state));

        // Alipay confirms the agreement from the link's data, and the next resume then reloads the
        // state as signed.
        assertTrue(AlipayApp.confirmAgreement(link.getData()));
        controller.pause().resume();
        assertTrue(Backend.waitFor(() -> "已开通".equals(text(operation, R.id.tv_alipay_state))));
        // Going back sets the result that the quick pay screen reads to update its own label.
        operation.onBackPressed();
        shadowOf(quickPay).receiveResult(toOperation, Activity.RESULT_OK, shadowOf(operation).getResultIntent());
        assertEquals("已开通", text(quickPay, R.id.tv_alipay));
    }

    // ---------------------------------------------------------------- helpers

    /** The main screen on the mine tab, then a click on one of its entries: the screen it starts. */
    private static <T extends Activity> T fromMineTab(int entry, Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the main screen is built, so it starts with location
        // access already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(app)).setup().get();
        main.findViewById(R.id.layout_tab).findViewById(R.id.rb_mine).performClick();
        // The tab switch's fragment work runs first, so MineFragment has a view to click in.
        Backend.pump();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // If no MineFragment is attached, nothing is clicked and started() then fails on the
            // missing intent.
            if (f instanceof MineFragment) f.getView().findViewById(entry).performClick();
        }
        return started(main, screen).get();
    }

    /** The recharge screen, from the wallet's. */
    private static RechargeActivity rechargeScreen() {
        WalletActivity wallet = fromMineTab(R.id.layout_wallet, WalletActivity.class);
        wallet.findViewById(R.id.layout_recharge).performClick();
        return started(wallet, RechargeActivity.class).get();
    }

    /** The withdraw screen, from the cash screen's menu. */
    private static ReflectActivity withdrawScreen() {
        CashActivity cash = fromMineTab(R.id.layout_cash, CashActivity.class);
        cash.onMenuItemClick(cash.getToolbar().getMenu().findItem(R.id.action_withdraw_cash));
        ReflectActivity reflect = started(cash, ReflectActivity.class).get();
        // The withdraw screen's loads, including the bound card, are settled before it is
        // returned.
        Backend.settle(Backend.start());
        return reflect;
    }

    /** The withdraw screen with a card bound (bound there, through the bind screen, when none is yet). */
    private static ReflectActivity withdrawScreenWithCard() {
        ReflectActivity reflect = withdrawScreen();
        // An empty card label means no card is bound yet.
        if (text(reflect, R.id.tv_bind_card).isEmpty()) {
            reflect.findViewById(R.id.layout_bind_card).performClick();
            Intent toBind = shadowOf(reflect).getNextStartedActivity();
            BindBankCardActivity bind = Robolectric.buildActivity(BindBankCardActivity.class, toBind).setup().get();
            Backend.settle(Backend.start());
            ((EditText) bind.findViewById(R.id.et_cardno)).setText("6217000012345678");
            ((EditText) bind.findViewById(R.id.et_name)).setText("李四");
            bind.findViewById(R.id.btn).performClick();
            assertTrue(Backend.waitFor(bind::isFinishing));
            // The bind result is handed back, and the card label filling in is the sign that the
            // screen reloaded.
            shadowOf(reflect).receiveResult(toBind, Activity.RESULT_OK, null);
            assertTrue(Backend.waitFor(() -> !text(reflect, R.id.tv_bind_card).isEmpty()));
        }
        return reflect;
    }

    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the queue, so each started intent is
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    private static void clickText(View root, String text) {
        find(root, text).performClick();
    }

    /**
     * The search is depth-first, returning the first shown TextView whose text equals the string
     * exactly, or null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The signed-in user's answer from an endpoint of the backend ("balance/get"). */
    private static JsonObject api(String path) throws Exception {
        return result(path).getAsJsonObject();
    }

    private static JsonElement result(String path) throws Exception {
        // This is a GET to /app/<path> carrying the signed-in token. A non-2xx answer makes
        // getInputStream throw an IOException.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.start().url() + "/app/" + path).openConnection();
        c.setRequestProperty("token", LoginUtils.getToken(RuntimeEnvironment.getApplication()));
        try (InputStream in = c.getInputStream()) {
            JsonObject envelope = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // The envelope's "result" is itself a JSON string, so it is parsed a second time; a
            // number or an object can come out.
            return JsonParser.parseString(envelope.get("result").getAsString());
        }
    }

    /** The name of the newest record in a list of months. */
    private static String newestItem(String path) throws Exception {
        // The list is of months. The first item of the first month is taken as the newest.
        JsonObject month = api(path).getAsJsonArray("list").get(0).getAsJsonObject();
        return month.getAsJsonArray("items").get(0).getAsJsonObject().get("name").getAsString();
    }

    /** A pending recharge for user 16280, as the pay screen's recharge request makes it (the pay area's route). */
    @SuppressWarnings("unchecked")
    private static Object newRecharge(long amount) throws Exception {
        // The "users" map is keyed by Long, so the key must be 16280L; an int key would box to
        // Integer and find no user.
        Object user = ((Map<?, ?>) field(Backend.start(), "users")).get(16280L);
        return ((BiFunction<Object, Long, Object>) field(Backend.start(), "recharge")).apply(user, amount);
    }

    /** What the pay routes do with a paid payment (the pay area's, not in this clone): marked paid, onPaid run. */
    private static void paid(Object payment) throws Exception {
        // "paid" is set before onPaid runs, the same order the pay routes use.
        Field paid = payment.getClass().getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(payment, true);
        ((Runnable) field(payment, "onPaid")).run();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields declared on the owner's own class, not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
