package com.elmelix.libs.google;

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

        public static final int app_name = 2131492908;
    }

    public static final class layout {
        private layout() {
        }

        public static final int permission_notice = 2131361858;
        public static final int activity_fm = 2131361820;
    }

    public static final class id {
        private id() {
        }

        public static final int exit = 2131230822;
        public static final int settings = 2131230902;
        public static final int imageView = 2131230839;
        public static final int textView = 2131230929;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notice = 2131165340;
        public static final int push = 2131165357;
    }
}
