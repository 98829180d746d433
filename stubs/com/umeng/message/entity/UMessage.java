// Stand-in for the Umeng push SDK's message; not the vendor's code.
// A push message read from its JSON body: {"display_type", "body": {"title", "text", "custom", "after_open",
// "builder_id"}, "extra": {...}}.
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String display_type;
    public String title;
    public String text;
    public String custom;
    public String after_open;
    public int builder_id;
    public Map<String, String> extra;
    private final JSONObject raw;

    /**
     * Reads every key with opt calls, so a missing key gives a default and nothing is thrown,
     * whereas the Umeng SDK's constructor declares JSONException.
     */
    public UMessage(JSONObject json) {
        raw = json;
        display_type = json.optString("display_type", "notification");
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        title = body.optString("title");
        text = body.optString("text");
        custom = body.optString("custom");
        after_open = body.optString("after_open", NOTIFICATION_GO_APP);
        builder_id = body.optInt("builder_id");
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            extra = new HashMap<>();
            for (Iterator<String> keys = ex.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, ex.optString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
