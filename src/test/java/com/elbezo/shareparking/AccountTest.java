/*
 * Drives the account screens end to end under Robolectric, against a server started once for the
 * whole class. Each test opens activities with open, moves between them by the intent each one
 * started, fills fields and clicks, and then waits with Backend.waitFor for answers that arrive
 * later. The checks cover both sides: the token and number that LoginUtils keeps, and the
 * sessions, codes and plates the server holds. Server state outlives each test, so tests that
 * create or change accounts use numbers no other test touches.
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.impromptuOrder.OrderListActivity;
import com.elbezo.shareparking.ui.login.ForgetPwdActivity;
import com.elbezo.shareparking.ui.login.LoginActivity;
import com.elbezo.shareparking.ui.login.LoginCMCCActivity;
import com.elbezo.shareparking.ui.login.LoginPwdFragment;
import com.elbezo.shareparking.ui.login.LoginQuicklyFragment;
import com.elbezo.shareparking.ui.login.RegisterActivity;
import com.elbezo.shareparking.ui.login.SetPwdActivity;
import com.elbezo.shareparking.ui.setting.AboutActivity;
import com.elbezo.shareparking.ui.setting.AccountSecurityActivity;
import com.elbezo.shareparking.ui.setting.FeedbackActivity;
import com.elbezo.shareparking.ui.setting.LicensePlateAddActivity;
import com.elbezo.shareparking.ui.setting.LicensePlateListActivity;
import com.elbezo.shareparking.ui.setting.LogoutDetailActivity;
import com.elbezo.shareparking.ui.setting.LogoutSureActivity;
import com.elbezo.shareparking.ui.setting.LogoutVerifyActivity;
import com.elbezo.shareparking.ui.setting.SettingActivity;
import com.elbezo.shareparking.ui.views.InputPlateLayout;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.views.LoginPwdLayout;
import com.elbezo.stubserver.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Static, so the same server, with its users and sessions, serves every test in the class.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startBackend() {
        server = Backend.start();
    }

    @Before
    public void grantPermissions() {
        // Robolectric gives each test a fresh application, so the permissions are granted again
        // before every test.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** Login by code: the countdown runs, the token is saved, a user with no plate is sent to add one. */
    @Test
    public void smsLoginSignsInAndAsksAUserWithoutAPlateForOne() {
        // The user exists with a password but no plate, which decides where the login leads.
        server.addUser("13900000101", "abc123");
        LoginActivity login = open(LoginActivity.createIntent(app));
        View page = fragment(login, LoginQuicklyFragment.class).getView();
        type(page, R.id.et_phone, "13900000101");
        TextView send = page.findViewById(R.id.btn_code);
        send.performClick();
        // The button's text turns into a countdown once the code is sent, and the button stays
        // disabled while it counts.
        assertTrue(Backend.waitFor(() -> send.getText().toString().startsWith("重新获取(")));
        assertFalse(send.isEnabled());
        // The code typed is the one the server generated for this number.
        type(page, R.id.et_code, server.smsCode("13900000101"));
        page.findViewById(R.id.btn).performClick();

        // started waits until the login answer has led to the next screen.
        Intent next = started(login);
        assertEquals(LicensePlateAddActivity.class.getName(), next.getComponent().getClassName());
        // The plate screen is started with afterLogin set, and the login screen closes itself.
        assertTrue(next.getBooleanExtra("afterLogin", false));
        assertTrue(login.isFinishing());
        // The saved token must be one for which the server holds a live session.
        assertTrue(server.hasSession(LoginUtils.getToken(app)));
        assertEquals("13900000101", LoginUtils.getMobile(app));
    }

    @Test
    public void passwordLoginSignsIn() {
        LoginActivity login = open(LoginActivity.createIntent(app));
        // This number is not added here, so the server must already know it with this password.
        passwordLogin(login, "13800000001", "123456");

        // Finishing is the sign of success; it happens only after the server answers, hence the
        // wait.
        assertTrue(Backend.waitFor(login::isFinishing));
        assertTrue(server.hasSession(LoginUtils.getToken(app)));
        assertEquals("13800000001", LoginUtils.getMobile(app));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity login = open(LoginActivity.createIntent(app));
        passwordLogin(login, "13800000001", "wrong123");

        // The dialog shows the server's text exactly as it came back.
        assertEquals("密码错误", dialogMessage());
        assertFalse(login.isFinishing());
        // Nothing is saved after a refused login.
        assertFalse(LoginUtils.isLoggedIn(app));
    }

    @Test
    public void registerFromTheLoginScreenSignsTheNewAccountIn() {
        LoginActivity login = open(LoginActivity.createIntent(app));
        // The register link sits on the password page.
        fragment(login, LoginPwdFragment.class).getView().findViewById(R.id.layout_register).performClick();
        // The register screen is opened from the intent the login screen started.
        RegisterActivity register = open(started(login));
        type(register.getWindow().getDecorView(), R.id.et_phone, "13900000103");
        register.findViewById(R.id.btn_code).performClick();
        // Waits for the server to hold a code, since the request runs asynchronously.
        assertTrue(Backend.waitFor(() -> server.smsCode("13900000103") != null));
        type(register.getWindow().getDecorView(), R.id.et_code, server.smsCode("13900000103"));
        password(register.findViewById(R.id.layout_pwd), "pass1234");
        register.findViewById(R.id.btn).performClick();

        // Registration closes its screen and saves a session for the new number.
        assertTrue(Backend.waitFor(register::isFinishing));
        assertTrue(server.hasSession(LoginUtils.getToken(app)));
        assertEquals("13900000103", LoginUtils.getMobile(app));
        // as a login ends: the login screen closes, sending the user without a plate to add one
        relaunch(login, register);
        // Handed the register screen's intent, the login screen forwards to the plate screen and
        // closes itself.
        assertEquals(LicensePlateAddActivity.class.getName(), started(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** A new number logging in by code has no password yet: SetPwdActivity sets one. */
    @Test
    public void aNewNumberLoggedInByCodeSetsItsPassword() {
        // There is no addUser here, so the number is new to the server when the code login runs.
        LoginActivity login = open(LoginActivity.createIntent(app));
        View page = fragment(login, LoginQuicklyFragment.class).getView();
        type(page, R.id.et_phone, "13900000113");
        page.findViewById(R.id.btn_code).performClick();
        assertTrue(Backend.waitFor(() -> server.smsCode("13900000113") != null));
        type(page, R.id.et_code, server.smsCode("13900000113"));
        page.findViewById(R.id.btn).performClick();
        // The screen after the code login is opened from its intent; assigning it to
        // SetPwdActivity fails with a cast error if another screen was started.
        SetPwdActivity setPwd = open(started(login));
        password(setPwd.findViewById(R.id.layout_pwd), "first123");
        setPwd.findViewById(R.id.btn).performClick();

        assertTrue(Backend.waitFor(setPwd::isFinishing));
        // Finishing alone does not show which request succeeded, so the last toast is checked for
        // the password result.
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        // The old password is never used; only the new one has to work afterwards.
        server.addUser("13900000104", "old123");
        LoginActivity login = open(LoginActivity.createIntent(app));
        View page = fragment(login, LoginPwdFragment.class).getView();
        type(page, R.id.et_phone, "13900000104");
        // No number is typed on the forget-password screen; the code is sent for the number typed
        // here.
        page.findViewById(R.id.tv_forget_pwd).performClick();
        ForgetPwdActivity forget = open(started(login));
        forget.findViewById(R.id.btn_code).performClick();
        assertTrue(Backend.waitFor(() -> server.smsCode("13900000104") != null));
        type(forget.getWindow().getDecorView(), R.id.et_code, server.smsCode("13900000104"));
        password(forget.findViewById(R.id.layout_pwd), "new12345");
        forget.findViewById(R.id.btn).performClick();
        // After a reset the app goes back to the login screen.
        assertEquals(LoginActivity.class.getName(), started(forget).getComponent().getClassName());

        // A fresh login screen, not the one from the start of the test, logs in with the new
        // password.
        LoginActivity again = open(LoginActivity.createIntent(app));
        passwordLogin(again, "13900000104", "new12345");
        assertTrue(Backend.waitFor(again::isFinishing));
        assertTrue(server.hasSession(LoginUtils.getToken(app)));
    }

    @Test
    public void changeThePhoneFromAccountSecurity() {
        server.addUser("13900000105", "abc123");
        // The test starts signed in; its token is kept to prove that the change ends that session.
        Backend.signIn("13900000105");
        String oldToken = LoginUtils.getToken(app);
        AccountSecurityActivity security = openFromSettings(R.id.layout_account_security);
        security.findViewById(R.id.layout_phone).performClick();
        // Typed as Activity, since only its views are read.
        Activity alter = open(started(security));
        type(alter.getWindow().getDecorView(), R.id.et_phone, "13900000115");
        alter.findViewById(R.id.btn_code).performClick();
        assertTrue(Backend.waitFor(() -> server.smsCode("13900000115") != null
                && "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));   // the app has the answer too
        type(alter.getWindow().getDecorView(), R.id.et_code, server.smsCode("13900000115"));
        alter.findViewById(R.id.btn).performClick();

        // A successful change returns to the main screen with a toast and the new number saved.
        assertEquals(MainActivity.class.getName(), started(alter).getComponent().getClassName());
        assertEquals("更换手机号成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000115", LoginUtils.getMobile(app));
        // The server has ended the old session and accepts a session for the new number.
        assertFalse(server.hasSession(oldToken));
        assertTrue(server.hasSession(server.openSession("13900000115")));
    }

    /** The sign-in service's stand-in refuses: the screen says so, and its SMS link opens the code login. */
    @Test
    public void oneClickSignInFallsBackToTheCodeLogin() {
        LoginActivity login = open(LoginActivity.createIntent(app));
        // The one-click entry on the login screen opens LoginCMCCActivity.
        login.findViewById(R.id.tv_cmcc).performClick();
        LoginCMCCActivity cmcc = open(started(login));
        cmcc.findViewById(R.id.btn_login).performClick();
        // the refusal's resultDesc, as the screen shows it
        assertTrue(Backend.waitFor(() -> "本机暂不支持一键登录，请使用其他方式登录"
                .equals(ShadowToast.getTextOfLatestToast())));
        // The refusal leaves the app signed out.
        assertFalse(LoginUtils.isLoggedIn(app));

        // The SMS link goes back through the single-task login screen, which switches its pager.
        cmcc.findViewById(R.id.tv_sms).performClick();
        relaunch(login, cmcc);
        assertEquals(1, ((ViewPager) login.findViewById(R.id.pager)).getCurrentItem()); // 验证码登录
    }

    @Test
    public void settingsOpenAboutTheTermsAndSendFeedback() {
        Backend.signIn("13800000001");
        SettingActivity settings = open(SettingActivity.createIntent(app));
        // About opens AboutActivity directly.
        settings.findViewById(R.id.layout_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(settings).getComponent().getClassName());
        settings.findViewById(R.id.layout_service).performClick();
        // The terms entry starts a screen with the licence page address in its url extra.
        assertEquals(ApiEndpoints.softwareLicensePageUrl, started(settings).getStringExtra("url"));

        settings.findViewById(R.id.layout_feedback).performClick();
        FeedbackActivity feedback = open(started(settings));
        // The text is sent with the button, and the screen closes with a thank-you toast.
        type(feedback.getWindow().getDecorView(), R.id.et_content, "车位很好找");
        feedback.findViewById(R.id.btn).performClick();
        assertTrue(Backend.waitFor(feedback::isFinishing));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    /** From the 我的 tab's settings: back on the tab, it asks to log in. */
    @Test
    public void logOutEndsTheSessionOnTheServerAndInTheApp() {
        Backend.signIn("13800000001");
        String token = LoginUtils.getToken(app);
        // Built with a controller rather than open, so the test can pause it and later resume it
        // with a new intent, as the system would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(app)).setup();
        main.get().findViewById(R.id.layout_tab).findViewById(R.id.rb_mine).performClick();
        Backend.pump(); // the click binding takes one click a frame
        // Tab fragments are tagged tab_ plus the radio button's id; the phone label is captured
        // now and read after logout.
        TextView phone = main.get().getSupportFragmentManager().findFragmentByTag("tab_" + R.id.rb_mine).getView().findViewById(R.id.tv_phone);
        main.get().findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = open(started(main.get()));
        // Paused as settings covers it, so the later resume is a real return to the screen.
        main.pause();
        settings.findViewById(R.id.tv_outlogin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The intent settings started after logout is delivered to the existing main screen, which
        // then resumes.
        main.newIntent(started(settings)).resume();
        assertEquals("请登录", phone.getText().toString());
        assertFalse(LoginUtils.isLoggedIn(app));
        // The token read before logout no longer has a session on the server.
        assertFalse(server.hasSession(token));
    }

    @Test
    public void addEditAndDeleteAPlate() {
        server.addUser("13900000108", "abc123");
        // A user of its own, so the plate list starts empty.
        Backend.signIn("13900000108");
        LicensePlateListActivity list = openFromSettings(R.id.tv_plate);
        list.findViewById(R.id.layout_add_mine).performClick();
        // savePlate opens the add screen from this intent, and the same intent is handed back as
        // the result's request.
        Intent add = started(list);
        savePlate(add, "12345");
        // Waits for the list's own refresh to finish, so that the refresh the result asks for is
        // not dropped.
        settleRefresh(list);
        // Delivers RESULT_OK to the list as if the add screen had returned to it.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        // The text shown joins the region picked first, 粤A, with the number typed.
        assertTrue(Backend.waitFor(() -> "粤A12345".equals(plateShown(list))));

        // edited where the app edits one: 修改 on the plate's card in the stays list, the form showing the plate
        OrderListActivity stays = open(OrderListActivity.createIntent(app));
        RecyclerView cards = stays.findViewById(R.id.recycler);
        // Waits until the first card is bound, since the list loads from the server.
        assertTrue(Backend.waitFor(() -> cards.findViewHolderForAdapterPosition(0) != null));
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_alter_plate).performClick();
        Intent edit = started(stays);
        // The edit form opens with the whole saved plate in its input.
        assertEquals("粤A12345", ((InputPlateLayout) open(edit).findViewById(R.id.layout_input_plate)).getPlate());
        savePlate(edit, "54321");
        // A new list screen reads the plates from the server again.
        LicensePlateListActivity again = openFromSettings(R.id.tv_plate);
        assertTrue(Backend.waitFor(() -> "粤A54321".equals(plateShown(again))));

        // A long press asks to delete the row, and the dialog's positive button confirms it.
        plateItem(again).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.waitFor(() -> plateShown(again) == null));
        // A list opened afresh shows no plate either, so the delete reached the server.
        assertTrue(Backend.waitFor(() -> plateShown(openFromSettings(R.id.tv_plate)) == null));
    }

    /** Plates added in 车牌管理's special input, a special one and a one-character one: 修改 opens each whole there and saves it whole. */
    @Test
    public void aSpecialPlateIsEditedWhole() {
        server.addUser("13900000111", "abc123");
        Backend.signIn("13900000111");
        // Both are entered through the special input: a nine-character plate and a one-character
        // one.
        String[] plates = {"WJ88C2177", "A"};
        LicensePlateListActivity list = openFromSettings(R.id.tv_plate);
        for (String plate : plates) {
            list.findViewById(R.id.layout_add_mine).performClick();
            LicensePlateAddActivity add = open(started(list));
            // tv_switch changes the form to its special input.
            add.findViewById(R.id.tv_switch).performClick();
            type(add.getWindow().getDecorView(), R.id.et_special, plate);
            add.findViewById(R.id.btn).performClick();
            assertTrue(Backend.waitFor(add::isFinishing));
        }

        OrderListActivity stays = open(OrderListActivity.createIntent(app));
        RecyclerView cards = stays.findViewById(R.id.recycler);
        // Once the second card is bound, both plates have loaded.
        assertTrue(Backend.waitFor(() -> cards.findViewHolderForAdapterPosition(1) != null));
        for (int i = 0; i < 2; i++) {
            cards.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_alter_plate).performClick();
            LicensePlateAddActivity edit = open(started(stays));
            EditText special = edit.findViewById(R.id.et_special);
            assertTrue(special.isShown());
            // Card i must hold plates[i], so the cards have to follow the order in which the
            // plates were added.
            assertEquals(plates[i], special.getText().toString());
            // Saved unchanged; the screen closes once the server accepts it.
            edit.findViewById(R.id.btn).performClick();
            assertTrue(Backend.waitFor(edit::isFinishing));
        }
        LicensePlateListActivity again = openFromSettings(R.id.tv_plate);
        // The first row of the list still shows the first plate whole.
        assertTrue(Backend.waitFor(() -> plates[0].equals(plateShown(again))));
    }

    /** Picking a plate (as the booking screens open the list): another's plate added, then deleted. */
    @Test
    public void addAndDeleteAnothersPlateWhilePicking() {
        server.addUser("13900000110", "abc123");
        Backend.signIn("13900000110");
        // The launch intent opens the list the way the booking screens do.
        LicensePlateListActivity list = open(LicensePlateListActivity.createLaunchIntent(app));
        list.findViewById(R.id.layout_add_others).performClick();
        Intent add = started(list);
        // The others entry starts the add screen with mine set to false.
        assertFalse(add.getBooleanExtra("mine", true));
        savePlate(add, "88888");
        settleRefresh(list);
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        // The plate appears in the others section, not among the user's own.
        assertTrue(Backend.waitFor(() -> "粤A88888".equals(plateShown(list, R.id.layout_list_others))));

        plateItem(list, R.id.layout_list_others).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.waitFor(() -> plateShown(list, R.id.layout_list_others) == null));
        LicensePlateListActivity again = open(LicensePlateListActivity.createLaunchIntent(app));
        // Null is also what a list that is still loading shows, so this waits for the server to
        // settle rather than waiting for null.
        Backend.settle(server);
        assertEquals(null, plateShown(again, R.id.layout_list_others));
    }

    @Test
    public void anEmptyOrShortPlateShowsThePrompt() {
        Backend.signIn("13800000001");
        LicensePlateAddActivity add = open(LicensePlateAddActivity.createIntent(app, true));
        // An empty form is submitted first.
        add.findViewById(R.id.btn).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());

        pickRegion(add);
        // A region is picked, but three digits are too short a plate.
        type(add.getWindow().getDecorView(), R.id.et_number, "123");
        add.findViewById(R.id.btn).performClick();
        assertEquals("请输入正确车牌号", ShadowToast.getTextOfLatestToast());
        // The screen stays open after a prompt.
        assertFalse(add.isFinishing());
    }

    /** From the cancellation page's bridge: code, check, confirm, the request under review, then revoked. */
    @Test
    public void cancelTheAccountThenReactivateIt() throws Exception {
        server.addUser("13900000109", "abc123");
        Backend.signIn("13900000109");
        // Stores the number beside the token that signIn left.
        LoginUtils.saveMobileAndToken(app, LoginUtils.getToken(app), "13900000109");
        AccountSecurityActivity security = open(AccountSecurityActivity.createIntent(app));
        security.findViewById(R.id.layout_logout).performClick();
        WebActivity page = open(started(security));
        // The page's JavaScript bridge, registered under the name android.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("android");
        // The method is looked up by its declared name and made accessible, so the test can call
        // it directly.
        Method open = bridge.getClass().getDeclaredMethod("TTTNB");
        open.setAccessible(true);
        // Called the way the page's script would call it, which starts LogoutVerifyActivity.
        open.invoke(bridge);

        LogoutVerifyActivity verify = open(started(page));
        verify.findViewById(R.id.tv_get_code).performClick();
        assertTrue(Backend.waitFor(() -> server.smsCode("13900000109") != null));
        type(verify.getWindow().getDecorView(), R.id.et, server.smsCode("13900000109"));
        verify.findViewById(R.id.btn).performClick();
        // The confirm dialog appears after the server has checked the code.
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout).performClick();

        LogoutSureActivity sure = open(started(verify));
        ((android.widget.CheckBox) sure.findViewById(R.id.cb)).setChecked(true);
        // The box is ticked before the button is pressed.
        sure.findViewById(R.id.btn).performClick();
        LogoutDetailActivity detail = open(started(sure));
        TextView status = detail.findViewById(R.id.tv_status);
        // The detail screen loads the request's status from the server.
        assertTrue(Backend.waitFor(() -> "审核中".equals(status.getText().toString())));

        detail.findViewById(R.id.btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Revoking returns to the account security screen.
        assertEquals(AccountSecurityActivity.class.getName(), started(detail).getComponent().getClassName());
        // A fresh detail screen reads the status again from the server.
        LogoutDetailActivity after = open(LogoutDetailActivity.createIntent(app));
        TextView revoked = after.findViewById(R.id.tv_status);
        assertTrue(Backend.waitFor(() -> "已撤回".equals(revoked.getText().toString())));
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T open(Intent intent) {
        // The class comes from the intent, so T matches only when the caller expects that
        // activity; otherwise the caller's assignment throws ClassCastException.
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) classOf(intent);
        // setup runs create, start and resume and makes the activity visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.pump();
        return activity;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A component that names a missing class fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** The login screen (single task) takes the intent that a later screen starts it with: the open one gets it. */
    private void relaunch(LoginActivity login, Activity from) {
        Intent next = started(from);
        // Checks that the login screen really is single task; otherwise handing the intent to the
        // open instance would not match the app's behaviour.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, next.resolveActivityInfo(app.getPackageManager(), 0).launchMode);
        // Delivers the intent to the existing login screen through onNewIntent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(login, next);
    }

    /** The next screen the activity started (waiting for the server's answers that lead to it). */
    private static Intent started(Activity activity) {
        return Backend.started(activity);
    }

    private <T extends Activity> T openFromSettings(int entry) {
        // Each call opens a new settings screen, so every entry is reached from a fresh one.
        SettingActivity settings = open(SettingActivity.createIntent(app));
        settings.findViewById(entry).performClick();
        return open(started(settings));
    }

    /**
     * Returns the first of the login screen's fragments that has the given class; if there is
     * none, the test fails naming the class.
     */
    private static <T extends Fragment> T fragment(LoginActivity login, Class<T> type) {
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * setText fires the field's text watchers just as typing would.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * The password field is the first child of LoginPwdLayout.
     */
    private static void password(View layout, String text) {
        ((EditText) ((LoginPwdLayout) layout).getChildAt(0)).setText(text);
    }

    /**
     * Fills the password page and presses its login button; the caller waits for the outcome.
     */
    private void passwordLogin(LoginActivity login, String mobile, String pwd) {
        View page = fragment(login, LoginPwdFragment.class).getView();
        type(page, R.id.et_phone, mobile);
        password(page.findViewById(R.id.layout_pwd), pwd);
        page.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Waits for an AlertDialog that has a message view, then returns its text.
     */
    private static String dialogMessage() {
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks the plate region the wheel offers first (粤, its first letter) once the server's codes are in. */
    private static void pickRegion(Activity add) {
        TextView region = add.findViewById(R.id.tv_abbreviate);
        assertTrue(Backend.waitFor(() -> {
            // The region is clicked on each poll until the wheel dialog is ready, and its sure
            // button then keeps the wheel's current region.
            region.performClick();
            Dialog wheel = ShadowDialog.getLatestDialog();
            if (wheel == null || wheel.findViewById(R.id.tv_sure) == null) {
                return false;
            }
            wheel.findViewById(R.id.tv_sure).performClick();
            // Non-empty region text means the pick has taken effect.
            return region.getText().length() > 0;
        }));
    }

    /** On the add (or edit) screen: region, number, save. */
    private void savePlate(Intent intent, String number) {
        LicensePlateAddActivity add = open(intent);
        pickRegion(add);
        type(add.getWindow().getDecorView(), R.id.et_number, number);
        add.findViewById(R.id.btn).performClick();
        assertTrue(Backend.waitFor(add::isFinishing));
        // The add screen must report RESULT_OK, the result the list reacts to.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    /** Waits until the list's pull-to-refresh has closed again: a refresh asked for while it is open is dropped. */
    private static void settleRefresh(Activity list) {
        PtrFrameLayout ptr = list.findViewById(R.id.layout_refresh);
        // Closed means not refreshing, with the content back at the top padding and no header
        // pulled down.
        assertTrue(Backend.waitFor(() -> !ptr.isRefreshing() && ptr.getContentView().getTop() == ptr.getPaddingTop()));
    }

    /** The first row of the user's own plates (or of the list given), or null. */
    private static View plateItem(LicensePlateListActivity list) {
        return plateItem(list, R.id.layout_list_mine);
    }

    /**
     * Children without a tv view are not plate rows and are passed over.
     */
    private static View plateItem(LicensePlateListActivity list, int listId) {
        ViewGroup mine = list.findViewById(listId);
        for (int i = 0; i < mine.getChildCount(); i++) {
            if (mine.getChildAt(i).findViewById(R.id.tv) != null) {
                return mine.getChildAt(i);
            }
        }
        return null;
    }

    private static String plateShown(LicensePlateListActivity list) {
        return plateShown(list, R.id.layout_list_mine);
    }

    private static String plateShown(LicensePlateListActivity list, int listId) {
        View item = plateItem(list, listId);
        // Reads the row's text, or gives null when the list has no plate row.
        return item == null ? null : ((TextView) item.findViewById(R.id.tv)).getText().toString();
    }
}
