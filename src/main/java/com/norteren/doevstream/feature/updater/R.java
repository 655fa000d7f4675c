package com.norteren.doevstream.feature.updater;

public final class R {

    public static final class string {
        public static int update_button = 2131887444;
        public static int update_cancel = 2131887445;
        public static int update_check = 2131887446;
        public static int update_check_failed = 2131887447;
        public static int update_close = 2131887448;
        public static int update_downloading = 2131887449;
        public static int update_error_generic = 2131887450;
        public static int update_error_interrupted = 2131887451;
        public static int update_error_network = 2131887452;
        public static int update_error_space = 2131887453;
        public static int update_error_verify = 2131887454;
        public static int update_later = 2131887455;
        public static int update_permission_body = 2131887456;
        public static int update_permission_body_tv = 2131887457;
        public static int update_permission_open = 2131887458;
        public static int update_permission_title = 2131887459;
        public static int update_required_note = 2131887460;
        public static int update_retry = 2131887461;
        public static int update_title = 2131887462;
        public static int update_up_to_date = 2131887463;
        public static int update_version = 2131887464;
        public static int update_whats_new = 2131887465;

        private string() {
        }
    }

    private R() {
    }
}
