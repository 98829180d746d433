// Stand-in for the Umeng analytics SDK; not the vendor's code. There is no analytics server: events and signing off record nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId, Map<String, String> extras) {
    }

    public static void onProfileSignOff() {
    }
}
