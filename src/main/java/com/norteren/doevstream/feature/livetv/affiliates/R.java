package com.norteren.doevstream.feature.livetv.affiliates;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int live_aff_title = 2131886601;
        public static int live_aff_disclosure = 2131886597;
        public static int live_aff_paid = 2131886599;
        public static int live_aff_open = 2131886598;
        public static int live_aff_scan = 2131886600;
    }
}
