package com.umeng.message.push;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int u_push_notification_icon = 2131232466;
        public static final int notification_bar_image = 2131231927;

        public static final int u_push_notification_title = 2131232467;
        public static final int u_push_notification_content = 2131232465;
        public static final int u_push_notification_top = 2131232468;

        public static final int u_push_notification_banner_image = 2131232464;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131623983;
    }

    public static final class layout {
        private layout() {
        }

        public static final int upush_bar_image_notification = 2131362271;
        public static final int upush_notification_banner = 2131362272;
    }
}
