package com.elmelix.ftrs.google.resources;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int permission_theme = 2131689473;
    }

    public static final class string {
        private string() {
        }

        public static final int default_web_client_id = 2131492953;
        public static final int facebook_app_id = 2131492973;
        public static final int firebase_database_url = 2131492978;
        public static final int gcm_defaultSenderId = 2131492979;
        public static final int google_api_key = 2131492981;
        public static final int google_app_id = 2131492982;
        public static final int google_crash_reporting_api_key = 2131492983;
        public static final int google_license_key = 2131492984;
        public static final int google_storage_bucket = 2131492986;
        public static final int pangSdkTheme = 2131492992;
        public static final int dranoto_api_key = 2131492993;
        public static final int project_id = 2131492995;
    }

    public static final class layout {
        private layout() {
        }

        public static final int permission_notice = 2131361858;
    }

    public static final class id {
        private id() {
        }

        public static final int exit = 2131230822;
        public static final int imageView = 2131230839;
        public static final int settings = 2131230902;
        public static final int textView = 2131230929;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notice = 2131165340;
        public static final int dranoto_sdk_push_icon = 2131165355;
        public static final int dranoto_sdk_push_icon_large = 2131165356;
        public static final int push = 2131165357;
        public static final int push_l = 2131165358;
    }
}
