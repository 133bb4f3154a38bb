package com.welrelor.container.internal;

public final class R {

    private R() { }

    public static final class drawable {
        @SuppressWarnings("unused")
        public static final int logotype = 0x7f050022;

        public static final int welrelor_app_icon = 0x7f050032;
        public static final int welrelor_notification_icon = 0x7f050034;

        private drawable() { }
    }

    public static final class string {
        public static final int metadata_brand_category = 0x7f0a001b;
        public static final int metadata_brand_uuid = 0x7f0a001d;

        public static final int welrelor_app_name = 0x7f0a0027;

        private string() { }
    }
}
