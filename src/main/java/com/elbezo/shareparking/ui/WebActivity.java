/*
 * Hosts a web page in a WebView that has JavaScript turned on, and lets pages on the same host as
 * the loaded address call back into the app to log in, share, open a WeChat mini program or close.
 * readIntentAndLoad turns the intent extras into fields, sets up the view and goes through
 * loadUrl, which fixes currentUrl, pageUrl and the share menu's visibility. The WebView client
 * updates pageUrl as the user follows links, and the bridge checks it against currentUrl before
 * acting. After a login, onResume or onActivityResult reloads the page with the new token or
 * closes it.
 */
package com.elbezo.shareparking.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.api.UrlHelper;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.ActivityXimenhuiInfo;
import com.elbezo.shareparking.ui.login.LoginActivity;
import com.elbezo.shareparking.ui.setting.LogoutVerifyActivity;
import com.elbezo.shareparking.ui.setting.ShareActivity;
import com.elbezo.shareparking.utils.AppInfo;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.KeyboardResizeHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity {

    /**
     * Request code for the login screen; onActivityResult matches on it to spot the login result.
     */
    private static final int loginRequestCode = 11;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.webview)
    WebView webView;
    /**
     * The address as given in the intent, with no parameters added; the share and exit checks read
     * this one, not currentUrl.
     */
    private String url;
    private String title,shareTitle,shareSummary,shareLink,shareLogo;
    private boolean shareEnabled;
    /**
     * The address the app last loaded itself, after resolving and adding token parameters; link
     * taps in the page do not change it.
     */
    private String currentUrl;
    /** The page now in the view: the one loaded, or one a link led to. */
    private volatile String pageUrl;
    /**
     * The login token last written into a promotion address; onResume compares it with the stored
     * token to decide whether to reload.
     */
    private String token;
    /**
     * Logo bitmap from the last image load, whether the menu or the bridge started it; the menu
     * reuses it so the logo is not fetched twice.
     */
    private Bitmap shareBitmap = null;

    public static Intent createIntent(Context context, String url,String title){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        return intent;
    }

    /**
     * isShare shows the share menu on any address and makes the menu share these extras rather
     * than ask the page.
     */
    public static Intent createShareIntent(Context context, String url, String title, String shareTitle,
                                           String shareSummary,String shareLink, String shareLogo, boolean isShare){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("isShare",isShare);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        intent.putExtra("shareTitle",shareTitle);
        intent.putExtra("shareSummary",shareSummary);
        intent.putExtra("shareLink",shareLink);
        intent.putExtra("shareLogo",shareLogo);
        return intent;
    }

    private void loadImageAndShare(final String shareTitle, final String shareSummary, final String shareLogo,
                                   final String shareLink, final boolean showDialog){
        // Every outcome (loaded, failed or cancelled) still opens the share screen; only a loaded
        // image brings a bitmap, so failures share with null.
        ImageLoader.getInstance().loadImage(shareLogo,new ImageSize(100,100),new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                if(showDialog){
                    if(progressDialog != null && !progressDialog.isShowing()) progressDialog.dismiss();
                    progressDialog = DialogHelper.showProgressDialog(WebActivity.this,"获取分享数据中");
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                shareBitmap = null;
                if(showDialog && progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();
                startShare(shareTitle, shareSummary, shareLink,shareBitmap);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                shareBitmap = bitmap;
                if(showDialog && progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();
                startShare(shareTitle, shareSummary, shareLink,shareBitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                shareBitmap = null;
                if(showDialog && progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();
                startShare(shareTitle, shareSummary, shareLink,shareBitmap);
            }
        });
    }

    /**
     * Reuses a cached token until half its validity has passed, then fetches a new one. For
     * example, validFrom 1000 and validTo 3000 give a midpoint of 2000, so any current time of
     * 2000 or more triggers a request. The reply comes back through onRequestSuccess.
     */
    private void fetchToken(){
        ActivityXimenhuiInfo info = JsonUtils.fromJson(PreferenceUtils.getString2(this,"xiniuhuiToken"), ActivityXimenhuiInfo.class);
        if(info == null || TextUtils.isEmpty(info.getToken()) || info.getValidFrom()+(info.getValidTo()-info.getValidFrom())/2 <= MyApplication.getInstance().getCurrentTime()){
            Map<String,String> params = new HashMap<>();
            params.put("token", LoginUtils.getToken(this));
            sendRequest(ApiEndpoints.xiniuhuiMemberTokenPath, params,"获取数据中");
        } else {
            loadUrl(NumberUtils.setParam(currentUrl,"csrf_token",info.getToken()));
        }
    }

    private void startShare(String title, String summary, String link, Bitmap bitmap){
        startActivity(ShareActivity.createIntent(this,title,summary,link,bitmap));
    }

    /** Whether the page is on the host of the address the app loaded; only such a page may use the bridge. */
    private boolean isOnLoadedHost() {
        // A null host on the loaded address makes every bridge call but androidClose return early.
        // Two pages on one host with different paths still pass.
        String host = Uri.parse(currentUrl).getHost();
        return host != null && host.equals(Uri.parse(pageUrl).getHost());
    }

    /**
     * Exposed to page scripts as window.android. androidClose is the only method that skips the
     * host check.
     */
    class JsBridge {
        @JavascriptInterface
        public void androidClose() {
            finish();
        }

        //登录页面jsbridge!
        @JavascriptInterface
        public void login() {
            if (!isOnLoadedHost()) return;
            // The login result arrives in onActivityResult; onResume then reloads a promotion page
            // with the new token.
            startActivityForResult(LoginActivity.createIntent(WebActivity.this), loginRequestCode);
        }

        @JavascriptInterface
        public void share(final String title, final String summary, final String logo, final String link){
            LogUtils.log("share==>"+title+"\n"+summary+"\n"+logo+"\n"+link);
            if (!isOnLoadedHost()) return;
            // Bridge calls come on a background thread; the progress dialog needs the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadImageAndShare(title, summary, logo,link,true);
                }
            });
        }

        @JavascriptInterface
        public void toMiniProgram(String user_name, String page_ok, String version_type){
            // Page scripts pass all three values as strings; launchMiniProgram maps the version
            // string to a type.
            if (!isOnLoadedHost()) return;
            launchMiniProgram(user_name,page_ok,version_type);
        }

        @JavascriptInterface
        public void TTTNB(){
            if (!isOnLoadedHost()) return;
            startActivity(LogoutVerifyActivity.createIntent(WebActivity.this));
        }
    }

    private String buildUserAgent(){
        // Replaces the WebView's default agent with a line of the form "Android
        // <release>/<brand>/<model>/…/… <versionName>", which pages can read to detect the app.
        return new StringBuffer()
                .append("Android")
                .append(" ")
                .append(Build.VERSION.RELEASE)
                .append("/")
                .append(Build.BRAND)
                .append("/")
                .append(Build.MODEL)
                .append("/")
                .append("elbezo")
                .append("/")
                .append("shareparking")
                .append(" ")
                .append(AppInfo.getVersionName())
                .toString();
    }

    /**
     * Runs once from onCreate. The view must be configured before the first load, because the
     * client and the bridge have to be attached before that load starts.
     */
    private void readIntentAndLoad(){
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareSummary = getIntent().getStringExtra("shareSummary");
        shareLink = getIntent().getStringExtra("shareLink");
        shareLogo = getIntent().getStringExtra("shareLogo");
        shareEnabled = getIntent().getBooleanExtra("isShare",false);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        setTitle(title);
        configureWebView();
        loadUrl(url);
    }

    private void configureWebView(){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUserAgentString(buildUserAgent());
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // Pages reach JsBridge under the name "android", as in android.share(...).
        webView.addJavascriptInterface(new JsBridge(),"android");

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        // Pages are never served from cache, so each reload fetches the page again with its
        // current parameters.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus();
        // Mixed-content mode only exists from API 21 on, so older devices keep the default.
        if (android.os.Build.VERSION.SDK_INT >= 21) webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setGeolocationEnabled(true);
    }

    /**
     * A promotion page is any address that holds both "promotionId" and "h5app" anywhere in the
     * text, not only in the query.
     */
    private boolean isPromotionUrl(String url){
        return !TextUtils.isEmpty(url)
                && url.contains("promotionId")
                && url.contains("h5app");
    }

    /**
     * True only on a promotion page whose exit parameter is exactly "1".
     */
    private boolean shouldExit(String url){
        String param = NumberUtils.getParam(url,"exit");
        return isPromotionUrl(url) && "1".equals(param);
    }

    /**
     * The isShare extra wins outright. Otherwise a promotion page shows the menu for any share
     * value but "0", so "…h5app?promotionId=5&share=0" hides it.
     */
    private boolean shouldShowShare(String url){
        String param = NumberUtils.getParam(url,"share");
        return shareEnabled || (isPromotionUrl(url) && !"0".equals(param));
    }

    private void loadUrl(String url){
        // Each load that the app makes itself passes through here, so currentUrl always holds the
        // resolved address with any added token.
        currentUrl = url;
        currentUrl = UrlHelper.resolve(currentUrl);
        if(isPromotionUrl(currentUrl)){
            token = LoginUtils.getToken(this);
            // The token goes in only if the address does not already carry a token parameter. For
            // example, "…h5app?promotionId=5" with stored token "abc" gets token=abc, while an
            // address that already has token=x keeps it.
            if(!TextUtils.isEmpty(token) && TextUtils.isEmpty(NumberUtils.getParam(currentUrl,"token"))){
                currentUrl = NumberUtils.setParam(currentUrl,"token", token);
            }
        }
        // Set before the load so the bridge accepts calls at once; onPageStarted later replaces it
        // with the address that is really shown.
        pageUrl = currentUrl;
        webView.loadUrl(currentUrl);
        LogUtils.log("load url ==>"+currentUrl);

        // Assumes the toolbar menu from getMenuResId has already been inflated by the time the
        // first load runs.
        getToolbar().getMenu().findItem(R.id.action_share).setVisible(shouldShowShare(currentUrl));
    }

    private void launchMiniProgram(String user_name, String page_ok, String version_type){
        final String wxAppId = "YOUR_WECHAT_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(this, wxAppId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = user_name; // 填小程序原始id
        req.path = page_ok; // 小程序页面路径，可带参数
        // Only "0", "1" and "2" set a type; any other string leaves the request's default type.
        if("0".equals(version_type)){
            req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        } else if ("1".equals(version_type)){
            req.miniprogramType = 1;
        } else if ("2".equals(version_type)){
            req.miniprogramType = 2;
        }
        api.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, a promotion page marked exit=1 closes instead of reloading.
        if(loginRequestCode == requestCode && Activity.RESULT_OK == resultCode && shouldExit(url)){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and only leaves the screen once there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        KeyboardResizeHelper.assistActivity(WebActivity.this);
        readIntentAndLoad();
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup)webView.getParent()).removeView(webView);
        webView.clearCache(true);
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_share;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.action_share){
            // A page shown with sharing on is shared with the data the app was given.
            if(!shareEnabled && shouldShowShare(url)){
                webView.loadUrl("javascript:shareTxtFn()");
            } else if(!TextUtils.isEmpty(shareLogo) && shareBitmap == null){
                loadImageAndShare(shareTitle,shareSummary,shareLogo,shareLink,true);
            } else {
                startShare(shareTitle,shareSummary,shareLink,shareBitmap);
            }
        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String newToken = LoginUtils.getToken(this);

        // This runs on every resume, the first one included. It reloads only when a stored token
        // exists and differs from the one last written into the address, as after a login. Because
        // the reload goes straight to the WebView, the share menu is not recalculated.
        if(isPromotionUrl(url) && !TextUtils.isEmpty(newToken) && !newToken.equals(token)){
            LogUtils.log("loadUrl==>"+currentUrl);
            currentUrl = NumberUtils.setParam(currentUrl,"token",newToken);
            LogUtils.log("on resume load url==>"+currentUrl);
            webView.loadUrl(currentUrl);
            token = newToken;
        }
    }

    @Override
    public void onRequestError(String url, int errorNo, String title, String content, Object... relateObject) {
        super.onRequestError(url, errorNo, title, content, relateObject);
        // Errors from other endpoints get only the base class handling; formatText falls back to
        // the given message.
        if(ApiEndpoints.shareInfosUrl.equals(url)){
            ToastUtils2.showToast(this,formatText(title,content,"获取分享数据失败"));
        } else if(ApiEndpoints.xiniuhuiMemberTokenPath.equals(url)){
            ToastUtils2.showToast(this,formatText(title,content,"获取数据失败"));
        }
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... relateObject) {
        super.onRequestSuccess(url, result, relateObject);
        // A valid reply is cached raw as JSON for fetchToken to read next time, and the page
        // reloads with csrf_token set. A reply with no token shows an error and leaves the page as
        // it is.
        if(ApiEndpoints.xiniuhuiMemberTokenPath.equals(url)){
            ActivityXimenhuiInfo xinlHuiToken = JsonUtils.fromJson(result, ActivityXimenhuiInfo.class);
            if(xinlHuiToken != null && !TextUtils.isEmpty(xinlHuiToken.getToken())){
                PreferenceUtils.putString(this,"xiniuhuiToken",result);
                loadUrl(NumberUtils.setParam(currentUrl,"csrf_token",xinlHuiToken.getToken()));
            } else {
                ToastUtils2.showToast(this,"获取数据失败");
            }
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.log("shouldOverrideUrlLoading url==>"+url);
            // The bridge ready signal is swallowed so the WebView does not try to load it as a
            // page.
            if(TextUtils.equals("jsbridge://NotificationReady", url)){
                return true;
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Records every page as it starts, including pages reached by links and redirects, so
            // isOnLoadedHost checks the page in view rather than the one first loaded.
            pageUrl = url;
            progressBar.setVisibility(View.VISIBLE);
            LogUtils.log("onPageStarted url==>"+url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error stops the load; there is no prompt and no way to go on.
            handler.cancel();
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.log("newProgress==>"+newProgress);
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location to any origin without asking the user, and passes false so the
            // choice is not kept.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onReceivedTitle(WebView view, String titleText) {
            super.onReceivedTitle(view, titleText);
            // The page title is used only when the intent gave none; a given title is never
            // overwritten.
            if(TextUtils.isEmpty(title) && !TextUtils.isEmpty(titleText))setTitle(titleText);
        }
    }
}
