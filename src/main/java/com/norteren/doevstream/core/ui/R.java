package com.norteren.doevstream.core.ui;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int ic_pip_back10 = 2131230961;

    public static int ic_pip_forward10 = 2131230962;

    public static int ic_pip_next = 2131230963;

    public static int ic_pip_pause = 2131230964;

    public static int ic_pip_play = 2131230965;

    public static int ic_pip_prev = 2131230966;

    public static int profile_avatar_01 = 2131231177;

    public static int profile_avatar_02 = 2131231178;

    public static int profile_avatar_03 = 2131231179;

    public static int profile_avatar_04 = 2131231180;

    public static int profile_avatar_05 = 2131231181;

    public static int profile_avatar_06 = 2131231182;

    public static int profile_avatar_07 = 2131231183;

    public static int profile_avatar_08 = 2131231184;

    public static int profile_avatar_09 = 2131231185;

    public static int profile_avatar_10 = 2131231186;

    public static int profile_avatar_11 = 2131231187;

    public static int profile_avatar_12 = 2131231188;

    public static int profile_avatar_13 = 2131231189;

    public static int profile_avatar_14 = 2131231190;

    public static int profile_avatar_15 = 2131231191;

    public static int profile_avatar_16 = 2131231192;

    public static int profile_avatar_17 = 2131231193;

    public static int profile_avatar_18 = 2131231194;

    public static int profile_avatar_19 = 2131231195;

    public static int profile_avatar_20 = 2131231196;

    public static int profile_avatar_21 = 2131231197;

    public static int profile_avatar_22 = 2131231198;

    public static int profile_avatar_23 = 2131231199;

    public static int profile_avatar_24 = 2131231200;

    public static int profile_avatar_25 = 2131231201;

    public static int profile_avatar_26 = 2131231202;

    public static int profile_avatar_27 = 2131231203;

    public static int profile_avatar_28 = 2131231204;

    private drawable() {
    }
  }

  public static final class string {
    public static int addon_install_failed = 2131886113;

    public static int addon_installed_named = 2131886114;

    public static int addon_manifest_error = 2131886115;

    public static int addons_install = 2131886119;

    public static int addons_installed_count = 2131886123;

    public static int addons_installing = 2131886124;

    public static int addons_manifest_hint = 2131886126;

    public static int addons_none = 2131886129;

    public static int addons_title = 2131886133;

    public static int auth_err_confirm_first = 2131886144;

    public static int auth_err_credentials = 2131886145;

    public static int auth_err_exists = 2131886146;

    public static int auth_err_generic = 2131886147;

    public static int auth_err_mismatch = 2131886148;

    public static int auth_err_required = 2131886149;

    public static int auth_err_short = 2131886150;

    public static int auth_err_weak = 2131886151;

    public static int auth_or = 2131886153;

    public static int avatar_credits = 2131886156;

    public static int billboard_featured_desc = 2131886157;

    public static int browse_popular = 2131886169;

    public static int card_content_desc = 2131886177;

    public static int card_open_action = 2131886178;

    public static int card_poster_desc = 2131886179;

    public static int card_resume = 2131886180;

    public static int card_tap_to_open = 2131886181;

    public static int cast_age = 2131886182;

    public static int cast_age_at_death = 2131886183;

    public static int cast_aka = 2131886184;

    public static int cast_born = 2131886185;

    public static int cast_from = 2131886186;

    public static int cast_height = 2131886187;

    public static int cast_load_error = 2131886188;

    public static int cast_movies = 2131886189;

    public static int cast_tv_shows = 2131886190;

    public static int cat_featured = 2131886191;

    public static int cat_live_tv = 2131886192;

    public static int cat_movies = 2131886193;

    public static int cat_new = 2131886194;

    public static int cat_tv_shows = 2131886195;

    public static int categories_catalog = 2131886196;

    public static int categories_empty = 2131886197;

    public static int categories_type = 2131886198;

    public static int code_back_to_sign_in = 2131886205;

    public static int code_confirm_new_password = 2131886206;

    public static int code_err_email = 2131886207;

    public static int code_err_format = 2131886208;

    public static int code_err_invalid = 2131886209;

    public static int code_err_network = 2131886210;

    public static int code_err_password_mismatch = 2131886211;

    public static int code_err_password_same = 2131886212;

    public static int code_err_password_short = 2131886213;

    public static int code_err_rate_limited = 2131886214;

    public static int code_err_unknown = 2131886215;

    public static int code_forgot_password = 2131886216;

    public static int code_hint = 2131886217;

    public static int code_label = 2131886218;

    public static int code_new_password = 2131886219;

    public static int code_resend = 2131886220;

    public static int code_resend_in = 2131886221;

    public static int code_resent = 2131886222;

    public static int code_reset_code_intro = 2131886223;

    public static int code_reset_email_intro = 2131886224;

    public static int code_reset_submit = 2131886225;

    public static int code_reset_title = 2131886226;

    public static int code_send = 2131886227;

    public static int code_signup_intro = 2131886228;

    public static int code_signup_submit = 2131886229;

    public static int code_signup_title = 2131886230;

    public static int color_black = 2131886231;

    public static int color_blue = 2131886232;

    public static int color_custom = 2131886233;

    public static int color_cyan = 2131886234;

    public static int color_gray = 2131886235;

    public static int color_green = 2131886236;

    public static int color_magenta = 2131886237;

    public static int color_orange = 2131886238;

    public static int color_red = 2131886239;

    public static int color_transparent = 2131886240;

    public static int color_white = 2131886241;

    public static int color_yellow = 2131886242;

    public static int common_back = 2131886243;

    public static int common_cancel = 2131886244;

    public static int common_clear = 2131886245;

    public static int common_close = 2131886246;

    public static int common_continue = 2131886247;

    public static int common_device = 2131886248;

    public static int common_email = 2131886249;

    public static int common_load_failed = 2131886250;

    public static int common_loading = 2131886251;

    public static int common_more_info = 2131886252;

    public static int common_name = 2131886253;

    public static int common_not_available = 2131886254;

    public static int common_on = 2131886255;

    public static int common_password = 2131886256;

    public static int common_play = 2131886257;

    public static int common_remove = 2131886258;

    public static int common_resume = 2131886259;

    public static int common_retry = 2131886260;

    public static int common_search = 2131886261;

    public static int common_settings = 2131886262;

    public static int common_sign_out = 2131886263;

    public static int common_trailer = 2131886264;

    public static int common_unknown = 2131886265;

    public static int common_unknown_error = 2131886266;

    public static int cw_percent_watched = 2131886268;

    public static int cw_remove_body = 2131886269;

    public static int cw_remove_desc = 2131886270;

    public static int cw_remove_title = 2131886271;

    public static int decoder_hardware = 2131886272;

    public static int decoder_software = 2131886273;

    public static int dept_acting = 2131886277;

    public static int dept_art = 2131886278;

    public static int dept_camera = 2131886279;

    public static int dept_costume = 2131886280;

    public static int dept_creator = 2131886281;

    public static int dept_crew = 2131886282;

    public static int dept_directing = 2131886283;

    public static int dept_editing = 2131886284;

    public static int dept_lighting = 2131886285;

    public static int dept_production = 2131886286;

    public static int dept_sound = 2131886287;

    public static int dept_visual_effects = 2131886288;

    public static int dept_writing = 2131886289;

    public static int episode_fallback = 2131886322;

    public static int error_no_active_profile = 2131886343;

    public static int faq_collapse_hint = 2131886402;

    public static int faq_expand_hint = 2131886403;

    public static int feedback_no_email_app = 2131886404;

    public static int feedback_tv_body = 2131886405;

    public static int genre_action = 2131886406;

    public static int genre_adventure = 2131886407;

    public static int genre_animation = 2131886408;

    public static int genre_anime = 2131886409;

    public static int genre_biography = 2131886410;

    public static int genre_comedy = 2131886411;

    public static int genre_cooking = 2131886412;

    public static int genre_crime = 2131886413;

    public static int genre_documentary = 2131886414;

    public static int genre_drama = 2131886415;

    public static int genre_family = 2131886416;

    public static int genre_fantasy = 2131886417;

    public static int genre_film_noir = 2131886418;

    public static int genre_game_show = 2131886419;

    public static int genre_history = 2131886420;

    public static int genre_horror = 2131886421;

    public static int genre_kids = 2131886422;

    public static int genre_music = 2131886423;

    public static int genre_musical = 2131886424;

    public static int genre_mystery = 2131886425;

    public static int genre_nature = 2131886426;

    public static int genre_paranormal = 2131886427;

    public static int genre_reality = 2131886428;

    public static int genre_romance = 2131886429;

    public static int genre_science = 2131886430;

    public static int genre_science_fiction = 2131886431;

    public static int genre_short = 2131886432;

    public static int genre_sport = 2131886433;

    public static int genre_standup = 2131886434;

    public static int genre_superhero = 2131886435;

    public static int genre_talk_show = 2131886436;

    public static int genre_technology = 2131886437;

    public static int genre_thriller = 2131886438;

    public static int genre_travel = 2131886439;

    public static int genre_true_crime = 2131886440;

    public static int genre_war = 2131886441;

    public static int genre_western = 2131886442;

    public static int google_continue = 2131886443;

    public static int google_err_failed = 2131886444;

    public static int google_err_no_account = 2131886445;

    public static int google_err_other_account = 2131886446;

    public static int google_err_unavailable = 2131886447;

    public static int help_faq = 2131886448;

    public static int help_faq_intro = 2131886449;

    public static int help_faq_offline = 2131886450;

    public static int home_load_error = 2131886463;

    public static int home_load_failed = 2131886464;

    public static int home_releases = 2131886470;

    public static int home_watched = 2131886472;

    public static int kids_age_ranges = 2131886579;

    public static int kids_age_required_note = 2131886580;

    public static int kids_age_set_required = 2131886581;

    public static int kids_age_title = 2131886582;

    public static int kids_age_value = 2131886583;

    public static int lang_default = 2131886584;

    public static int lang_none = 2131886585;

    public static int lang_off = 2131886586;

    public static int lang_system_default = 2131886587;

    public static int live_loading = 2131886618;

    public static int live_premium_row = 2131886627;

    public static int manage_profiles = 2131886724;

    public static int pair_failed = 2131886834;

    public static int pair_phone_down = 2131886835;

    public static int pair_signed_in_tv = 2131886836;

    public static int pin_change = 2131886842;

    public static int pin_check_failed = 2131886843;

    public static int pin_check_offline = 2131886844;

    public static int pin_checking = 2131886845;

    public static int pin_checking_short = 2131886846;

    public static int pin_cooldown = 2131886847;

    public static int pin_enter = 2131886848;

    public static int pin_err_mismatch = 2131886849;

    public static int pin_err_remove = 2131886850;

    public static int pin_err_save = 2131886851;

    public static int pin_err_wrong_password = 2131886852;

    public static int pin_forgot = 2131886853;

    public static int pin_incorrect = 2131886854;

    public static int pin_kids_title = 2131886855;

    public static int pin_on = 2131886856;

    public static int pin_on_change = 2131886857;

    public static int pin_protect_body = 2131886858;

    public static int pin_protect_title = 2131886859;

    public static int pin_remove = 2131886860;

    public static int pin_remove_confirm = 2131886861;

    public static int pin_removed_note = 2131886862;

    public static int pin_removed_note_phone = 2131886863;

    public static int pin_required_note = 2131886864;

    public static int pin_reset_google_tv = 2131886865;

    public static int pin_reset_prompt = 2131886866;

    public static int pin_reset_prompt_google = 2131886867;

    public static int pin_set_confirm = 2131886868;

    public static int pin_set_enter = 2131886869;

    public static int pin_set_required = 2131886870;

    public static int pin_verify_google = 2131886871;

    public static int pip_back10 = 2131886872;

    public static int pip_enter = 2131886873;

    public static int pip_forward10 = 2131886874;

    public static int pip_next_channel = 2131886875;

    public static int pip_pause = 2131886876;

    public static int pip_play = 2131886877;

    public static int pip_prev_channel = 2131886878;

    public static int platform_android_generic = 2131886879;

    public static int playback_channel_name = 2131886880;

    public static int player_audio = 2131886881;

    public static int player_err_all_failed = 2131886882;

    public static int player_err_all_failed_toast = 2131886883;

    public static int player_err_no_sources = 2131886884;

    public static int player_err_no_sources_toast = 2131886885;

    public static int player_external = 2131886886;

    public static int player_frame_rate = 2131886887;

    public static int player_next = 2131886888;

    public static int player_no_next_episode = 2131886889;

    public static int player_no_next_streams = 2131886890;

    public static int player_no_tracks = 2131886891;

    public static int player_none_installed = 2131886892;

    public static int player_open_with = 2131886893;

    public static int player_pause = 2131886894;

    public static int player_play_next = 2131886895;

    public static int player_player = 2131886896;

    public static int player_speed = 2131886897;

    public static int player_start_over = 2131886898;

    public static int player_subtitles = 2131886899;

    public static int player_track_n = 2131886900;

    public static int player_up_next = 2131886901;

    public static int player_vlc_missing = 2131886902;

    public static int premium_channel_note = 2131886903;

    public static int press_back_to_close = 2131886904;

    public static int profile_err_create = 2131886908;

    public static int profile_err_delete = 2131886909;

    public static int profile_err_last = 2131886910;

    public static int profile_err_limit = 2131886911;

    public static int profile_err_save = 2131886912;

    public static int profile_return_to_selector = 2131886915;

    public static int profile_unavailable_title = 2131886922;

    public static int pw_hide = 2131886923;

    public static int pw_show = 2131886924;

    public static int qr_code_for = 2131886925;

    public static int rate_app = 2131886928;

    public static int row_all_shows = 2131886929;

    public static int row_cartoons = 2131886930;

    public static int row_continue_watching = 2131886931;

    public static int row_family_movies = 2131886932;

    public static int row_kids_movies = 2131886933;

    public static int row_kids_shows = 2131886934;

    public static int row_new_movies = 2131886935;

    public static int row_new_shows = 2131886936;

    public static int row_popular_movies = 2131886937;

    public static int row_popular_series = 2131886938;

    public static int row_top10 = 2131886939;

    public static int row_trending_movies = 2131886940;

    public static int row_trending_shows = 2131886941;

    public static int runtime_min = 2131886942;

    public static int see_all = 2131886956;

    public static int send_feedback = 2131886958;

    public static int settings_background_play = 2131886967;

    public static int settings_background_play_desc = 2131886968;

    public static int settings_show_live_tv_tab = 2131887005;

    public static int settings_show_live_tv_tab_desc = 2131887006;

    public static int share_app = 2131887033;

    public static int share_text = 2131887034;

    public static int share_tv_body = 2131887035;

    public static int shows_empty = 2131887036;

    public static int shows_error = 2131887037;

    public static int splash_tagline = 2131887041;

    public static int streams_load_failed = 2131887046;

    public static int streams_retry = 2131887047;

    public static int support_section = 2131887051;

    public static int time_days_ago = 2131887056;

    public static int time_hr_ago = 2131887057;

    public static int time_just_now = 2131887058;

    public static int time_min_ago = 2131887059;

    public static int time_mo_ago = 2131887060;

    public static int time_recently = 2131887061;

    public static int time_wk_ago = 2131887062;

    public static int time_yesterday = 2131887063;

    public static int time_yr_ago = 2131887064;

    public static int toast_no_streams = 2131887065;

    public static int toast_no_trailer = 2131887066;

    public static int toast_reorder_hint = 2131887067;

    public static int tour2_done = 2131887071;

    public static int tour2_end = 2131887072;

    public static int tour2_no_thanks = 2131887073;

    public static int tour2_prompt_body = 2131887074;

    public static int tour2_prompt_title = 2131887075;

    public static int tour2_yes = 2131887076;

    public static int tour_back = 2131887077;

    public static int tour_next = 2131887083;

    public static int tour_settings_entry = 2131887084;

    public static int tour_settings_entry_desc = 2131887085;

    public static int tour_skip = 2131887086;

    public static int tour_step_counter = 2131887087;

    public static int tp_addons_install_body = 2131887093;

    public static int tp_addons_install_body_tv = 2131887094;

    public static int tp_addons_install_title = 2131887095;

    public static int tp_addons_list_body = 2131887096;

    public static int tp_addons_list_title = 2131887097;

    public static int tp_addons_manage_body = 2131887098;

    public static int tp_addons_manage_title = 2131887099;

    public static int tp_cast_body = 2131887102;

    public static int tp_cast_title = 2131887103;

    public static int tp_detail_cast_body_touch = 2131887104;

    public static int tp_detail_cast_body_tv = 2131887105;

    public static int tp_detail_cast_title = 2131887106;

    public static int tp_detail_episodes_body = 2131887107;

    public static int tp_detail_episodes_title = 2131887108;

    public static int tp_detail_more_body = 2131887109;

    public static int tp_detail_more_title = 2131887110;

    public static int tp_detail_play_body = 2131887111;

    public static int tp_detail_play_title = 2131887112;

    public static int tp_detail_streams_body_touch = 2131887113;

    public static int tp_detail_streams_body_tv = 2131887114;

    public static int tp_detail_streams_title = 2131887115;

    public static int tp_home_cw_body_touch = 2131887116;

    public static int tp_home_cw_body_tv = 2131887117;

    public static int tp_home_cw_title = 2131887118;

    public static int tp_home_hidden_body_kids = 2131887120;

    public static int tp_home_hidden_title = 2131887121;

    public static int tp_home_menu_body_touch = 2131887122;

    public static int tp_home_menu_body_tv = 2131887123;

    public static int tp_home_menu_title = 2131887124;

    public static int tp_home_profile_body_touch = 2131887125;

    public static int tp_home_profile_body_tv = 2131887126;

    public static int tp_home_profile_title = 2131887127;

    public static int tp_home_tabs_body_touch = 2131887128;

    public static int tp_home_tabs_body_tv = 2131887129;

    public static int tp_home_tabs_title = 2131887130;

    public static int tp_live_body = 2131887131;

    public static int tp_live_title = 2131887132;

    public static int tp_login_form_body_touch = 2131887133;

    public static int tp_login_form_body_tv = 2131887134;

    public static int tp_login_form_title = 2131887135;

    public static int tp_login_mode_body = 2131887136;

    public static int tp_login_mode_title = 2131887137;

    public static int tp_login_qr_body = 2131887138;

    public static int tp_login_qr_title = 2131887139;

    public static int tp_mylist_body = 2131887140;

    public static int tp_mylist_title = 2131887141;

    public static int tp_mystuff_body = 2131887142;

    public static int tp_mystuff_title = 2131887143;

    public static int tp_pa_install_body = 2131887144;

    public static int tp_pd_actions_body = 2131887145;

    public static int tp_pd_actions_title = 2131887146;

    public static int tp_pd_cast_body = 2131887147;

    public static int tp_pd_cast_title = 2131887148;

    public static int tp_pd_episodes_body = 2131887149;

    public static int tp_pd_streams_body = 2131887150;

    public static int tp_ph_nav_body = 2131887151;

    public static int tp_ph_nav_body_kids = 2131887152;

    public static int tp_ph_nav_title = 2131887153;

    public static int tp_ph_profile_body = 2131887154;

    public static int tp_ph_tabs_body = 2131887155;

    public static int tp_pl_form_body = 2131887156;

    public static int tp_pl_switch_body = 2131887157;

    public static int tp_pl_switch_title = 2131887158;

    public static int tp_profiles_add_body_touch = 2131887159;

    public static int tp_profiles_add_body_tv = 2131887160;

    public static int tp_profiles_add_title = 2131887161;

    public static int tp_profiles_edit_body_phone = 2131887162;

    public static int tp_profiles_edit_body_touch = 2131887163;

    public static int tp_profiles_edit_body_tv = 2131887164;

    public static int tp_profiles_edit_title = 2131887165;

    public static int tp_profiles_kids_body = 2131887166;

    public static int tp_profiles_kids_title = 2131887167;

    public static int tp_profiles_what_body = 2131887168;

    public static int tp_profiles_what_title = 2131887169;

    public static int tp_ps_confirm_body = 2131887170;

    public static int tp_ps_confirm_title = 2131887171;

    public static int tp_ps_form_body = 2131887172;

    public static int tp_ps_form_title = 2131887173;

    public static int tp_pset_about_body = 2131887174;

    public static int tp_pset_account_body = 2131887175;

    public static int tp_pset_advanced_body = 2131887176;

    public static int tp_pset_advanced_title = 2131887177;

    public static int tp_pset_body = 2131887178;

    public static int tp_pset_devices_body = 2131887179;

    public static int tp_pset_devices_title = 2131887180;

    public static int tp_pset_playback_body = 2131887181;

    public static int tp_pset_playback_title = 2131887182;

    public static int tp_pset_storage_body = 2131887183;

    public static int tp_pset_storage_title = 2131887184;

    public static int tp_pset_title = 2131887185;

    public static int tp_pset_tour_body = 2131887186;

    public static int tp_pset_tour_title = 2131887187;

    public static int tp_pw_buttons_body = 2131887188;

    public static int tp_pw_tv_body = 2131887189;

    public static int tp_pw_tv_title = 2131887190;

    public static int tp_search_body_touch = 2131887191;

    public static int tp_search_body_tv = 2131887192;

    public static int tp_search_title = 2131887193;

    public static int tp_set_about_body = 2131887194;

    public static int tp_set_about_title = 2131887195;

    public static int tp_set_account_body = 2131887196;

    public static int tp_set_account_title = 2131887197;

    public static int tp_set_interface_title = 2131887199;

    public static int tp_set_pb_audio_body = 2131887200;

    public static int tp_set_pb_audio_title = 2131887201;

    public static int tp_set_pb_next_body = 2131887202;

    public static int tp_set_pb_next_title = 2131887203;

    public static int tp_set_pb_picture_body = 2131887204;

    public static int tp_set_pb_picture_title = 2131887205;

    public static int tp_set_pb_player_body = 2131887206;

    public static int tp_set_pb_player_title = 2131887207;

    public static int tp_set_pb_previews_body = 2131887208;

    public static int tp_set_pb_previews_title = 2131887209;

    public static int tp_set_pb_subs_body = 2131887210;

    public static int tp_set_pb_subs_title = 2131887211;

    public static int tp_set_platform_body = 2131887212;

    public static int tp_set_platform_title = 2131887213;

    public static int tp_set_trakt_body = 2131887214;

    public static int tp_set_trakt_title = 2131887215;

    public static int trailer_none = 2131887216;

    public static int trakt_busy = 2131887217;

    public static int trakt_reconnect_needed = 2131887218;

    public static int trakt_sync_failed = 2131887219;

    public static int trakt_unreachable = 2131887220;

    public static int type_movie = 2131887442;

    public static int type_show = 2131887443;

    private string() {
    }
  }
}
