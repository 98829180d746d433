/*
 * Shows a titled block of text in one TextView, taken either from text carried in the launching
 * Intent or from a server response. The two static factories fill different extras, and
 * setupContent applies whichever are present once the layout is set. A request started there
 * finishes in onRequestSuccess, which replaces the view's text with the response rendered as HTML.
 */
package com.elbezo.shareparking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;

public class TextActivity extends BaseActivity {

    private TextView textView;

    /**
     * Launches with only a request URL, so nothing is shown until the request succeeds.
     */
    public static Intent createIntent(Context context, String title, String requestUrl){
        Intent intent = new Intent(context, TextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("requestUrl",requestUrl);
        return intent;
    }

    /**
     * Carries the text itself; isFormat true makes setupContent render it as HTML, false shows it
     * verbatim.
     */
    public static Intent createFormatIntent(Context context, String title, String content, boolean isFormat){
        Intent intent = new Intent(context, TextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content",content);
        intent.putExtra("isFormat",isFormat);
        return intent;
    }

    /**
     * Each extra is used only when non-empty. If both content and requestUrl are present, the
     * content shows first and a successful response overwrites it.
     */
    private void setupContent(){
        textView = (TextView) findViewById(R.id.tv);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        boolean isFormat = getIntent().getBooleanExtra("isFormat",false);
        String requestUrl = getIntent().getStringExtra("requestUrl");
        if(!TextUtils.isEmpty(title)) setTitle(title);
        if(!TextUtils.isEmpty(content)) textView.setText(isFormat?Html.fromHtml(content):content);
        if(!TextUtils.isEmpty(requestUrl))sendRequest(requestUrl,null,"获取数据中");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textview_layout);
        setupContent();
    }

    @Override
    public void onRequestError(String url, int errorNo, String title, String content, Object... relateObject) {
        super.onRequestError(url, errorNo, title, content, relateObject);
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... relateObject) {
        super.onRequestSuccess(url, result, relateObject);
        // The response is always parsed as HTML, whatever isFormat was, and an empty body leaves
        // the current text in place.
        if(!TextUtils.isEmpty(result))textView.setText(Html.fromHtml(result));
    }
}
