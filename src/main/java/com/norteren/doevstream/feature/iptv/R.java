package com.norteren.doevstream.feature.iptv;

public final class R {
  private R() {}

  public static final class string {
    public static int iptv_add = 2131886478;

    public static int iptv_cancel = 2131886479;

    public static int iptv_channels_count = 2131886480;

    public static int iptv_close = 2131886481;

    public static int iptv_countries = 2131886482;

    public static int iptv_device_only = 2131886483;

    public static int iptv_empty = 2131886484;

    public static int iptv_error_empty = 2131886485;

    public static int iptv_error_epg = 2131886486;

    public static int iptv_error_login = 2131886487;

    public static int iptv_error_network = 2131886488;

    public static int iptv_error_server = 2131886489;

    public static int iptv_field_epg = 2131886490;

    public static int iptv_field_name = 2131886491;

    public static int iptv_field_password = 2131886492;

    public static int iptv_field_server = 2131886493;

    public static int iptv_field_ua = 2131886494;

    public static int iptv_field_url = 2131886495;

    public static int iptv_field_username = 2131886496;

    public static int iptv_groups = 2131886497;

    public static int iptv_guide_add = 2131886498;

    public static int iptv_guide_url = 2131886499;

    public static int iptv_guides = 2131886500;

    public static int iptv_guides_desc = 2131886501;

    public static int iptv_guides_none = 2131886502;

    public static int iptv_handoff_added = 2131886503;

    public static int iptv_handoff_adding = 2131886504;

    public static int iptv_handoff_confirm = 2131886505;

    public static int iptv_handoff_confirm_btn = 2131886506;

    public static int iptv_handoff_e2e = 2131886507;

    public static int iptv_handoff_error_expired = 2131886508;

    public static int iptv_handoff_error_network = 2131886509;

    public static int iptv_handoff_error_no_answer = 2131886510;

    public static int iptv_handoff_error_signin = 2131886511;

    public static int iptv_handoff_error_unreadable = 2131886512;

    public static int iptv_handoff_expires = 2131886513;

    public static int iptv_handoff_looking = 2131886514;

    public static int iptv_handoff_no_tvs = 2131886515;

    public static int iptv_handoff_phone_hint = 2131886516;

    public static int iptv_handoff_pick_tv = 2131886517;

    public static int iptv_handoff_receive = 2131886518;

    public static int iptv_handoff_reload = 2131886519;

    public static int iptv_handoff_retry = 2131886520;

    public static int iptv_handoff_send = 2131886521;

    public static int iptv_handoff_sending = 2131886522;

    public static int iptv_handoff_sent = 2131886523;

    public static int iptv_handoff_starting = 2131886524;

    public static int iptv_handoff_waiting = 2131886525;

    public static int iptv_handoff_waiting_hint = 2131886526;

    public static int iptv_no_epg = 2131886527;

    public static int iptv_notice = 2131886528;

    public static int iptv_notice_ok = 2131886529;

    public static int iptv_other = 2131886530;

    public static int iptv_refresh = 2131886531;

    public static int iptv_refreshing = 2131886532;

    public static int iptv_remove = 2131886533;

    public static int iptv_remove_confirm = 2131886534;

    public static int iptv_remove_confirm_synced = 2131886535;

    public static int iptv_rename = 2131886536;

    public static int iptv_save = 2131886537;

    public static int iptv_save_changes = 2131886538;

    public static int iptv_settings_desc = 2131886539;

    public static int iptv_settings_title = 2131886540;

    public static int iptv_show_password = 2131886541;

    public static int iptv_sync_busy = 2131886542;

    public static int iptv_sync_change = 2131886543;

    public static int iptv_sync_changed_elsewhere = 2131886544;

    public static int iptv_sync_confirm = 2131886545;

    public static int iptv_sync_delete = 2131886546;

    public static int iptv_sync_delete_button = 2131886547;

    public static int iptv_sync_delete_confirm = 2131886548;

    public static int iptv_sync_desc = 2131886549;

    public static int iptv_sync_enable = 2131886550;

    public static int iptv_sync_error = 2131886551;

    public static int iptv_sync_key_label = 2131886552;

    public static int iptv_sync_last = 2131886553;

    public static int iptv_sync_locked = 2131886554;

    public static int iptv_sync_mismatch = 2131886555;

    public static int iptv_sync_new_passphrase = 2131886556;

    public static int iptv_sync_now = 2131886557;

    public static int iptv_sync_on = 2131886558;

    public static int iptv_sync_passphrase = 2131886559;

    public static int iptv_sync_send_key = 2131886560;

    public static int iptv_sync_strength_fair = 2131886561;

    public static int iptv_sync_strength_strong = 2131886562;

    public static int iptv_sync_strength_weak = 2131886563;

    public static int iptv_sync_title = 2131886564;

    public static int iptv_sync_too_large = 2131886565;

    public static int iptv_sync_too_short = 2131886566;

    public static int iptv_sync_turn_off = 2131886567;

    public static int iptv_sync_unlock = 2131886568;

    public static int iptv_sync_unlock_phone = 2131886569;

    public static int iptv_sync_unlocked_tv = 2131886570;

    public static int iptv_sync_waiting_hint_key = 2131886571;

    public static int iptv_sync_warning = 2131886572;

    public static int iptv_sync_wrong = 2131886573;

    public static int iptv_tab = 2131886574;

    public static int iptv_type_m3u = 2131886575;

    public static int iptv_type_xtream = 2131886576;

    public static int iptv_updated = 2131886577;

    public static int tour_iptv_body_touch = 2131887078;

    public static int tour_iptv_body_tv = 2131887079;

    public static int tour_iptv_title = 2131887080;

    public static int tour_live_iptv_body = 2131887081;

    public static int tour_live_iptv_title = 2131887082;

    private string() {}
  }
}
