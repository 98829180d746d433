// Stand-in for the one-click mobile sign-in SDK's auth helper as the app names it (g.b.a.a.d.a_2: n = getInstance,
// A = debug flag, z = set the auth page config, q = pre-fetch the number, t = get the sign-in token, w = close the
// auth page); the SDK is not served. Not the vendor's code.
// There is no carrier gateway here: every request answers, on the main thread, with a refusal and no token.
package g.b.a.a.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    public static final String CODE_UNAVAILABLE = "200010";

    private static a_2 instance;
    private static boolean debug;
    private g.b.a.a.b_2 config;

    private a_2() {
    }

    public static synchronized a_2 n(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public static void A(boolean enabled) {
        debug = enabled;
    }

    public void z(g.b.a.a.b_2 config) {
        this.config = config;
    }

    public void q(String appId, String appKey, long timeoutMs, b_2 listener, int requestCode) {
        refuse(listener, requestCode);
    }

    public void t(String appId, String appKey, b_2 listener, int requestCode) {
        refuse(listener, requestCode);
    }

    public void w() {
    }

    private void refuse(final b_2 listener, final int requestCode) {
        final JSONObject result = new JSONObject();
        try {
            result.put("resultCode", CODE_UNAVAILABLE);
            result.put("resultDesc", "本机暂不支持一键登录，请使用其他方式登录");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(requestCode, result);
            }
        });
    }
}
