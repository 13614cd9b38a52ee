package com.teldatia.app;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int launch_background = 2131230863;
        public static int notification_icon = 2131230871;
        public static int splash = 2131230879;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131623936;
    }
    public static final class raw {
        private raw() {}
        public static int notification = 2131689474;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131755043;
        public static int default_web_client_id = 2131755096;
        public static int facebook_app_id = 2131755107;
        public static int facebook_client_token = 2131755108;
        public static int fb_login_protocol_scheme = 2131755112;
        public static int gcm_defaultSenderId = 2131755129;
        public static int google_api_key = 2131755133;
        public static int google_app_id = 2131755134;
        public static int google_crash_reporting_api_key = 2131755135;
        public static int google_storage_bucket = 2131755136;
        public static int project_id = 2131755140;
    }
    public static final class style {
        private style() {}
        public static int LaunchTheme = 2131820712;
        public static int NormalTheme = 2131820713;
    }
    public static final class xml {
        private xml() {}
        public static int network_security_config = 2131951621;
    }
}
