package com.norteren.doevstream.tv.ui.home

import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.tour.TourStep
import com.norteren.doevstream.core.ui.tour.WhenMissing
import com.norteren.doevstream.tv.R as TvR

// ── Tour content, one list per TV page ────────────────────────────────────────
//
// `targetKey` points at the anchor a step should spotlight, or null for a
// standalone info card.

/** Anchor keys for the TV Home spotlight steps. */
const val TOUR_PROFILES: String = "tv_home_profiles"
/**
 * Every Home anchor carries the tv_home_ prefix, keeping it distinct from the other pages' tv_
 * keys.
 */
const val TOUR_TABS: String     = "tv_home_tabs"
const val TOUR_CW: String       = "tv_home_cw"
const val TOUR_LIVE_TV: String  = "tv_home_livetv"
const val TOUR_MENU: String     = "tv_home_menu"

/** Anchor keys for the other TV pages' spotlight steps. */
const val T_ADDONS_INSTALL = "tv_addons_install"
const val T_ADDONS_LIST = "tv_addons_list"
const val T_ADDONS_ROW = "tv_addons_row"
const val T_DETAIL_CAST = "tv_detail_cast"
const val T_DETAIL_EPISODES = "tv_detail_episodes"
const val T_DETAIL_PLAY = "tv_detail_play"
const val T_DETAIL_STREAMS = "tv_detail_streams"
const val T_DETAIL_TRAILER = "tv_detail_trailer"
const val T_LOGIN_FORM = "tv_login_form"
const val T_LOGIN_MODE = "tv_login_mode"
const val T_LOGIN_QR = "tv_login_qr"
const val T_PROF_ADD = "tv_prof_add"
const val T_PROF_EDIT = "tv_prof_edit"
const val T_PROF_TILES = "tv_prof_tiles"
const val T_SEARCH_KEYBOARD = "tv_search_keyboard"

/**
 * The Home tour. Kids profiles get no flavor menu extras and a kid-specific
 * body for the hidden-rows step.
 */
fun tvHomeTourSteps(isKids: Boolean): List<TourStep> = buildList {
    // Flavor menu extras come first and anchor on the same TOUR_MENU key as the final menu step;
    // kids profiles skip them entirely, so their tour opens on the profiles step.
    addAll(if (isKids) emptyList() else TourFlavorSteps.menuExtras(TOUR_MENU))

    add(TourStep(R.string.tp_home_profile_title, R.string.tp_home_profile_body_tv, TOUR_PROFILES))
    add(TourStep(R.string.tp_home_tabs_title, R.string.tp_home_tabs_body_tv, TOUR_TABS))
    // Continue watching carries WhenMissing.EXPLAIN, unlike the profiles and tabs steps, which
    // rely on TourStep's default.
    add(TourStep(R.string.tp_home_cw_title, R.string.tp_home_cw_body_tv, TOUR_CW, WhenMissing.EXPLAIN))
    // Anchored on TOUR_LIVE_TV; kids get a body from the core module's strings, everyone else the
    // TV module's own body via TvR.
    add(
        TourStep(
            R.string.tp_home_hidden_title,
            if (isKids) R.string.tp_home_hidden_body_kids else TvR.string.tp_home_hidden_body,
            TOUR_LIVE_TV,
            WhenMissing.EXPLAIN,
        )
    )
    add(TourStep(R.string.tp_home_menu_title, R.string.tp_home_menu_body_tv, TOUR_MENU))
}

/** TV detail. */
fun tvDetailTourSteps(): List<TourStep> = listOf(
    TourStep(R.string.tp_detail_play_title, R.string.tp_detail_play_body, T_DETAIL_PLAY),
    TourStep(R.string.tp_detail_episodes_title, R.string.tp_detail_episodes_body, T_DETAIL_EPISODES, WhenMissing.SKIP),
    TourStep(R.string.tp_detail_streams_title, R.string.tp_detail_streams_body_tv, T_DETAIL_STREAMS, WhenMissing.EXPLAIN),
    TourStep(R.string.tp_detail_more_title, R.string.tp_detail_more_body, T_DETAIL_TRAILER),
    TourStep(R.string.tp_detail_cast_title, R.string.tp_detail_cast_body_tv, T_DETAIL_CAST, WhenMissing.EXPLAIN),
)


/** Search — anchored on the on-screen keyboard. */
fun tvSearchTourSteps(): List<TourStep> = listOf(
    TourStep(R.string.tp_search_title, R.string.tp_search_body_tv, T_SEARCH_KEYBOARD, WhenMissing.EXPLAIN),
)

/** Add-ons — the TV-specific bits, plus the flavor's extra steps. */
fun tvAddonsTourSteps(): List<TourStep> = buildList {
    add(TourStep(R.string.tp_addons_list_title, R.string.tp_addons_list_body, T_ADDONS_LIST, WhenMissing.EXPLAIN))
    add(TourStep(R.string.tp_addons_install_title, R.string.tp_addons_install_body_tv, T_ADDONS_INSTALL))
    // Reuses T_ADDONS_LIST, so the list and manage steps spotlight the same anchor in turn, both
    // explaining when it is absent.
    add(TourStep(R.string.tp_addons_manage_title, R.string.tp_addons_manage_body, T_ADDONS_LIST,
        WhenMissing.EXPLAIN))
    // No targetKey, so this is a standalone card; both strings come from the TV module.
    add(TourStep(TvR.string.tp_addons_rec_title, TvR.string.tp_addons_rec_body))
    // The flavor's find-more steps always follow the TV-specific ones.
    addAll(TourFlavorSteps.findMore())
}

