/*
 * The submit click trims the text and refuses an empty one with a toast. Otherwise it posts the
 * text as "content" to the feedback endpoint. Success thanks the user and closes the screen. An
 * error keeps the typed text in place, so the user can send it again.
 */
package com.elbezo.shareparking.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the user's opinion of the app to the service.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback_layout);
        setTitle("意见反馈");
        contentEdit = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so text made only of spaces or line breaks counts as empty and is never sent.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils2.showToast(this, "请输入您的意见");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        sendRequest(ApiEndpoints.feedbackAddUrl, params, "提交中...");
    }

    @Override
    public void onRequestError(String apiName, int code, String message, String error, Object... args) {
        super.onRequestError(apiName, code, message, error, args);
        // Only one request is sent from this screen, so no endpoint name is checked.
        ToastUtils2.showToast(this, formatText(message, error, "提交失败"));
    }

    @Override
    public void onRequestSuccess(String apiName, String result, Object... args) {
        // The base class handles the reply first. The screen then finishes, and the typed text
        // goes with it.
        super.onRequestSuccess(apiName, result, args);
        ToastUtils2.showToast(this, "感谢您的反馈");
        finish();
    }
}
