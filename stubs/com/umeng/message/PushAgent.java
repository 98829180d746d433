// Stand-in for the Umeng push SDK's agent; not the vendor's code.
// There is no push server: registering gives this device a token of its own (kept in preferences) and
// enabling always succeeds. Handlers set here are kept for messages delivered to the app.
package com.umeng.message;

import com.umeng.message.entity.UMessage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private boolean enabled;
    private boolean pushCheck;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
    }

    /**
     * Both callbacks run on the calling thread before register returns, onSuccess first and then
     * onRegistered, and onFailure is never called; the real SDK answers later, after reaching
     * Umeng's servers, and can fail.
     */
    public void register(IUmengRegisterCallback callback) {
        String token = getRegistrationId();
        callback.onSuccess(token);
        callback.onRegistered(token);
    }

    public void enable(IUmengRegisterCallback callback) {
        enabled = true;
        register(callback);
    }

    public void enable(IUmengCallback callback) {
        enabled = true;
        callback.onSuccess();
    }

    public String getRegistrationId() {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        return token;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.clickHandler = handler;
    }

    /** A notification of this app's tapped on the device: handed to the click handler set here. */
    public void deliverNotificationClick(UMessage msg) {
        clickHandler.handleMessage(context, msg);
    }

    public void setPushCheck(boolean pushCheck) {
        this.pushCheck = pushCheck;
    }
}
