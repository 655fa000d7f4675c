/*
 * Builds the TV app's root screen. It collects state from several view models, draws a shared
 * backdrop surface, and lays a Compose navigation graph on top of it, covering loading, welcome,
 * sign-in, profile, home, detail, cast, search, devices and addon-install destinations. Screens
 * move the graph through callbacks passed into them. Effects move it too: a session status change
 * replaces the whole back stack with the route the profile view model picks, a pending addon link
 * opens the installer, and each route change is reported to the caller. Playback goes through two
 * activity-result launchers. The built-in player's result can open a detail screen. The external
 * player's result is saved through ExternalPlayerViewModel, using metadata kept in pendingExtMeta
 * across the launch. The returnedFromSearch and returnedFromCast flags are set just before popping
 * back, so the screen below can react, and that screen's callback clears them.
 */
package com.norteren.doevstream.tv.navigation

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.norteren.doevstream.core.network.isLiveChannel
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.theme.LocalHazeState
import com.norteren.doevstream.core.ui.tour.TourStore
import com.norteren.doevstream.core.ui.welcome.WelcomeScreen
import com.norteren.doevstream.core.ui.welcome.welcomeInitialCode
import com.norteren.doevstream.feature.addons.AddonManagerViewModel
import com.norteren.doevstream.feature.home.HomeViewModel
import com.norteren.doevstream.feature.home.cwTitleId
import com.norteren.doevstream.feature.home.openPremiumUnlock
import com.norteren.doevstream.feature.livetv.LiveTabViewModel
import com.norteren.doevstream.feature.player.PlayerActivity
import com.norteren.doevstream.feature.settings.WelcomeViewModel
import com.norteren.doevstream.tv.ExternalPlayerViewModel
import com.norteren.doevstream.tv.ui.TvDetailScreen
import com.norteren.doevstream.tv.ui.TvSearchScreen
import com.norteren.doevstream.tv.ui.account.TvDevicesScreen
import com.norteren.doevstream.tv.ui.addons.TvInstallAddonScreen
import com.norteren.doevstream.tv.ui.auth.AuthMode
import com.norteren.doevstream.tv.ui.auth.AuthViewModel
import com.norteren.doevstream.tv.ui.auth.TvAuthBackdropViewModel
import com.norteren.doevstream.tv.ui.auth.TvAuthScreen
import com.norteren.doevstream.tv.ui.cast.TvCastDetailScreen
import com.norteren.doevstream.tv.ui.home.AdultViewModel
import com.norteren.doevstream.tv.ui.home.MyStuffAddonsViewModel
import com.norteren.doevstream.tv.ui.home.TvHomeScreen
import com.norteren.doevstream.tv.ui.home.TvTab
import com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel
import com.norteren.doevstream.tv.ui.profile.TvProfileCreateScreen
import com.norteren.doevstream.tv.ui.profile.TvProfileEditScreen
import com.norteren.doevstream.tv.ui.profile.TvProfileSelectorScreen
import com.norteren.doevstream.tv.ui.theme.TvBackdropMotion
import com.norteren.doevstream.tv.ui.theme.TvBackdropSurface
import com.norteren.doevstream.tv.ui.theme.tvGlassBorder
import com.norteren.doevstream.tv.update.FlavorUpdates
import com.norteren.doevstream.tv.util.TvDeepLinkViewModel
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val BackdropGlassTint: ColorFilter = ColorFilter.colorMatrix(
    ColorMatrix(
        floatArrayOf(
            0.224f, 0f, 0f, 0f, 5.4f,
            0f, 0.224f, 0f, 0f, 5.4f,
            0f, 0f, 0.224f, 0f, 5.4f,
            0f, 0f, 0f, 1f, 0f,
        ),
    ),
)

/**
 * onRouteChanged is called on first composition and again on every route change. It receives null
 * while the back stack has no entry yet.
 */
