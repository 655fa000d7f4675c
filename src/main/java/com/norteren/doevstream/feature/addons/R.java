package com.norteren.doevstream.feature.addons;

public final class R {
    private R() {}

    public static final class string {
        public static int addons_manifest_url_placeholder = 2131888032;
        public static int addons_remove_title = 2131888033;
        public static int install_addon_retry = 2131888034;

        private string() {}
    }
}
