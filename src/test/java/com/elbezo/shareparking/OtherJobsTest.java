/*
 * Drives the app's screens under Robolectric against the StubServer that Backend starts, and
 * checks both what the screens show and what the server recorded. Each test builds an activity
 * through its own intent factory, acts on views, menus or dialogs, then either reads the next
 * started intent from the activity's shadow or builds the started screen with follow. Lists,
 * toasts and server state are read inside Backend.waitFor conditions or after Backend.pump and
 * Backend.settle, never straight after a click. Tests that need the server's URL, request log or
 * the other area's records fetch the server again through server().
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.model.ViewImageInfo;
import com.elbezo.shareparking.ui.CityListActivity;
import com.elbezo.shareparking.ui.GuideActivity;
import com.elbezo.shareparking.ui.LifeServiceActivity;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.ScanQRCodeActivity;
import com.elbezo.shareparking.ui.TakePhotoActivity;
import com.elbezo.shareparking.ui.ViewImagesActivity;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.impromptuOrder.GetOfflineTicketActivity;
import com.elbezo.shareparking.ui.notice.NoticeActivity;
import com.elbezo.shareparking.ui.notice.NoticeActivityFragment;
import com.elbezo.shareparking.ui.notice.NoticeDetailActivity;
import com.elbezo.shareparking.ui.setting.SettingActivity;
import com.elbezo.shareparking.ui.setting.ShareActivity;
import com.elbezo.shareparking.ui.wallet.WalletActivity;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.PushManager;
import com.elbezo.shareparking.utils.downloader.DownLoadService;
import com.elbezo.shareparking.utils.downloader.DownloadManager;
import com.elbezo.shareparking.wxapi.WXEntryActivity;
import com.elbezo.stubserver.StubServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** The app's other jobs: notices, pages, images, cities, life services, QR scan, sharing, upgrade, guide, push. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    /**
     * Runs once before any test in the class, so every test finds the backend already up.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /**
     * Goes through Backend.start instead of a field; tests read its url(), requests() and other
     * from the object this returns.
     */
    private static StubServer server() {
        return Backend.start();
    }

    /**
     * Several screens name their list R.id.recycler; this finds the first view with that id in the
     * activity's hierarchy.
     */
    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler);
    }

    /**
     * Asserts that the last action started exactly the expected screen, then builds that screen
     * from the very intent it was given, so its extras match what the app sent.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The shadow hands back each started intent once; a second call sees only what was started
        // later.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and first
        // loads exist on return.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The message tab lists the user's messages; opening one marks it read, "all read" clears the rest on the server. */
    @Test
    public void noticesListOpenAndMarkAllRead() {
        // Signs in this mobile first; its messages and unread count on the server are what the
        // list and the final check read.
        Backend.signIn("13800000001");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class,
                NoticeActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The first recycler inside the pager is taken as the message tab's list.
        RecyclerView messages = notices.findViewById(R.id.pager).findViewById(R.id.recycler);
        // At least three rows must be bound before the first row's title and the unread badges can
        // be read.
        assertTrue(Backend.waitFor(() -> messages.getAdapter() != null && messages.getChildCount() >= 3));
        TextView title = messages.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("停车费到账通知", title.getText().toString());

        messages.getChildAt(0).performClick();
        NoticeDetailActivity detail = follow(notices, NoticeDetailActivity.class);
        assertEquals("停车费到账通知", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // Opening the first message leaves exactly one visible badge among the bound rows.
        assertTrue(Backend.waitFor(() -> unread(messages) == 1));

        // The toolbar's "all read" action is fired by id, as a menu tap would.
        notices.getToolbar().getMenu().performIdentifierAction(R.id.action_read, 0);
        assertTrue(Backend.waitFor(() -> unread(messages) == 0));
        // Checks the server too, so a screen that only hid its badges would not pass.
        assertEquals(0, server().other.unread("13800000001"));
    }

    /** The activity tab lists the published activities, and a refresh (pulling the list down) lists them again; an opened one shares its link. */
    @Test
    public void activityNoticesStayListedOnRefresh() {
        Backend.signIn("13800000001");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class,
                NoticeActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The fragment manager holds both tabs' fragments; the activity tab is picked out by its
        // type.
        NoticeActivityFragment activities = (NoticeActivityFragment) notices.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof NoticeActivityFragment).findFirst().get();
        RecyclerView list = activities.getView().findViewById(R.id.recycler);
        // Waits until both rows are laid out; reading the count earlier could see zero.
        assertTrue(Backend.waitFor(() -> list.getChildCount() == 2)); // both of the server's activities

        // Resetting paging makes the next load ask for the first page again, as a pull-down
        // refresh does.
        activities.resetPaging();
        Backend.settle(Backend.start());
        Backend.pump();
        // Still two rows after the reload, so the first page replaced the rows rather than being
        // added after them.
        assertEquals(2, list.getChildCount());

        // an activity opens its page, whose share menu shares the activity's own link
        list.getChildAt(0).performClick();
        WebActivity page = follow(notices, WebActivity.class);
        page.getToolbar().getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(page).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The shared link carries the activity's promotionId query parameter, so it points at this
        // activity and not at a general page.
        assertTrue(share.getStringExtra("targetUrl").contains("promotionId="));
    }

    /**
     * Counts visible unread badges among rows currently laid out; rows scrolled out of view are
     * not counted.
     */
    private static int unread(RecyclerView messages) {
        // Pumping first lets the adapter rebind rows after a read state changed.
        Backend.pump();
        int n = 0;
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (messages.getChildAt(i).findViewById(R.id.iv_notice).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    /** An h5 page named without a host is loaded from the backend, which serves it; share opens the share sheet. */
    @Test
    public void pagesLoadFromTheBackendAndShare() throws Exception {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, WebActivity.createShareIntent(
                RuntimeEnvironment.getApplication(), ApiEndpoints.xnhPageUrl, "商城", "商城", "好物", "https://www.parkingapp.example/", "", false))
                .setup().get();
        String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded URL must begin with the server's own base URL joined to the page path,
        // showing the path was resolved against the backend.
        assertTrue(loaded, loaded.startsWith(server().url() + "/h5app/views/h5/other-petroleum/xnh.html"));
        // Fetches the page over real HTTP to prove the backend serves it and not just that the
        // WebView was given a URL.
        HttpURLConnection page = (HttpURLConnection) new URL(loaded).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            // The "\\A" delimiter makes Scanner return the whole stream as one token, so the body
            // is searched as a single string.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>喜牛汇商城</title>"));
        }

        web.getToolbar().getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(web).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share sheet receives the link passed in at creation, not the page's own backend URL.
        assertEquals("https://www.parkingapp.example/", share.getStringExtra("targetUrl"));
    }

    /** 我的 → 邀请有礼: the promotion page gets the user's token and the share action. */
    @Test
    public void theInvitePageGetsTheTokenAndTheShareAction() throws Exception {
        Backend.signIn("13800000001");
        // Location is granted before setup so the main screen's start does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        main.findViewById(R.id.layout_tab).findViewById(R.id.rb_mine).performClick();
        Backend.pump(); // the click binding takes one click a frame
        main.findViewById(R.id.layout_invite).performClick();
        Backend.pump();
        // The invite entry must open a WebActivity; follow fails here if anything else was
        // started.
        WebActivity web = follow(main, WebActivity.class);
        String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The signed-in token is read from LoginUtils and must appear as a token= parameter in the
        // page's URL.
        assertTrue(loaded, loaded.contains("token=" + LoginUtils.getToken(RuntimeEnvironment.getApplication())));
        assertTrue(web.getToolbar().getMenu().findItem(R.id.action_share).isVisible());

        // the page's share function answers through the bridge, on the bridge's own thread
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("android");
        // The bridge's share method is looked up by name and four String parameters and opened
        // with setAccessible, since the object's class is not known to the test.
        java.lang.reflect.Method share = bridge.getClass().getDeclaredMethod("share", String.class, String.class, String.class, String.class);
        share.setAccessible(true);
        // A one-slot array lets the lambda report an exception back to the test thread; a plain
        // local could not be assigned inside it.
        Throwable[] failure = new Throwable[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                share.invoke(bridge, "邀请有礼", "好友停车", "", "https://www.parkingapp.example/invite");
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        // join waits for the bridge call to finish before the assertions run.
        bridgeThread.start();
        bridgeThread.join();
        assertNull(failure[0]);
        // Pumping runs whatever the bridge call handed to the main thread, after which the share
        // sheet's intent can be read.
        Backend.pump();
        Intent sheet = shadowOf(web).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), sheet.getComponent().getClassName());
        // The sheet gets the link the page passed in the fourth argument, not the page's own URL.
        assertEquals("https://www.parkingapp.example/invite", sheet.getStringExtra("targetUrl"));
    }

    /** Paging through a park's images shows each image's name as the title. */
    @Test
    public void imagesPageThroughAPark() {
        // Two images sharing one banner URL; only their names differ, so the title alone tells
        // which page is shown.
        ArrayList<ViewImageInfo> images = new ArrayList<>();
        for (String name : new String[]{"入口", "车位"}) {
            ViewImageInfo info = new ViewImageInfo();
            info.name = name;
            info.image_url = server().url() + "/img/banner-1.png";
            images.add(info);
        }
        // The last argument 0 opens the viewer at the first image, whose name must become the
        // title.
        ViewImagesActivity viewer = Robolectric.buildActivity(ViewImagesActivity.class,
                ViewImagesActivity.createImagesIntent(RuntimeEnvironment.getApplication(), "", images, 0)).setup().get();
        assertEquals("入口", viewer.getTitle().toString());
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("车位", viewer.getTitle().toString());
    }

    /** A city chosen from the list comes back to the home tab, which shows it and loads its banners. */
    @Test
    public void chosenCityShowsOnTheHomeTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Settles the home tab's first loads so the banner request counted later comes from the
        // city change.
        Backend.settle(server());
        main.findViewById(R.id.tv_title_city).performClick();
        // Keeps the intent the home tab started for a result; the same intent is handed back in
        // receiveResult so the result matches that request.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, new Intent(pick)).setup().get();
        // At least two cities must be listed before the rows are searched by text.
        assertTrue(Backend.waitFor(() -> list(cities).getChildCount() >= 2));
        View guangzhou = null;
        for (int i = 0; i < list(cities).getChildCount(); i++) {
            View row = list(cities).getChildAt(i);
            if ("广州".equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) guangzhou = row;
        }
        // Choosing a city sets a result and finishes the list, as the next check shows.
        guangzhou.performClick();
        assertTrue(cities.isFinishing());

        // Requests logged so far are skipped, so only a banner request made after the result
        // counts.
        int before = server().requests().size();
        // Delivers the city list's own result intent to the home tab, as the system would on
        // return.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertTrue(Backend.waitFor(() -> server().requests().stream().skip(before)
                .anyMatch("app/v3/banner/list/byType"::equals)));
        // The title shows the chosen city once its banners were requested.
        assertEquals("广州", ((TextView) main.findViewById(R.id.tv_title_city)).getText().toString());
    }

    /** Life services are listed by category; a service opens its page. */
    @Test
    public void lifeServicesOpenWhatTheyList() {
        LifeServiceActivity services = Robolectric.buildActivity(LifeServiceActivity.class,
                LifeServiceActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Exactly five rows must be bound; the second row, index 1, is expected to be the wash
        // service.
        assertTrue(Backend.waitFor(() -> list(services).getChildCount() == 5));
        View wash = list(services).getChildAt(1);
        wash.performClick();
        Intent page = shadowOf(services).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The row passes its title and absolute page URL as the extras "title" and "url".
        assertEquals("洗车", page.getStringExtra("title"));
        assertEquals("https://www.parkingapp.example/h5app/views/life/wash.html", page.getStringExtra("url"));
    }

    /** A merchant ticket's code (its state) read by the camera opens the ticket screen; other codes keep scanning. */
    @Test
    public void scannedTicketCodeOpensTheTicket() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers camera 0 so the scan view can open a camera under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class,
                ScanQRCodeActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The camera the scan view opened is kept in QRCodeView's private field "camera";
        // reflection reads it so frames can be fed into it.
        java.lang.reflect.Field field = QRCodeView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan.findViewById(R.id.zbarview));

        // A code without a state parameter is rejected with a toast and starts nothing.
        showToCamera(camera, "https://www.parkingapp.example/coupon?park=26");
        assertEquals("领券失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());

        // A code whose state parameter is T20261214 opens the ticket screen with that value among
        // its extras.
        showToCamera(camera, "https://www.parkingapp.example/coupon?state=T20261214");
        Intent ticket = shadowOf(scan).getNextStartedActivity();
        assertEquals(GetOfflineTicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertTrue(ticket.getExtras().toString().contains("T20261214"));
        // The scanner finishes after handing over a ticket code.
        assertTrue(scan.isFinishing());
    }

    /** Hands the camera a preview frame (NV21) showing the text as a QR code. */
    private static void showToCamera(Camera camera, String text) throws Exception {
        // 240 pixels square; the same size is set as preview size so the decoder reads the frame
        // with matching dimensions.
        int size = 240;
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(size, size);
        camera.setParameters(params);
        // QRCodeWriter scales the code to 240 by 240, quiet margin included, so each matrix cell
        // maps to one pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds a full-size luminance plane followed by a half-size chroma plane: 240 × 240 ×
        // 3 / 2 = 86400 bytes, of which the first 57600 are luminance.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            // Row-major luminance: dark modules become 0, light ones 255; the chroma bytes stay 0,
            // which the decoder does not read.
            for (int x = 0; x < size; x++) frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        }
        // Pumping before the frame lets pending camera setup run; pumping after lets the decoded
        // result reach the screen.
        Backend.pump();
        shadowOf(camera).invokePreviewCallback(frame);
        Backend.pump();
    }

    /** A large picture picked from the gallery comes back compressed into the photo folder and fills the slot. */
    @Test
    public void pickedPhotoComesBackCompressed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TakePhotoActivity photos = Robolectric.buildActivity(TakePhotoActivity.class,
                TakePhotoActivity.createIntent(RuntimeEnvironment.getApplication(), 0, null)).setup().get();
        ViewGroup slots = photos.findViewById(R.id.layout_photos);
        ImageView slot = slots.getChildAt(0).findViewById(R.id.iv);
        slot.performClick();
        // The tap shows a chooser dialog; its item at position 1 is the one expected to start a
        // gallery pick for result.
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(photos).getNextStartedActivityForResult().intent;

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // 3000 × 2000 is well over the 1280 width the result must respect.
        Bitmap big = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        // Colours a pixel every seventh column; x % 2000 keeps the row inside the 2000-pixel
        // height, e.g. x = 2002 lands on row 2.
        for (int x = 0; x < 3000; x += 7) big.setPixel(x, x % 2000, 0xff336699 + x);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file back as the gallery's answer, a file Uri in the result's data.
        shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The slot's tag under R.id.tag_glide is expected to hold the compressed file's path once
        // the image is shown.
        assertTrue(Backend.waitFor(() -> slot.getTag(R.id.tag_glide) != null));
        File compressed = new File(slot.getTag(R.id.tag_glide).toString());
        // Canonical paths compare the folders after resolving relative parts and links.
        assertEquals(new File(AppConfig.PHOTO_DIR).getCanonicalPath(), compressed.getParentFile().getCanonicalPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read, no pixels are decoded.
        BitmapFactory.decodeFile(compressed.getPath(), bounds);
        // A width above zero proves the file decodes as an image; at most 1280 proves it was
        // scaled down.
        assertTrue(bounds.outWidth <= 1280 && bounds.outWidth > 0);
    }

    /** Without WeChat the share sheet says so; a share that WeChat reports done is recorded on the server. */
    @Test
    public void shareTheAppThroughWeChat() {
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, ShareActivity.createIntent(
                RuntimeEnvironment.getApplication(), "共享停车", "车位共享", "https://www.parkingapp.example/", null))
                .setup().get();
        // No WeChat is installed under Robolectric, so the WeChat choice shows this toast and the
        // sheet closes.
        sheet.findViewById(R.id.tv_weixin).performClick();
        assertEquals("您还没有安装微信,请安装微信后才能使用分享功能!", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isFinishing());

        Backend.signIn("13800000001");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp done = new SendMessageToWX.Resp();
        // errCode 0 is the WeChat SDK's success code.
        done.errCode = 0;
        // The transaction names the shared order; the server is checked for the part between
        // "order_" and the trailing number.
        done.transaction = "order_A20260001001_7_1765700000000";
        entry.onResp(done);
        assertTrue(Backend.waitFor(() -> server().other.shared("A20260001001_7")));
    }

    /** A newer version is offered and its file downloads from the backend; the same version offers nothing. */
    @Test
    public void upgradeFindsDownloadsOrOffersNothing() throws Exception {
        // Version 1 named 1.0 is published so the check finds no newer version.
        server().other.publishVersion(1, "1.0");
        SettingActivity same = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        Backend.settle(server());
        same.findViewById(R.id.layout_check_version).performClick();
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());

        // A newer version whose offer is accepted; its returned intent starts the download.
        Intent start = acceptedUpgrade(2, "1.1");
        // The latest dialog after accepting is the download's progress.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        String fileId = start.getStringExtra("fileid");
        // Start flags 0 and start id 1, as the system would pass for a first start.
        Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
        // The file path is asked of DownloadManager by the id the settings screen put in the
        // intent.
        File apk = new File(DownloadManager.getInstance().getFilePath(fileId));
        assertTrue(Backend.waitFor(() -> !DownloadManager.getInstance().isDownloading(fileId)));
        // The file name carries the version name, 1.1.
        assertEquals("shareparking-1.1.apk", apk.getName());
        // 64 × 1024 = 65536 bytes.
        assertEquals(64 * 1024, apk.length());
        assertTrue(Backend.waitFor(() -> !progress.isShowing())); // the finished download closes its progress
    }

    /** A download the server doesn't answer with 200 (the version was replaced meanwhile) fails with its code shown. */
    @Test
    public void aDownloadNotAnswered200FailsWithItsCode() {
        Intent start = acceptedUpgrade(4, "1.3");
        // Publishing version 5 before the service starts means the 1.3 file the intent asks for is
        // no longer what the server offers.
        server().other.publishVersion(5, "1.4");
        Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
        // The failure toast carries the HTTP status; here 404.
        assertTrue(Backend.waitFor(() -> ShadowToast.showedToast("下载失败（404）")));
    }

    /** Settings' version check with the given version published, its offer accepted: the download service's start. */
    private Intent acceptedUpgrade(int versionCode, String versionName) {
        // The version is published before the settings screen is built, so its check sees it.
        server().other.publishVersion(versionCode, versionName);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        Backend.settle(server());
        settings.findViewById(R.id.layout_check_version).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offer's title is read from AppCompat's alertTitle view and carries the version name.
        assertEquals("发现新版本（" + versionName + "）", ((TextView) offer.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button accepts the offer; pumping lets the service start be recorded.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.pump();
        // The next started service must be the download service; its intent is returned for the
        // caller to run.
        Intent start = shadowOf(settings).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
        return start;
    }

    /** The guide's pages turn; only the last shows the enter button, which opens the main screen. */
    @Test
    public void guideTurnsToTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                GuideActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The guide puts its ViewPager as the first child of the content view.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // Three pages, so index 2 is the last.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        Backend.pump();
        View last = pager.getChildAt(2);
        View enter = last.findViewById(R.id.btn_enter);
        assertEquals(View.VISIBLE, enter.getVisibility());
        // The first page keeps its enter button gone.
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.btn_enter).getVisibility());
        enter.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tapped push of type 1 reopens the main screen, which opens the wallet. */
    @Test
    public void pushOpensTheScreenOfItsType() throws Exception {
        Backend.signIn("13800000001");
        // Registers the app's push handling before a click is delivered.
        PushManager.getInstance().initPush();
        // The message's extra type is "1" and after_open is go_app, so the click goes to the app's
        // handler.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverNotificationClick(new UMessage(
                new JSONObject("{\"body\":{\"title\":\"提现到账\",\"after_open\":\"go_app\"},\"extra\":{\"type\":\"1\"}}")));
        // The click starts its activity from the application, so the application's shadow is read
        // and not an activity's.
        Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        // Building the main screen with the push's intent makes it start the wallet at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
    }
}
