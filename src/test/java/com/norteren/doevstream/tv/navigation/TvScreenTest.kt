/*
 * Checks TvScreen's route builders against a NavController whose graph registers each route with
 * the same argument types and defaults that TvNavHost uses. Each test navigates to a built route
 * and reads the back stack entry's arguments. This shows the builder encodes every value so that
 * it parses back intact. A second test checks which routes isInAppRoute counts as in-app.
 */
package com.norteren.doevstream.tv.navigation

import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.navigation.navArgument
import com.norteren.doevstream.tv.isInAppRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TvScreenTest {

    /** The routes registered with the same arguments as TvNavHost does. */
    private fun navController(): NavController {
        // The NavController is built on the Robolectric application. ComposeNavigator is added
        // before the graph is set, because composable destinations need that navigator to exist.
        val nav = NavController(RuntimeEnvironment.getApplication())
        nav.navigatorProvider.addNavigator(ComposeNavigator())
        nav.graph = nav.createGraph(startDestination = TvScreen.Home.route) {
            composable(TvScreen.Home.route) {}
            // Every Detail argument has a default, so a route built without an episode or a
            // content source still matches.
            composable(
                TvScreen.Detail.route,
                arguments = listOf(
                    navArgument("type") { type = NavType.StringType; defaultValue = "" },
                    navArgument("id") { type = NavType.StringType; defaultValue = "" },
                    navArgument("preselectSeason") { type = NavType.IntType; defaultValue = 0 },
                    navArgument("preselectEpisode") { type = NavType.IntType; defaultValue = 0 },
                    navArgument("contentSource") { type = NavType.StringType; defaultValue = "" },
                ),
            ) {}
            // ProfileEdit and CastDetail give no default, so their builders must always fill the
            // argument in.
            composable(TvScreen.ProfileEdit.route, arguments = listOf(navArgument("profileId") { type = NavType.StringType })) {}
            composable(TvScreen.CastDetail.route, arguments = listOf(navArgument("personId") { type = NavType.IntType })) {}
            composable(TvScreen.InstallAddon.route, arguments = listOf(navArgument("url") { type = NavType.StringType; defaultValue = "" })) {}
        }
        return nav
    }

    @Test
    fun routesCarryTheirArgumentsToTheScreens() {
        val nav = navController()

        // The arguments are type "series", id, season 2, episode 5 and contentSource "adult".
        nav.navigate(TvScreen.Detail.createRouteWithEpisode("series", "tt0903747", 2, 5, "adult"))
        var entry = nav.currentBackStackEntry!!
        // The destination's route is the registered pattern, which starts with "tv_detail", not
        // the filled-in path.
        assertTrue(entry.destination.route!!.startsWith("tv_detail"))
        assertEquals("series", entry.arguments!!.getString("type"))
        assertEquals("tt0903747", entry.arguments!!.getString("id"))
        assertEquals(2, entry.arguments!!.getInt("preselectSeason"))
        assertEquals(5, entry.arguments!!.getInt("preselectEpisode"))
        assertEquals("adult", entry.arguments!!.getString("contentSource"))

        // Without an episode the preselection falls back to 0; ids with reserved characters survive.
        nav.navigate(TvScreen.Detail.createRoute("tv", "live:a b/c?d&e"))
        entry = nav.currentBackStackEntry!!
        // The id holds a colon, a space, a slash, "?" and "&", which would break the path or query
        // if sent raw. Getting it back unchanged shows createRoute encodes it.
        assertEquals("live:a b/c?d&e", entry.arguments!!.getString("id"))
        // With no episode given, preselectSeason takes its default of 0 and contentSource takes
        // its default of "".
        assertEquals(0, entry.arguments!!.getInt("preselectSeason"))
        assertEquals("", entry.arguments!!.getString("contentSource"))

        nav.navigate(TvScreen.ProfileEdit.createRoute("6f1c-22"))
        assertEquals("6f1c-22", nav.currentBackStackEntry!!.arguments!!.getString("profileId"))

        nav.navigate(TvScreen.CastDetail.createRoute(17419))
        // IntType parses personId back to the Int 17419.
        assertEquals(17419, nav.currentBackStackEntry!!.arguments!!.getInt("personId"))

        val link = "stremio://addon.example/manifest.json?token=a&b=c"
        // The link carries its own query, "token=a&b=c", which must come back as one url argument
        // and not as extra route parameters.
        nav.navigate(TvScreen.InstallAddon.createRoute(link))
        assertEquals(link, nav.currentBackStackEntry!!.arguments!!.getString("url"))
    }

    @Test
    fun sendToTvTreatsOnlyProfileScreensAsInApp() {
        // A null route is not in-app. Welcome and ProfileEdit are outside the app's screens, while
        // Home and Detail are inside.
        assertFalse(isInAppRoute(null))
        assertFalse(isInAppRoute(TvScreen.Welcome.route))
        assertFalse(isInAppRoute(TvScreen.ProfileEdit.route))
        assertTrue(isInAppRoute(TvScreen.Home.route))
        assertTrue(isInAppRoute(TvScreen.Detail.route))
    }
}
