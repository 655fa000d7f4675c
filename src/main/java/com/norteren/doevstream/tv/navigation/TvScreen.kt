package com.norteren.doevstream.tv.navigation

import android.net.Uri

/**
 * The TV app's navigation routes. [route] is the pattern registered in the NavHost; screens that
 * take arguments build the concrete route through their `createRoute…` functions, which encode
 * every value so ids with slashes, spaces or query characters survive the trip.
 */
sealed class TvScreen(val route: String) {
    object Loading : TvScreen("tv_loading")
    object Welcome : TvScreen("tv_welcome")
    object AuthLanding : TvScreen("tv_auth_landing")
    object Login : TvScreen("tv_login")
    object Signup : TvScreen("tv_signup")
    object ProfileSelector : TvScreen("tv_profile_selector")
    object ProfileCreate : TvScreen("tv_profile_create")

    object ProfileEdit : TvScreen("tv_profile_edit/{profileId}") {
        fun createRoute(profileId: String): String = "tv_profile_edit/${Uri.encode(profileId)}"
    }

    object Home : TvScreen("tv_home")

    /**
     * Every argument is optional (query form), so a plain "tv_detail" also resolves; callers test
     * `route.startsWith("tv_detail")`.
     */
    object Detail : TvScreen(
        "tv_detail?type={type}&id={id}&preselectSeason={preselectSeason}" +
            "&preselectEpisode={preselectEpisode}&contentSource={contentSource}",
    ) {
        fun createRoute(type: String, id: String, contentSource: String = ""): String =
            "tv_detail?type=${Uri.encode(type)}&id=${Uri.encode(id)}" +
                "&contentSource=${Uri.encode(contentSource)}"

        fun createRouteWithEpisode(
            type: String,
            id: String,
            season: Int,
            episode: Int,
            contentSource: String = "",
        ): String =
            "tv_detail?type=${Uri.encode(type)}&id=${Uri.encode(id)}" +
                "&preselectSeason=$season&preselectEpisode=$episode" +
                "&contentSource=${Uri.encode(contentSource)}"
    }

    object CastDetail : TvScreen("tv_cast_detail/{personId}") {
        fun createRoute(personId: Int): String = "tv_cast_detail/$personId"
    }

    object Search : TvScreen("tv_search")
    object Devices : TvScreen("tv_devices")

    /** The installer reads the manifest link from its "url" argument. */
    object InstallAddon : TvScreen("tv_install_addon?url={url}") {
        fun createRoute(url: String): String = "tv_install_addon?url=${Uri.encode(url)}"
    }
}
