// Stand-in for the one-click mobile sign-in SDK's result listener as the app names it (g.b.a.a.d.b_2); the SDK is not served. Not the vendor's code.
package g.b.a.a.d;

import org.json.JSONObject;

public interface b_2 {
    void a(int requestCode, JSONObject result);
}
