package com.norteren.doevstream.feature.settings;

public final class R {
  private R() {
  }

  public static final class string {
    public static int legal_close = 2131886588;

    public static int legal_contents = 2131886589;

    public static int legal_last_updated = 2131886590;

    public static int legal_privacy = 2131886591;

    public static int legal_read_english = 2131886592;

    public static int legal_signup_agree = 2131886593;

    public static int legal_signup_privacy = 2131886594;

    public static int legal_signup_terms = 2131886595;

    public static int legal_terms = 2131886596;

    public static int settings_account = 2131886960;

    public static int settings_app_language = 2131886961;

    public static int settings_audio_preferred = 2131886962;

    public static int settings_audio_secondary = 2131886963;

    public static int settings_autoplay_countdown = 2131886964;

    public static int settings_autoplay_next = 2131886965;

    public static int settings_autoplay_previews = 2131886966;

    public static int settings_clear_cache = 2131886969;

    public static int settings_clear_history = 2131886970;

    public static int settings_clear_history_confirm_action = 2131886971;

    public static int settings_clear_history_confirm_body = 2131886972;

    public static int settings_clear_history_confirm_title = 2131886973;

    public static int settings_data_powered_by = 2131886974;

    public static int settings_default_language = 2131886975;

    public static int settings_default_player = 2131886976;

    public static int settings_delete_account = 2131886977;

    public static int settings_delete_account_confirm = 2131886978;

    public static int settings_delete_account_warning = 2131886979;

    public static int settings_device_active_date = 2131886980;

    public static int settings_device_active_days = 2131886981;

    public static int settings_device_active_hours = 2131886982;

    public static int settings_device_active_minutes = 2131886983;

    public static int settings_device_just_now = 2131886984;

    public static int settings_exoplayer_version = 2131886985;

    public static int settings_free_storage = 2131886986;

    public static int settings_history_cleared = 2131886987;

    public static int settings_match_frame_rate = 2131886988;

    public static int settings_next_popup = 2131886989;

    public static int settings_off = 2131886990;

    public static int settings_prefer_language_streams = 2131886991;

    public static int settings_preferred_quality = 2131886992;

    public static int settings_remove_all_history = 2131886993;

    public static int settings_section_about = 2131886994;

    public static int settings_section_advanced = 2131886995;

    public static int settings_section_audio = 2131886996;

    public static int settings_section_devices = 2131886997;

    public static int settings_section_interface = 2131886998;

    public static int settings_section_playback = 2131886999;

    public static int settings_section_storage = 2131887000;

    public static int settings_section_subtitles = 2131887001;

    public static int settings_section_trakt_account = 2131887002;

    public static int settings_seek_step = 2131887003;

    public static int settings_show_adult_content = 2131887004;

    public static int settings_sign_out = 2131887007;

    public static int settings_signed_in_as = 2131887008;

    public static int settings_subtitle_bg_color = 2131887009;

    public static int settings_subtitle_bold = 2131887010;

    public static int settings_subtitle_offset = 2131887011;

    public static int settings_subtitle_outline_color = 2131887012;

    public static int settings_subtitle_secondary = 2131887013;

    public static int settings_subtitle_size = 2131887014;

    public static int settings_subtitle_text_color = 2131887015;

    public static int settings_switch_profile = 2131887016;

    public static int settings_trakt_activate_instruction = 2131887017;

    public static int settings_trakt_connect = 2131887018;

    public static int settings_trakt_connected = 2131887019;

    public static int settings_trakt_connected_as = 2131887020;

    public static int settings_trakt_connecting = 2131887021;

    public static int settings_trakt_disconnect = 2131887022;

    public static int settings_trakt_label = 2131887023;

    public static int settings_trakt_not_connected = 2131887024;

    public static int settings_trakt_sync_history = 2131887025;

    public static int settings_trakt_sync_running = 2131887026;

    public static int settings_trakt_sync_success = 2131887027;

    public static int settings_trakt_sync_up_to_date = 2131887028;

    public static int settings_trakt_waiting = 2131887029;

    public static int settings_tunneled_playback = 2131887030;

    public static int settings_version = 2131887031;

    public static int settings_video_decoder = 2131887032;

    private string() {
    }
  }
}