/** My Stuff: a single standalone card. */
fun tvMyStuffTourSteps(): List<TourStep> = listOf(
    TourStep(R.string.tp_mystuff_title, R.string.tp_mystuff_body),
)

/** Live TV: the flavor's steps, then a standalone card. */
fun tvLiveTvTourSteps(): List<TourStep> = TourFlavorSteps.liveTv() + listOf(
    TourStep(R.string.tp_live_title, R.string.tp_live_body),
)

/** Login: the mode switcher, the input form, and QR pairing. */
fun tvLoginTourSteps(): List<TourStep> = listOf(
    TourStep(R.string.tp_login_mode_title, R.string.tp_login_mode_body, T_LOGIN_MODE),
    TourStep(R.string.tp_login_form_title, R.string.tp_login_form_body_tv, T_LOGIN_FORM),
    TourStep(R.string.tp_login_qr_title, R.string.tp_login_qr_body, T_LOGIN_QR, WhenMissing.SKIP),
)

/** Settings: About. */
fun tvAboutTourSteps(): List<TourStep> = listOf(
    TourStep(R.string.tp_set_about_title, R.string.tp_set_about_body, T_PANEL),
)

/** Settings: Account. */
fun tvAccountTourSteps(): List<TourStep> = listOf(
    TourStep(R.string.tp_set_account_title, R.string.tp_set_account_body, T_PANEL),
    TourStep(R.string.tp_set_trakt_title, R.string.tp_set_trakt_body, T_PANEL),
)

/** Settings: Interface. */
fun tvInterfaceTourSteps(): List<TourStep> = listOf(
    TourStep(R.string.tp_set_interface_title, TvR.string.tp_set_interface_body, T_PANEL),
    TourStep(R.string.tp_set_platform_title, R.string.tp_set_platform_body, T_PANEL),
)

/** Settings: Playback — one step per subsection, all on the side panel. */
fun tvPlaybackTourSteps(): List<TourStep> = listOf(
    TourStep(R.string.tp_set_pb_player_title, R.string.tp_set_pb_player_body, T_PANEL),
    TourStep(R.string.tp_set_pb_next_title, R.string.tp_set_pb_next_body, T_PANEL),
    TourStep(R.string.tp_set_pb_previews_title, R.string.tp_set_pb_previews_body, T_PANEL),
    TourStep(R.string.tp_set_pb_picture_title, R.string.tp_set_pb_picture_body, T_PANEL),
    TourStep(R.string.tp_set_pb_audio_title, R.string.tp_set_pb_audio_body, T_PANEL),
    TourStep(R.string.tp_set_pb_subs_title, R.string.tp_set_pb_subs_body, T_PANEL),
)

// Profiles ================================================================

/** Profiles picker. */
fun tvProfilesTourSteps(): List<TourStep> {
    // Shared by the add and edit steps; the tiles step uses TourStep's default and the kids step
    // has no anchor at all.
    val missing = WhenMissing.SKIP // when the ADD/EDIT control isn't composed, skip the step
    return listOf(
        TourStep(R.string.tp_profiles_what_title, R.string.tp_profiles_what_body, T_PROF_TILES),
        TourStep(R.string.tp_profiles_add_title, R.string.tp_profiles_add_body_tv, T_PROF_ADD, missing),
        TourStep(R.string.tp_profiles_kids_title, R.string.tp_profiles_kids_body),
        TourStep(R.string.tp_profiles_edit_title, R.string.tp_profiles_edit_body_tv, T_PROF_EDIT, missing),
    )
}

// ── Page keys ─────────────────────────────────────────────────────────────────

const val PAGE_HOME = "tv_home"
/**
 * Page keys name a whole page and are separate from the per-step anchor keys above; PAGE_LIVETV
 * and TOUR_LIVE_TV are different strings despite similar names.
 */
const val PAGE_DETAIL = "tv_detail"

const val PAGE_LIVETV = "tv_livetv"
const val PAGE_MYSTUFF = "tv_mystuff"
const val PAGE_ADDONS = "tv_addons"
const val PAGE_PROFILES = "tv_profiles"
const val PAGE_LOGIN = "tv_login"
const val PAGE_SEARCH = "tv_search"
const val PAGE_CAST = "tv_cast"

/**
 * Each settings page gets its own page key, while its steps all anchor on the single T_PANEL key.
 */
const val PAGE_SET_ABOUT = "tv_settings_about"
const val PAGE_SET_ACCOUNT = "tv_settings_account"
const val PAGE_SET_INTERFACE = "tv_settings_interface"
const val PAGE_SET_PLAYBACK = "tv_settings_playback"

// Settings-surface steps all anchor to one panel-level key.
const val T_PANEL = "tv_side_panel"

/** Cast: a single standalone card. */
fun tvCastTourSteps(): List<TourStep> = listOf(
    TourStep(R.string.tp_cast_title, R.string.tp_cast_body),
)
