/*
 * Follows the same flow as the TextView screen but renders into a WebView. Markup from the Intent,
 * or from a server response, is passed to loadHtml and loaded as an HTML string. setupContent
 * configures the WebView before anything is loaded, and onRequestSuccess sends the fetched body
 * down the same loadHtml path.
 */
package com.elbezo.shareparking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;

public class TextWebActivity extends BaseActivity {

    private WebView webView;

    public static Intent createIntent(Context context, String title, String requestUrl){
        Intent intent = new Intent(context, TextWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("requestUrl",requestUrl);
        return intent;
    }

    public static Intent createFormatIntent(Context context, String title, String content, boolean isFormat){
        Intent intent = new Intent(context, TextWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content",content);
        intent.putExtra("isFormat",isFormat);
        return intent;
    }

    /**
     * JavaScript and no-cache settings are applied before any load, so both the inline markup and
     * a later response get them.
     */
    private void setupContent(){
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        boolean isFormat = getIntent().getBooleanExtra("isFormat",false);
        String requestUrl = getIntent().getStringExtra("requestUrl");
        if(!TextUtils.isEmpty(title)) setTitle(title);
        // Content always goes through loadHtml as HTML here, whatever isFormat holds.
        if(!TextUtils.isEmpty(content)) loadHtml(content);
        // Unlike TextActivity, the request is sent without a loading message.
        if(!TextUtils.isEmpty(requestUrl))sendRequestWithoutTip(requestUrl,null);
    }

    /**
     * With a null base URL, relative links in the markup have no page origin to resolve against;
     * the markup is declared as UTF-8 HTML.
     */
    private void loadHtml(String content){
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8",null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        setupContent();
    }

    @Override
    public void onRequestError(String url, int errorNo, String title, String content, Object... relateObject) {
        super.onRequestError(url, errorNo, title, content, relateObject);
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... relateObject) {
        super.onRequestSuccess(url, result, relateObject);
        // An empty response keeps whatever was loaded before.
        if(!TextUtils.isEmpty(result))loadHtml(result);
    }
}
