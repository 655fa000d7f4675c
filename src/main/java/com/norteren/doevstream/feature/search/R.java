package com.norteren.doevstream.feature.search;

public final class R {
    private R() {}

    public static final class string {
        public static int search_empty_hint = 2131886943;
        public static int search_filter_all = 2131886944;
        public static int search_filter_channels = 2131886945;
        public static int search_filter_movies = 2131886946;
        public static int search_filter_series = 2131886947;
        public static int search_no_results = 2131886949;
        public static int search_placeholder = 2131886950;
        public static int search_popular = 2131886951;
        public static int search_recent = 2131886952;

        private string() {}
    }
}
