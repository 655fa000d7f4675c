package com.norteren.doevstream.feature.livetv;

/** UI-Strings der Live-TV-Seite (eigenes Modul → eigene R-Klasse). */
public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int live_tab_free = 2131886634;
        public static int live_guide = 2131886616;
        public static int live_sources = 2131886629;
        public static int live_now = 2131886622;
        public static int live_next = 2131886620;
        public static int live_no_schedule = 2131886621;
        public static int live_favorite_state = 2131886609;
        public static int live_more_channels = 2131886619;
        public static int live_empty_source = 2131886606;
        public static int live_premium_hint = 2131886626;
        public static int live_src_recents = 2131886632;
        public static int live_src_favorites = 2131886630;
        public static int live_src_free = 2131886631;
        public static int live_empty_recents = 2131886605;
        public static int live_empty_favorites = 2131886604;
        public static int live_favorite_add = 2131886607;
        public static int live_favorite_remove = 2131886608;
        public static int live_fullscreen = 2131886610;
        public static int live_tuning = 2131886636;
        public static int live_loading = 2131886618;
        public static int live_stream_failed = 2131886633;
        public static int live_now_title = 2131886623;
        public static int live_today = 2131886635;
        public static int live_live = 2131886617;
        public static int live_youtube_failed = 2131886637;
        public static int live_open_in_youtube = 2131886624;
        public static int live_app_not_installed = 2131886602;
        public static int live_app_open_failed = 2131886603;
        public static int live_opens_in = 2131886625;
        public static int live_provided_by = 2131886628;
        public static int live_group_news = 2131886614;
        public static int live_group_nature = 2131886613;
        public static int live_group_music = 2131886612;
        public static int live_group_space = 2131886615;
        public static int live_group_citycams = 2131886611;
    }

    public static final class layout {
        private layout() {}

        public static int live_player_texture = 2131558458;
    }
}