@Composable
fun TvNavHost(onRouteChanged: (String?) -> Unit = {}) {
    // Only created here; the instance itself is not used.
    hiltViewModel<AddonManagerViewModel>()
    FlavorUpdates.Host()
    val authViewModel: AuthViewModel = hiltViewModel()
    val profileVm: ProfileSelectorViewModel = hiltViewModel()
    // Until the first profile id arrives the value is null, so the edit-account action on Home
    // falls back to opening the profile selector.
    val activeProfileId by profileVm.activeProfileId.collectAsState(initial = null)
    val sessionStatus by authViewModel.sessionStatus.collectAsState()
    val deepLinkVm: TvDeepLinkViewModel = hiltViewModel()
    val pendingAddonUrl by deepLinkVm.pendingAddonUrl.collectAsState()
    val scope = rememberCoroutineScope()
    // One HazeState is remembered for the whole host and given to every destination through
    // LocalHazeState.
    val hazeState = remember { HazeState() }
    val backdropVm: TvAuthBackdropViewModel = hiltViewModel()
    // The URL shown is backdropUrls.getOrNull(backdropIndex), so an empty list or an index past
    // the end gives the surface a null URL.
    val backdropUrls by backdropVm.backdropUrls.collectAsState()
    val backdropIndex by backdropVm.currentIndex.collectAsState()
    val navController = rememberNavController()
    val context = LocalContext.current
    val homeViewModel: HomeViewModel = hiltViewModel()
    val watchHistory by homeViewModel.watchHistory.collectAsState()
    val externalPlayerVm: ExternalPlayerViewModel = hiltViewModel()
    val defaultPlayer by externalPlayerVm.defaultPlayer.collectAsState()
    // The tab is held here, above the NavHost, so it survives going to Detail or Search and back.
    // Search can also set it before popping back to Home.
    var selectedTab by remember { mutableStateOf(TvTab.Home) }
    // Set to true just before popping back from Search or Cast, and reset to false by the callback
    // of the screen that is returned to.
    var returnedFromSearch by remember { mutableStateOf(false) }
    var returnedFromCast by remember { mutableStateOf(false) }
    val showLiveTvTab by hiltViewModel<LiveTabViewModel>().showLiveTvTab.collectAsState()
    val adultVm: AdultViewModel = hiltViewModel()
    val showAdultTab by adultVm.showAdultTab.collectAsState()
    val adultRows by adultVm.adultRows.collectAsState()
    val isKids by adultVm.isKids.collectAsState()
    val addonRows by hiltViewModel<MyStuffAddonsViewModel>().addonRows.collectAsState()

    // Recomputed only when one of the two flags changes, and kept in the order of TvTab.entries.
    // For example, with showLiveTvTab false and showAdultTab true, every entry except LiveTV is
    // visible.
    val visibleTabs = remember(showLiveTvTab, showAdultTab) {
        TvTab.entries.filter { tab ->
            when (tab) {
                TvTab.LiveTV -> showLiveTvTab
                TvTab.Adult -> showAdultTab
                else -> true
            }
        }
    }

    // Falls back to Home when the selected tab is no longer visible.
    LaunchedEffect(visibleTabs) {
        // The effect restarts whenever visibleTabs changes, and snapshotFlow emits the current tab
        // at once and on each later change. This catches both a tab that has just been hidden and
        // a later selection that is not in the list.
        snapshotFlow { selectedTab }.collect { tab ->
            if (tab !in visibleTabs) {
                selectedTab = TvTab.Home
            }
        }
    }

    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route

    LaunchedEffect(currentRoute) {
        onRouteChanged(currentRoute)
    }

    // A pending addon link opens the installer only from screens that allow it.
    LaunchedEffect(pendingAddonUrl, currentRoute) {
        // When no link is pending nothing happens. Because the effect is keyed on the route too, a
        // link that arrives on another screen waits until one of the allowed routes is reached.
        val url = pendingAddonUrl ?: return@LaunchedEffect
        // Detail is matched by prefix, because its route carries arguments.
        val canOpen = currentRoute == TvScreen.Home.route ||
            currentRoute?.startsWith("tv_detail") == true ||
            currentRoute == TvScreen.Search.route ||
            currentRoute == TvScreen.Devices.route
        if (!canOpen) return@LaunchedEffect
        // The link is consumed before the kids check, so on a kids profile it is dropped rather
        // than kept pending.
        deepLinkVm.consumeAddonUrl()
        if (!adultVm.isKids.value) {
            navController.navigate(TvScreen.InstallAddon.createRoute(url))
        }
    }

    // Runs on first composition and on each session status change. A null route from startRouteFor
    // leaves navigation as it is.
    LaunchedEffect(sessionStatus) {
        val route = profileVm.startRouteFor(sessionStatus, context) ?: return@LaunchedEffect
        navController.navigate(route) {
            // popUpTo(0) inclusive clears the whole back stack, so the new route is the only entry
            // and Back cannot return to Loading or an auth screen.
            popUpTo(0) { inclusive = true }
        }
    }

    val playerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK results are read. A missing season or episode extra becomes 0.
            val resultType = result.data?.getStringExtra("result_type")
            val resultId = result.data?.getStringExtra("result_id")
            val resultSeason = result.data?.getIntExtra("result_season", 0) ?: 0
            val resultEpisode = result.data?.getIntExtra("result_episode", 0) ?: 0
            val launchSource = result.data?.getStringExtra("launch_source")
            // Launches that started from detail or resume already return to their screen.
            if (launchSource != "episode" && launchSource != "detail" && launchSource != "resume") {
                // A series with a season opens Detail with that episode preselected. For example,
                // "series", an id, season 2 and episode 5 go to createRouteWithEpisode with 2 and
                // 5. Any other type with an id opens plain Detail, and a missing type or id does
                // nothing.
                if (resultType == "series" && resultId != null && resultSeason > 0) {
                    navController.navigate(
                        TvScreen.Detail.createRouteWithEpisode(resultType, resultId, resultSeason, resultEpisode),
                    )
                } else if (resultType != null && resultId != null) {
                    navController.navigate(TvScreen.Detail.createRoute(resultType, resultId))
                }
            }
        }
    }

    // Holds what the external player is showing, between the launch and its result. It is set
    // before launching and cleared when the result comes in or the launch fails.
    var pendingExtMeta by remember { mutableStateOf<ExternalPlayMeta?>(null) }

    val externalPlayerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val meta = pendingExtMeta ?: return@rememberLauncherForActivityResult
        pendingExtMeta = null
        val data = result.data ?: return@rememberLauncherForActivityResult
        // Both long extras default to -1 when absent. The result code is not checked.
        var position = data.getLongExtra("extra_position", -1L)
        val duration = data.getLongExtra("extra_duration", -1L)
        var completed = false
        var totalDuration: Long
        // Example: position 3600000 with duration 3600000 marks the item completed with total
        // 3600000. Position 120000 with no duration keeps total 0 and not completed. A missing
        // position leaves both values at 0.
        if (position >= 0L) {
            totalDuration = if (duration > 0L) duration else 0L
            if (duration > 0L && position >= duration) {
                completed = true
            }
        } else {
            position = 0L
            totalDuration = 0L
        }
        // Players that report through other extras.
        if (position == 0L && !completed) {
            // A completion report uses its positive int duration as both position and total. It is
            // marked completed even when no duration is given.
            if (data.getStringExtra("end_by") == "playback_completion") {
                val endDuration = data.getIntExtra("duration", -1)
                if (endDuration > 0) {
                    position = endDuration.toLong()
                    totalDuration = position
                }
                completed = true
            } else {
                // Int "position" and "duration" extras are used only when the position is
                // positive, and the total stays 0 when the duration is not positive.
                val intPosition = data.getIntExtra("position", -1)
                val intDuration = data.getIntExtra("duration", -1)
                if (intPosition > 0) {
                    position = intPosition.toLong()
                    totalDuration = if (intDuration > 0) intDuration.toLong() else 0L
                }
            }
        }
        // A zero position without completion is not saved.
        if (position > 0L || completed) {
            externalPlayerVm.handleResult(
                meta.type,
                meta.contentId,
                meta.title,
                meta.poster,
                meta.season,
                meta.episode,
                position,
                totalDuration,
                completed,
            )
        }
    }

    // A non-empty stream URL goes to the external player. Otherwise the built-in player is started
    // with the info hash. onPlaybackStarted is called only on the external path.
    fun launchExternalPlayer(
        type: String,
        contentId: String,
        title: String,
        poster: String?,
        season: Int,
        episode: Int,
        streamUrl: String?,
        infoHash: String?,
    ) {
        if (!streamUrl.isNullOrEmpty()) {
            // The metadata is stored before the coroutine starts, so it is in place when the
            // result callback runs.
            pendingExtMeta = ExternalPlayMeta(type, contentId, title, poster, season, episode)
            homeViewModel.onPlaybackStarted(contentId)
            scope.launch {
                // The resume position is fetched inside the coroutine, before the intent is built.
                val resumePosition = externalPlayerVm.getResumePosition(contentId, season, episode)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(streamUrl), "video/*")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra("title", title)
                if (resumePosition > 0L) {
                    // A resume position is added only when positive. It is sent as an Int
                    // "position" extra, the same name the result handler reads back.
                    intent.putExtra("position", resumePosition.toInt())
                }
                intent.putExtra("return_result", true)
                // If launching throws, the catch sends playback to the built-in player instead.
                try {
                    externalPlayerLauncher.launch(intent)
                } catch (e: Exception) {
                    // No external player available: fall back to the built-in one.
                    pendingExtMeta = null
                    Toast.makeText(context, context.getString(R.string.player_none_installed), Toast.LENGTH_SHORT).show()
                    // The fallback goes through playerLauncher, so its result is handled by the
                    // built-in handler. It carries no info hash and no resume position.
                    val fallback = Intent(context, PlayerActivity::class.java)
                    fallback.putExtra("type", type)
                    fallback.putExtra("contentId", contentId)
                    fallback.putExtra("title", title)
                    fallback.putExtra("poster", poster)
                    fallback.putExtra("streamUrl", streamUrl)
                    fallback.putExtra("launch_source", "detail")
                    if (season > 0) {
                        fallback.putExtra("season", season)
                    }
                    if (episode > 0) {
                        fallback.putExtra("episode", episode)
                    }
                    playerLauncher.launch(fallback)
                }
            }
            // Returning here means the built-in launch below runs only when the stream URL is null
            // or empty.
            return
        }
        val intent = Intent(context, PlayerActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("contentId", contentId)
        intent.putExtra("title", title)
        intent.putExtra("poster", poster)
        intent.putExtra("streamUrl", streamUrl)
        // On this path the stream URL is null or empty, so the info hash is what the built-in
        // player is given.
        intent.putExtra("infoHash", infoHash)
        intent.putExtra("launch_source", "detail")
        if (season > 0) {
            intent.putExtra("season", season)
        }
        if (episode > 0) {
            intent.putExtra("episode", episode)
        }
        playerLauncher.launch(intent)
    }

    // The backdrop counts as covered before any route exists, on any detail route, and on the
    // profile, loading and auth screens.
    val routeCoversBackdrop = currentRoute == null ||
        currentRoute.startsWith("tv_detail") ||
        currentRoute == TvScreen.ProfileSelector.route ||
        currentRoute == TvScreen.Loading.route ||
        currentRoute == TvScreen.AuthLanding.route ||
        currentRoute == TvScreen.Login.route ||
        currentRoute == TvScreen.Signup.route

    // Starts hidden, so nothing is drawn behind the first screens until a non-covering route is
    // reached.
    var globalBackdropHidden by remember { mutableStateOf(true) }

    // Hiding waits a moment so the covering screen is in place first.
    LaunchedEffect(routeCoversBackdrop) {
        // Showing happens at once. If the route changes again within the 300 ms delay, the effect
        // restarts and the pending hide is cancelled.
        if (routeCoversBackdrop) {
            delay(300L)
            globalBackdropHidden = true
        } else {
            globalBackdropHidden = false
        }
    }

    CompositionLocalProvider(LocalHazeState provides hazeState) {
        Box(Modifier.fillMaxSize()) {
            val tourWindowOpen by TourStore.windowOpen.collectAsState()
            val backdropHolds by TvBackdropMotion.holds.collectAsState()
            // The surface is hidden while the tour window is open, while any backdrop hold is
            // active, or while the global flag is set. The last argument is 0.55 on Welcome and
            // 0.224 elsewhere.
            TvBackdropSurface(
                backdropUrls.getOrNull(backdropIndex),
                tourWindowOpen || backdropHolds.isNotEmpty() || globalBackdropHidden,
                Modifier.fillMaxSize(),
                if (currentRoute == TvScreen.Welcome.route) 0.55f else 0.224f,
            )
            // The glass border and top shade are drawn only while the shared backdrop is visible.
            // The shade fades from black at alpha 0.14 to transparent over the top 35% of the
            // height, which is a 378 px band on a 1080 px screen.
            if (!globalBackdropHidden) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .tvGlassBorder(RectangleShape)
                        .drawBehind {
                            // Soft shade over the top part of the backdrop.
                            drawRect(
                                brush = Brush.verticalGradient(
                                    0f to Color.Black.copy(alpha = 0.14f),
                                    1f to Color.Transparent,
                                    endY = size.height * 0.35f,
                                ),
                                size = Size(size.width, size.height * 0.35f),
                            )
                        },
                )
            }

            // Starts on the empty Loading route. The session effect above then replaces the stack
            // with the real start route. Screens fade in over 200 ms and out over 150 ms, except
            // where a destination overrides this.
            NavHost(
                navController = navController,
                startDestination = TvScreen.Loading.route,
                modifier = Modifier.fillMaxSize(),
                enterTransition = { fadeIn(tween(200)) },
                exitTransition = { fadeOut(tween(150)) },
                popEnterTransition = { fadeIn(tween(200)) },
                popExitTransition = { fadeOut(tween(150)) },
            ) {
                // Shows an empty box until the session effect navigates away.
                composable(TvScreen.Loading.route) {
                    Box(Modifier.fillMaxSize())
                }

                composable(
                    TvScreen.Welcome.route,
                    exitTransition = { fadeOut(tween(450)) },
                ) {
                    val welcomeVm: WelcomeViewModel = hiltViewModel()
                    // Reads the language of the system locale, not the app's context
                    // configuration, and computes it once per back-stack entry.
                    val initialCode = remember {
                        welcomeInitialCode(Resources.getSystem().configuration.locales[0].language)
                    }
                    WelcomeScreen(true, initialCode, { code ->
                        welcomeVm.choose(code) {
                            // After the choice is stored, the welcome entry and anything below it
                            // are replaced by AuthLanding.
                            navController.navigate(TvScreen.AuthLanding.route) {
                                popUpTo(0) { inclusive = true }
                            }
                        }
                    })
                }

                composable(
                    TvScreen.AuthLanding.route,
                    enterTransition = { fadeIn(tween(450)) },
                ) {
                    // AuthLanding and Login show the same sign-in mode. All auth screens share the
                    // hoisted authViewModel, whose session status drives the reset effect above.
                    TvAuthScreen(authViewModel, Modifier, AuthMode.SignIn) { navController.popBackStack() }
                }

                composable(TvScreen.Login.route) {
                    TvAuthScreen(authViewModel, Modifier, AuthMode.SignIn) { navController.popBackStack() }
                }

                composable(TvScreen.Signup.route) {
                    TvAuthScreen(authViewModel, Modifier, AuthMode.SignUp) { navController.popBackStack() }
                }

                composable(TvScreen.ProfileSelector.route) {
                    // The callbacks are, in order: pick a profile, which goes to Home and removes
                    // the selector from the stack; create a profile; edit a profile; and Back.
                    TvProfileSelectorScreen(
                        {
                            navController.navigate(TvScreen.Home.route) {
                                popUpTo(TvScreen.ProfileSelector.route) { inclusive = true }
                            }
                        },
                        { navController.navigate(TvScreen.ProfileCreate.route) },
                        { profileId -> navController.navigate(TvScreen.ProfileEdit.createRoute(profileId)) },
                        {
                            // Back leaves the app when nothing is below the selector.
                            if (navController.previousBackStackEntry != null) {
                                navController.popBackStack()
                            } else {
                                // findActivity walks the context wrappers to find the hosting
                                // Activity. If none is found, nothing is finished.
                                context.findActivity()?.finish()
                            }
                        },
                        profileVm,
                    )
                }

                composable(TvScreen.ProfileCreate.route) {
                    // Shares the hoisted profile view model with the selector and edit screens.
                    TvProfileCreateScreen({ navController.popBackStack() }, profileVm)
                }

                composable(
                    TvScreen.ProfileEdit.route,
                    arguments = listOf(navArgument("profileId") { type = NavType.StringType }),
                ) { entry ->
                    val profileId = entry.arguments?.getString("profileId") ?: return@composable
                    TvProfileEditScreen(
                        profileId,
                        { navController.popBackStack() },
                        { profileDeleted ->
                            if (profileDeleted) {
                                // After a deletion the whole back stack is replaced by the profile
                                // selector. Otherwise the edit screen just pops.
                                navController.navigate(TvScreen.ProfileSelector.route) {
                                    popUpTo(0) { inclusive = true }
                                }
                            } else {
                                navController.popBackStack()
                            }
                        },
                        profileVm,
                    )
                }

                composable(TvScreen.Home.route) {
                    TvHomeScreen(
                        { type, id, season, episode ->
                            if (isLiveChannel(type, id)) {
                                val entry = watchHistory.firstOrNull { it.id == id }
                                val intent = Intent(context, PlayerActivity::class.java)
                                intent.putExtra("type", type)
                                intent.putExtra("contentId", id)
                                intent.putExtra("title", entry?.title ?: "")
                                intent.putExtra("poster", entry?.posterUrl)
                                intent.putExtra("launch_source", "detail")
                                playerLauncher.launch(intent)
                            } else {
                                // Example: on the Adult tab with season 0, Detail opens through
                                // createRoute with the content source "adult". On other tabs the
                                // source is empty.
                                val contentSource = when (selectedTab) {
                                    TvTab.LiveTV -> "live_tv"
                                    TvTab.Adult -> "adult"
                                    else -> ""
                                }
                                navController.navigate(
                                    if (season > 0) {
                                        TvScreen.Detail.createRouteWithEpisode(type, id, season, episode, contentSource)
                                    } else {
                                        TvScreen.Detail.createRoute(type, id, contentSource)
                                    },
                                )
                            }
                        },
                        { type, id, streamUrl, infoHash ->
                            val entry = watchHistory.firstOrNull { it.id == id }
                            // For series, cwTitleId(id) is used as the content id. Season and
                            // episode come from the watch-history entry, or 0 when there is none.
                            val contentId = if (type == "series") cwTitleId(id) else id
                            // Only the exact value "external" selects the external player.
                            if (defaultPlayer == "external") {
                                launchExternalPlayer(
                                    type,
                                    contentId,
                                    entry?.title ?: "",
                                    entry?.posterUrl,
                                    entry?.season ?: 0,
                                    entry?.episode ?: 0,
                                    streamUrl,
                                    infoHash,
                                )
                            } else {
                                val intent = Intent(context, PlayerActivity::class.java)
                                intent.putExtra("type", type)
                                intent.putExtra("contentId", contentId)
                                intent.putExtra("title", entry?.title ?: "")
                                intent.putExtra("streamUrl", streamUrl)
                                intent.putExtra("infoHash", infoHash)
                                intent.putExtra("launch_source", "resume")
                                if (entry != null && entry.season > 0) {
                                    intent.putExtra("season", entry.season)
                                    intent.putExtra("episode", entry.episode)
                                }
                                playerLauncher.launch(intent)
                            }
                        },
                        { navController.navigate(TvScreen.Search.route) },
                        {
                            // The active profile is cleared and the navigation follows in the same
                            // coroutine. The selector is pushed rather than replacing the stack,
                            // so its Back callback can pop back to Home.
                            scope.launch {
                                profileVm.clearActiveProfileId()
                                navController.navigate(TvScreen.ProfileSelector.route)
                            }
                        },
                        {
                            val profileId = activeProfileId
                            if (profileId != null) {
                                navController.navigate(TvScreen.ProfileEdit.createRoute(profileId))
                            } else {
                                navController.navigate(TvScreen.ProfileSelector.route)
                            }
                        },
                        { navController.navigate(TvScreen.Devices.route) },
                        selectedTab,
                        { tab -> selectedTab = tab },
                        visibleTabs,
                        Modifier,
                        adultRows,
                        addonRows,
                        { source -> openPremiumUnlock(context, source) },
                        returnedFromSearch,
                        { returnedFromSearch = false },
                        homeViewModel,
                    )
                }

                // Every argument has a default, so routes built without an episode read season 0,
                // episode 0 and an empty content source.
                composable(
                    TvScreen.Detail.route,
                    arguments = listOf(
                        navArgument("type") {
                            type = NavType.StringType
                            defaultValue = ""
                        },
                        navArgument("id") {
                            type = NavType.StringType
                            defaultValue = ""
                        },
                        navArgument("preselectSeason") {
                            type = NavType.IntType
                            defaultValue = 0
                        },
                        navArgument("preselectEpisode") {
                            type = NavType.IntType
                            defaultValue = 0
                        },
                        navArgument("contentSource") {
                            type = NavType.StringType
                            defaultValue = ""
                        },
                    ),
                ) { entry ->
                    val type = entry.arguments?.getString("type") ?: ""
                    val id = entry.arguments?.getString("id") ?: ""
                    val preselectSeason = entry.arguments?.getInt("preselectSeason") ?: 0
                    val preselectEpisode = entry.arguments?.getInt("preselectEpisode") ?: 0
                    val contentSource = entry.arguments?.getString("contentSource") ?: ""
                    TvDetailScreen(
                        type,
                        id,
                        preselectSeason,
                        preselectEpisode,
                        contentSource,
                        { navController.popBackStack() },
                        { streamUrl, infoHash, title, poster, season, episode ->
                            if (defaultPlayer == "external") {
                                // The external path receives no content source. Only the built-in
                                // intent carries content_source.
                                launchExternalPlayer(type, id, title, poster, season, episode, streamUrl, infoHash)
                            } else {
                                val intent = Intent(context, PlayerActivity::class.java)
                                intent.putExtra("type", type)
                                intent.putExtra("contentId", id)
                                intent.putExtra("title", title)
                                intent.putExtra("poster", poster)
                                intent.putExtra("streamUrl", streamUrl)
                                intent.putExtra("infoHash", infoHash)
                                intent.putExtra("launch_source", "detail")
                                intent.putExtra("content_source", contentSource)
                                if (season > 0) {
                                    intent.putExtra("season", season)
                                }
                                if (episode > 0) {
                                    intent.putExtra("episode", episode)
                                }
                                playerLauncher.launch(intent)
                            }
                        },
                        { detailType, detailId ->
                            navController.navigate(TvScreen.Detail.createRoute(detailType, detailId))
                        },
                        { personId -> navController.navigate(TvScreen.CastDetail.createRoute(personId)) },
                        returnedFromCast,
                        { returnedFromCast = false },
                    )
                }

                composable(
                    TvScreen.CastDetail.route,
                    arguments = listOf(navArgument("personId") { type = NavType.IntType }),
                ) { entry ->
                    val personId = entry.arguments?.getInt("personId") ?: 0
                    TvCastDetailScreen(
                        personId,
                        {
                            // The flag is set before popping, so the Detail screen below already
                            // sees true when it returns.
                            returnedFromCast = true
                            navController.popBackStack()
                        },
                        { type, id -> navController.navigate(TvScreen.Detail.createRoute(type, id)) },
                    )
                }

                composable(TvScreen.Search.route) {
                    TvSearchScreen(
                        { type, id -> navController.navigate(TvScreen.Detail.createRoute(type, id)) },
                        { navController.popBackStack() },
                        { tab ->
                            selectedTab = tab
                            navController.popBackStack()
                        },
                        visibleTabs,
                        {
                            returnedFromSearch = true
                            navController.popBackStack()
                        },
                    )
                }

                composable(TvScreen.Devices.route) {
                    TvDevicesScreen({ navController.popBackStack() })
                }

                // The url argument defaults to empty.
                composable(
                    TvScreen.InstallAddon.route,
                    arguments = listOf(
                        navArgument("url") {
                            type = NavType.StringType
                            defaultValue = ""
                        },
                    ),
                ) {
                    // Kids profiles cannot install addons.
                    if (isKids) {
                        // On a kids profile the route pops itself once it is entered. This guards
                        // the destination even when it is reached other than through the deep-link
                        // effect.
                        LaunchedEffect(Unit) {
                            navController.popBackStack()
                        }
                    } else {
                        TvInstallAddonScreen({ navController.popBackStack() })
                    }
                }
            }
        }
    }
}

/**
 * Follows baseContext through the ContextWrapper chain until it reaches an Activity. It returns
 * null when the chain ends at a context that is neither an Activity nor a wrapper.
 */
private fun Context.findActivity(): Activity? {
    var current: Context = this
    while (true) {
        if (current is Activity) return current
        if (current !is ContextWrapper) return null
        current = current.baseContext
    }
}
