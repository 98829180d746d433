/*
 * Exercises the month-rent screens under Robolectric against the stub backend: my list with
 * long-press delete and paging, the park picker, buying a plan and renewing from the balance, the
 * certificate behind a password, payment history with its invoice request, and binding a park's
 * month rent to a plate. Tests sign in through Backend, open the list with myList(), find a park's
 * row with row(), and follow each started Intent into the next screen. Dialogs are answered with
 * confirm(). Expiry dates read before a renewal are compared afterwards with lastDayOfMonthAfter.
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.MonthRentList;
import com.elbezo.shareparking.model.PayTypeInfo;
import com.elbezo.shareparking.model.SimpleParkInfo;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.ui.monthRent.MonthRentBindActivity;
import com.elbezo.shareparking.ui.monthRent.MonthRentDetailActivity;
import com.elbezo.shareparking.ui.monthRent.MonthRentHistoryListActivity;
import com.elbezo.shareparking.ui.monthRent.MonthRentListActivity;
import com.elbezo.shareparking.ui.monthRent.MonthRentPackageActivity;
import com.elbezo.shareparking.ui.monthRent.MonthRentPayActivity;
import com.elbezo.shareparking.ui.monthRent.ParkListActivity;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.views.plateview.PlateView;
import com.elbezo.shareparking.views.recyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.elbezo.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MonthRentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean shows(Activity activity, int id, String text) {
        return Backend.waitFor(() -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    /**
     * Each call builds a new list activity, so its data is fetched again; the tests use this to
     * see the backend's state after a change.
     */
    private static MonthRentListActivity myList() {
        return Robolectric.buildActivity(MonthRentListActivity.class, MonthRentListActivity.createIntent(app()))
                .setup().get();
    }

    /** The row of the month rent in this park, once the list shows it (null when it doesn't within the wait). */
    private static View row(MonthRentListActivity list, String parkName) {
        // The adapter data holds only the month rents; header views shift every adapter position
        // by getHeaderLayoutCount().
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // A one-element array carries the view out of the lambda, which can only assign to it
        // through the array.
        View[] found = {null};
        Backend.waitFor(() -> {
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) recycler.getAdapter();
            List<?> data = adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                if (parkName.equals(((MonthRentList.MonthRentInfo) data.get(i)).parkName)) {
                    RecyclerView.ViewHolder holder =
                            recycler.findViewHolderForAdapterPosition(i + adapter.getHeaderLayoutCount());
                    // A holder can be null while the row is off-screen or not laid out yet; false
                    // keeps waitFor polling.
                    found[0] = holder == null ? null : holder.itemView;
                    return found[0] != null;
                }
            }
            return false;
        });
        // Only the first row with this park name is returned, so with several rents in one park
        // the earliest in the data wins.
        return found[0];
    }

    private static void confirm() {
        // The pump lets the dialog the long press or click requested be shown before the latest
        // one is read. That dialog must be an AlertDialog, or the cast fails.
        Backend.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Job 1: my month rents from the home entry; an expired one is deleted with a long press. */
    @Test
    public void myMonthRentsAndDeletingAnExpiredOne() {
        Backend.signIn("13800000001");
        MonthRentListActivity list = myList();
        View valid = row(list, "会展中心停车场");
        assertNotNull(valid);
        // The valid rent's row shows the user's plate.
        assertEquals("粤B12345", text(valid, R.id.tv_license_plate));
        View expired = row(list, "高新大厦");
        assertNotNull(expired);
        valid.performLongClick(); // refused: no failed page, so no page 2 is asked for after the next delete
        confirm();
        assertTrue(Backend.waitFor(() -> "月保未过期，不能删除".equals(ShadowToast.getTextOfLatestToast())));

        expired.performLongClick();
        confirm();
        assertTrue(Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        // A freshly loaded list no longer has the expired park's row, so the delete reached the
        // backend and not only the screen.
        assertEquals(null, row(myList(), "高新大厦"));
    }

    /** Two pages of month rents (eleven, expired, put into the stub's list: no route adds one): a row of page 1
     * deleted, the list's end asks for page 2, which comes back empty; the other rows stay. */
    @Test
    @SuppressWarnings("unchecked")
    public void aDeleteOnPageOneThenTheEndOfTheList() throws Exception {
        StubServer server = Backend.start();
        // A new user starts with no month rents of its own, so the list holds only the eleven
        // added below.
        server.addUser("13900000275", null);
        Backend.signIn("13900000275");
        // Private fields of StubServer are read by reflection to put rents in directly. sessions
        // maps the stored token to the user id the rents must carry.
        Field sessions = StubServer.class.getDeclaredField("sessions"), rents = StubServer.class.getDeclaredField("monthRents");
        sessions.setAccessible(true);
        rents.setAccessible(true);
        Object userId = ((Map<?, ?>) sessions.get(server)).get(LoginUtils.getToken(app()));
        Class<?> rent = Class.forName("com.elbezo.stubserver.StubServer$MonthRent");
        // With i from 1 to 11, plates run 粤A30011 to 粤A30021 and end dates i days back, so all are
        // expired and all are in park 26. Gson reads the single-quoted keys leniently.
        for (int i = 1; i <= 11; i++) {
            ((List<Object>) rents.get(server)).add(new Gson().fromJson("{userId:" + userId + ",parkId:26,plateNo:'粤A300"
                    + (10 + i) + "',endAt:" + (System.currentTimeMillis() - i * 86_400_000L) + "}", rent));
        }
        MonthRentListActivity list = myList();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // The first rent row shown is the one deleted.
        row(list, "高新大厦").performLongClick();
        // This is the adapter's data list, taken before the delete; it is the list the later size
        // and first-plate checks read.
        List<?> shown = ((BaseQuickAdapter<?, ?>) recycler.getAdapter()).getData();
        confirm();
        assertTrue(Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));

        // Requests for the list URL are counted before the scroll, so exactly one more, the page-2
        // request, is expected after it.
        int asked = Collections.frequency(server.requests(), ApiEndpoints.monthRentListUrl);
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        Backend.settle(server);
        assertEquals(asked + 1, Collections.frequency(server.requests(), ApiEndpoints.monthRentListUrl));
        // Nine rows remain: page 1 held ten, one was deleted, and page 2 added none.
        assertEquals(9, shown.size());
        // The deleted row was 粤A30011, so 粤A30012 now comes first.
        assertEquals("粤A30012", ((MonthRentList.MonthRentInfo) shown.get(0)).mainPlateNo);
    }

    /** Job 2: the bind screen's park picker lists the parks that sell month rent under their pinyin initials. */
    @Test
    public void theParksThatOfferMonthRentByInitial() {
        Backend.signIn("13800000001");
        MonthRentBindActivity bind = Robolectric.buildActivity(MonthRentBindActivity.class,
                MonthRentBindActivity.newIntent(app())).setup().get();
        bind.findViewById(R.id.layout_park_name).performClick();
        ParkListActivity parks = Robolectric.buildActivity(ParkListActivity.class, Backend.started(bind)).setup().get();
        RecyclerView recycler = parks.findViewById(R.id.recycler);
        assertTrue(Backend.waitFor(() -> recycler.getAdapter().getItemCount() >= 3
                && recycler.findViewHolderForAdapterPosition(0) != null));
        // The picker's RecyclerView adapter wraps the inner adapter holding the parks; getItems
        // reads their names and initials directly.
        List<SimpleParkInfo> shown = ((BaseRecyclerAdapter<SimpleParkInfo>) ((HeaderAndFooterRecyclerViewAdapter)
                recycler.getAdapter()).getInnerAdapter()).getItems();
        assertEquals("高新大厦", shown.get(0).name);
        assertEquals("G", shown.get(0).firstLetter);
        assertEquals("会展中心停车场", shown.get(1).name);
        assertEquals("H", shown.get(1).firstLetter);

        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the second park sets a result Intent whose "data" extra is that park, id 27.
        assertEquals("27", ((SimpleParkInfo) shadowOf(parks).getResultIntent().getSerializableExtra("data")).id);
    }

    /** Job 3: a month rent's renewal screen offers its park's plan; the plan page checks it, and the pay screen pays
     * it in cash: three months more, to the last day of the third month. */
    @Test
    public void aParksPlanIsCheckedAndPaidOnThePayScreen() {
        Backend.signIn("13800000001");
        MonthRentListActivity list = myList();
        // The current end is read before renewing, to compute the expected new end.
        String end = text(row(list, "会展中心停车场"), R.id.tv_expire);
        row(list, "会展中心停车场").findViewById(R.id.btn_pay).performClick();
        MonthRentPayActivity renew = Robolectric.buildActivity(MonthRentPayActivity.class, Backend.started(list)).setup().get();
        TextView packageText = renew.findViewById(R.id.tv_package);
        // The package text shows only once the park's plan is loaded; it must be visible before it
        // can be clicked.
        assertTrue(Backend.waitFor(() -> packageText.getVisibility() == View.VISIBLE));
        Backend.settle(Backend.start());
        packageText.performClick();

        MonthRentPackageActivity plan = Robolectric.buildActivity(MonthRentPackageActivity.class, Backend.started(renew))
                .setup().get();
        assertEquals("3个月", ((TextView) plan.findViewById(R.id.tv_month)).getText().toString());
        // The button label carries the plan's price; waiting for it means the plan has arrived.
        assertTrue(shows(plan, R.id.btn, "立即购买50.0元，购买套餐"));
        plan.findViewById(R.id.btn).performClick();
        // The first click, with the box unchecked, only shows the prompt and opens nothing.
        assertEquals("请勾选同意购买须知相关内容", ShadowToast.getTextOfLatestToast());
        ((CheckBox) plan.findViewById(R.id.cb)).setChecked(true);
        Backend.pump(); // the click binding takes one click a frame
        plan.findViewById(R.id.btn).performClick();
        Intent pay = Backend.started(plan);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // 5000 cents is the 50.0 yuan in the button, and the plan id goes along with it.
        assertEquals(5000L, pay.getLongExtra("amount", 0));
        assertEquals(2701L, pay.getLongExtra("planId", 0));

        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        LinearLayout types = payScreen.findViewById(R.id.layout_pay_type);
        View[] cash = {null};
        // Pay types load from the backend; the row kept is a cash row whose checkbox is enabled.
        // Each row's tag must be a PayTypeInfo, or the cast fails.
        assertTrue(Backend.waitFor(() -> {
            for (int i = 0; i < types.getChildCount(); i++) {
                View type = types.getChildAt(i);
                if (((PayTypeInfo) type.getTag()).type == PayActivity.PAY_TYPE_CASH
                        && type.findViewById(R.id.cb).isEnabled()) {
                    cash[0] = type;
                }
            }
            return cash[0] != null;
        }));
        cash[0].performClick();
        payScreen.findViewById(R.id.btn_pay).performClick();
        assertTrue(Backend.waitFor(() -> "订单支付成功".equals(ShadowToast.getTextOfLatestToast())));
        // Three months are added: the expected end is the last day of the third month after the
        // old end.
        assertEquals(lastDayOfMonthAfter(end, 3), text(row(myList(), "会展中心停车场"), R.id.tv_expire));
    }

    /** Job 4: renewing a month from the balance moves the month rent's end in my list. */
    @Test
    public void payingAMonthFromTheBalanceMovesTheEnd() {
        Backend.signIn("13800000001");
        MonthRentListActivity list = myList();
        String end = text(row(list, "会展中心停车场"), R.id.tv_expire);
        row(list, "会展中心停车场").findViewById(R.id.btn_pay).performClick();
        MonthRentPayActivity renew = Robolectric.buildActivity(MonthRentPayActivity.class, Backend.started(list)).setup().get();
        // One month at 20.0 yuan is what the renewal screen offers by default.
        assertTrue(shows(renew, R.id.tv_renewal, "1个月"));
        assertTrue(shows(renew, R.id.tv_pay, "20.0元"));
        Backend.settle(Backend.start());
        // the Pay area's answer to v3ParkPayTypeUrl (its route, not registered in this clone): the balance
        renew.onRequestSuccess(ApiEndpoints.v3ParkPayTypeUrl, "[{\"name\":\"余额支付\",\"type\":4}]");

        // The click asks for confirmation first; confirm() accepts it, and the payment goes out
        // from the balance.
        renew.findViewById(R.id.btn).performClick();
        confirm();
        assertTrue(Backend.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
        // One month moves the end to the last day of the month after the old end.
        assertEquals(lastDayOfMonthAfter(end, 1), text(row(myList(), "会展中心停车场"), R.id.tv_expire));
    }

    /** Job 5: the detail shows the month rent; its password opens its certificate, which can be renewed. */
    @Test
    public void theDetailOpensTheCertificateWithThePassword() {
        Backend.signIn("13800000001");
        MonthRentListActivity list = myList();
        row(list, "会展中心停车场").performClick();
        MonthRentDetailActivity detail = Robolectric.buildActivity(MonthRentDetailActivity.class, Backend.started(list))
                .setup().get();
        // The detail shows the rent's plate as soon as it is built, with no wait.
        assertEquals("粤B12345", ((TextView) detail.findViewById(R.id.tv_plate)).getText().toString());

        detail.findViewById(R.id.btn_code).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.et_code)).setText("123456");
        verify.findViewById(R.id.layout_sure).performClick();
        // A new latest dialog means the password was accepted and the certificate dialog replaced
        // the verify dialog.
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() != verify));
        TextView expires = ShadowDialog.getLatestDialog().findViewById(R.id.tv_qrcode_expired);
        assertTrue(expires.getText().toString().endsWith("前有效"));
        // Requests are counted from here, so only those the regenerate click sends are searched.
        int before = Backend.start().requests().size();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_qrcode_regenerate).performClick();
        Backend.settle(Backend.start());
        List<String> sent = Backend.start().requests();
        assertTrue(sent.subList(before, sent.size()).contains(ApiEndpoints.monthRentCertRefreshUrl));
        // The certificate-failure toast must not be the latest one after the refresh.
        assertFalse("获取进出场码失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 6: the payment history, its invoice request, and binding the month rent a park registered for a plate. */
    @Test
    public void historyAndBinding() {
        Backend.signIn("13800000001");
        MonthRentListActivity list = myList();
        list.findViewById(R.id.tv_title_record).performClick();
        MonthRentHistoryListActivity history = Robolectric.buildActivity(MonthRentHistoryListActivity.class,
                Backend.started(list)).setup().get();
        RecyclerView recycler = history.findViewById(R.id.recycler);
        assertTrue(Backend.waitFor(() -> recycler.getAdapter().getItemCount() > 0
                && recycler.findViewHolderForAdapterPosition(0) != null));
        View first = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("会展中心停车场", text(first, R.id.tv_park));
        // The invoice button of the first history row sends the invoice request checked after the
        // backend settles.
        first.findViewById(R.id.btn_ticket).performClick();
        Backend.settle(Backend.start());
        assertTrue(Backend.start().requests().contains(ApiEndpoints.v3InvoiceRequestGenUrl));

        list.findViewById(R.id.layout_add).performClick();
        Intent bindIntent = Backend.started(list);
        MonthRentBindActivity bind = Robolectric.buildActivity(MonthRentBindActivity.class, bindIntent).setup().get();
        bind.findViewById(R.id.layout_park_name).performClick();
        Intent pick = Backend.started(bind);
        // Stands in for the park picker returning park 29, so the bind screen has a park without
        // the picker screen being opened.
        shadowOf(bind).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("data", new SimpleParkInfo("29", "天河城停车场")));
        ((PlateView) bind.findViewById(R.id.plateview)).setValue("粤A55555");
        bind.findViewById(R.id.btn).performClick();
        // A successful bind finishes the screen with RESULT_OK, and the new rent then shows in a
        // reloaded list.
        assertTrue(Backend.waitFor(bind::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("粤A55555", text(row(myList(), "天河城停车场"), R.id.tv_license_plate));
    }

    /** A month rent that hasn't expired is not deleted; binding without a plate keeps the screen's prompt. */
    @Test
    public void onlyAnExpiredMonthRentIsDeletedAndAPlateIsNeeded() {
        Backend.signIn("13800000001");
        MonthRentListActivity list = myList();
        row(list, "会展中心停车场").performLongClick();
        confirm();
        assertTrue(Backend.waitFor(() -> "月保未过期，不能删除".equals(ShadowToast.getTextOfLatestToast())));

        MonthRentBindActivity bind = Robolectric.buildActivity(MonthRentBindActivity.class,
                MonthRentBindActivity.newIntent(app())).setup().get();
        bind.findViewById(R.id.layout_park_name).performClick();
        // A park is set through the picker's result, so the missing plate is the only thing
        // stopping the bind.
        shadowOf(bind).receiveResult(Backend.started(bind), Activity.RESULT_OK,
                new Intent().putExtra("data", new SimpleParkInfo("27", "会展中心停车场")));
        int before = Backend.start().requests().size();
        bind.findViewById(R.id.btn).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        // The request count is unchanged: the empty plate is caught before anything is sent.
        assertEquals(before, Backend.start().requests().size());
    }

    /** The end after paying n months: the day after the old end starts the first, the last day of the n-th ends them. */
    private static String lastDayOfMonthAfter(String end, int months) {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(day.parse(end));
            // Adding a day and then setting day 1 lands on the first of the month after the end,
            // even when the end is a month's last day. Month arithmetic from day 1 never clamps a
            // day.
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // From the first month, months − 1 more months reach the last paid month; months 3
            // adds 2.
            cal.add(Calendar.MONTH, months - 1);
            // getActualMaximum gives the last day of that month, 28 to 31, so for months 1 after
            // an end on the 31st the result is the last day of the next month.
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            return day.format(cal.getTime());
        } catch (Exception e) {
            // Parsing fails when the shown end is not in the yyyy-MM-dd form; it is rethrown as an
            // AssertionError so the test fails there.
            throw new AssertionError(e);
        }
    }
}
