package com.norteren.doevstream.feature.player

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.ui.playback.LocalInPip
import com.norteren.doevstream.core.ui.playback.PipController
import com.norteren.doevstream.core.ui.playback.isTvDevice
import com.norteren.doevstream.core.ui.playback.pipSupported
import com.norteren.doevstream.core.ui.playback.rememberInPip
import com.norteren.doevstream.core.ui.theme.DoevStreamTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Locale
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Fullscreen playback screen. Hands a small set of "result" extras back to the
 * caller when it finishes.
 */
@Suppress("TooManyFunctions")
@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity() {

    private val viewModel: PlayerViewModel by viewModels()

    @Inject lateinit var appPreferences: AppPreferences

    @Inject lateinit var watchProfiles: WatchProfileRepository

    /** Whether this device is a TV; resolved once on first use. */
    private val isTv: Boolean by lazy { isTvDevice(this) }

    /** Set once the exit has been handed to the view model; reset in [onResume]. */
    private var exitSaved: Boolean = false

    /**
     * The app language: the active profile's language when it is set and not blank,
     * otherwise the app-level preference, falling back to the device locale
     * ([appLocale]) when that is blank.
     */
    private fun appLanguage(): Flow<String> =
        combine(
            appPreferences.appLanguage,
            appPreferences.activeProfileId,
            watchProfiles.observeAll(),
        ) { language, profileId, profiles ->
            profiles.firstOrNull { it.id == profileId }
                ?.languageCode
                ?.takeIf { it.isNotBlank() }
                ?: language.orEmpty().ifBlank { appLocale.language }
        }

    /** The device locale, captured when the activity is constructed. */
    private val appLocale: Locale = Locale.getDefault()

    /** Applies [appLocale] to the base context's configuration. */
    override fun attachBaseContext(newBase: Context) {
        // A copy of the configuration, so the base context's own configuration is never changed.
        // appLocale is already set here because property initializers run in the constructor,
        // before the framework calls attachBaseContext.
        val resolved = Configuration(newBase.resources.configuration)
        resolved.setLocale(appLocale)
        super.attachBaseContext(newBase.createConfigurationContext(resolved))
    }

    /**
     * Picture-in-picture, created in [onCreate] when the device and OS support it
     * (null otherwise).
     */
    private var pip: PipController? = null

    /**
     * The background-play preference, mirrored from [AppPreferences] while the
     * activity is alive. Never updated on a TV.
     */
    private val backgroundPlay = MutableStateFlow(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // pip stays null when picture-in-picture isn't supported, and onPause then treats every
        // pause as an exit.
        if (pipSupported(this)) pip = PipController(this)

        // On a TV the flow is never fed, so backgroundPlay stays false; keepsPlaying also checks
        // isTv.
        if (!isTv) {
            lifecycleScope.launch {
                appPreferences.backgroundPlay.collect { backgroundPlay.value = it }
            }
        }
        // Landscape is forced only when the caller asks for it; otherwise the orientation is left
        // as it is.
        if (intent.getBooleanExtra(EXTRA_LANDSCAPE, false)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Keeps the screen awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }.also { window.attributes = it }
        }

        // Hidden again in onResume and whenever the window regains focus, since either can bring
        // the bars back.
        hideSystemBars()

        // Back finishes the player with a result for the caller.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishWithResult()
            }
        })

        // Resolved before the first frame, so the first composition already uses
        // the right language.
        val startLanguage = runBlocking(EmptyCoroutineContext) { appLanguage().first() }
        // startLanguage came from blocking the main thread until all three sources emit, because
        // combine emits nothing until each source has a value.
        setContent { localizedContent(startLanguage) }

        // Finish when the view model signals it, while the activity is at least STARTED.
        lifecycleScope.launch {
            // Collection stops below STARTED and restarts when the activity is started again.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.finishSignal.collect { finish() }
            }
        }
    }

    @Composable
    private fun localizedContent(initialLanguage: String) {
        // Seeded with the language resolved in onCreate.
        val languageFlow = remember { appLanguage() }
        val languageCode by languageFlow.collectAsState(initial = initialLanguage)
        // Built from a bare language code, e.g. "de" gives Locale("de") with no country.
        val locale = remember(languageCode) { Locale(languageCode) }
        // Compose this activity's configuration and context against the chosen locale.
        // Rebuilt only when the locale or the device configuration changes.
        val configuration = LocalConfiguration.current
        val localeContext = LocalContext.current
        // Keyed on both inputs, so a rotation, which brings a new LocalConfiguration, rebuilds it
        // with the chosen locale still applied.
        val (resolvedConfiguration, resolvedContext) = remember(configuration, locale) {
            val resolved = Configuration(configuration).apply { setLocale(locale) }
            val overridden = localeContext.createConfigurationContext(resolved).resources
            Pair(resolved, ResourcesOverrideContext(localeContext, overridden))
        }
        // Runs after every successful composition so that lookups made through the activity's own
        // resources, not LocalContext, also see the chosen locale.
        SideEffect {
            @Suppress("DEPRECATION")
            resources.updateConfiguration(resolvedConfiguration, resources.displayMetrics)
        }
        // For example, a language code of "ar" gives Rtl and "en" gives Ltr.
        val layoutDirection = if (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL) {
            LayoutDirection.Rtl
        } else {
            LayoutDirection.Ltr
        }
        CompositionLocalProvider(
            LocalConfiguration provides resolvedConfiguration,
            LocalContext provides resolvedContext,
            LocalLayoutDirection provides layoutDirection,
            LocalInPip provides rememberInPip(activity = this),
        ) {
            themedContent()
        }
    }

    /** The player's UI, inside the app theme. */
    @Composable
    private fun themedContent() {
        DoevStreamTheme {
            val backgroundPlayEnabled by backgroundPlay.collectAsState()
            // onExit goes through the back dispatcher, so it ends in the same finishWithResult
            // path as the back key.
            PlayerScreen(
                type = contentType,
                contentId = contentId,
                title = intent.getStringExtra(EXTRA_TITLE).orEmpty(),
                episodeTitle = intent.getStringExtra(EXTRA_EPISODE_TITLE).orEmpty(),
                poster = intent.getStringExtra(EXTRA_POSTER),
                initialStreamUrl = intent.getStringExtra(EXTRA_STREAM_URL),
                initialInfoHash = intent.getStringExtra(EXTRA_INFO_HASH),
                initialSeason = intent.getIntExtra(EXTRA_SEASON, 0),
                initialEpisode = intent.getIntExtra(EXTRA_EPISODE, 0),
                initialEpisodeThumbnailUrl = intent.getStringExtra(EXTRA_EPISODE_THUMBNAIL),
                contentSource = intent.getStringExtra(EXTRA_CONTENT_SOURCE).orEmpty(),
                localFile = intent.getBooleanExtra(EXTRA_LOCAL_FILE, false),
                onExit = { onBackPressedDispatcher.onBackPressed() },
                onPlaybackFinished = { finishWithResult() },
                pipController = pip,
                backgroundPlay = backgroundPlayEnabled && !isTv,
            )
        }
    }

    /** Reports what was played back to the caller, then finishes. */
    private fun finishWithResult() {
        // Season and episode are the launch values, 0 when they were not passed.
        val result = Intent().apply {
            putExtra(EXTRA_RESULT_TYPE, contentType)
            putExtra(EXTRA_RESULT_ID, contentId)
            putExtra(EXTRA_RESULT_SEASON, intent.getIntExtra(EXTRA_SEASON, 0))
            putExtra(EXTRA_RESULT_EPISODE, intent.getIntExtra(EXTRA_EPISODE, 0))
            // Echo the launch source back to the caller.
            putExtra(EXTRA_LAUNCH_SOURCE, intent.getStringExtra(EXTRA_LAUNCH_SOURCE))
            putExtra(EXTRA_RESULT_FINISHED, viewModel.playbackFinished)
            putExtra(EXTRA_RESULT_COMPLETED_COUNT, viewModel.completedTitles)
        }
        setResult(RESULT_OK, result)
        finish()
    }

    /**
     * Runs shortly after [onPause]: hands the exit to the view model once, unless it
     * was already saved, the activity is in picture-in-picture, finishing, or has
     * been resumed again.
     */
    private fun handlePause() {
        if (exitSaved || isInPictureInPictureMode || isFinishing) return
        // Resumed again within the delay means the pause didn't last, so nothing is saved.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        // Set before the call, so onStop doesn't save the same exit a second time.
        exitSaved = true
        viewModel.onLifecyclePause()
    }

    override fun onPause() {
        super.onPause()
        window.decorView.let { decor ->
            val pip = pip
            if (pip == null || isFinishing) {
                // No PiP, or a real exit: hand back at once and mark saved.
                exitSaved = true
                viewModel.onLifecyclePause()
                return
            }
            // With background play the player keeps running, so no exit is saved here; onStop
            // makes the same check.
            if (keepsPlaying()) return
            // Checked again a little later, once a possible PiP transition has happened.
            decor.postDelayed({ handlePause() }, 400L)
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Home/recents: let the PiP controller decide whether to minimize.
        pip?.onUserLeaveHint()
    }

    override fun onStop() {
        super.onStop()
        // Save the exit unless already saved, finishing, or playback keeps running.
        if (!exitSaved && !isFinishing && !keepsPlaying()) {
            // Stays true until onResume clears it, so a single exit is handed over at most once.
            exitSaved = true
            viewModel.onLifecyclePause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Allow the next exit to be saved again.
        exitSaved = false
        hideSystemBars()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideSystemBars()
    }

    /**
     * Always false on a TV, whatever the preference holds.
     */
    private fun keepsPlaying(): Boolean = !isTv && backgroundPlay.value

    private fun hideSystemBars() {
        val window = window
        val decorView = window.decorView
        // Picks the implementation for the running API level (30+, 35+ or the older flags).
        val insetsController = WindowInsetsControllerCompat(window, decorView)
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * Read from the intent on every access; a missing extra gives "".
     */
    private val contentId: String get() = intent.getStringExtra(EXTRA_CONTENT_ID).orEmpty()

    /**
     * Empty when EXTRA_TYPE is missing, and that empty value is also what gets returned as the
     * result type.
     */
    private val contentType: String get() = intent.getStringExtra(EXTRA_TYPE).orEmpty()

    companion object {
        /** Intent extras describing the content to open. */
        const val EXTRA_TYPE: String = "type"
        const val EXTRA_CONTENT_ID: String = "contentId"
        const val EXTRA_TITLE: String = "title"
        const val EXTRA_EPISODE_TITLE: String = "episodeTitle"
        const val EXTRA_POSTER: String = "poster"
        const val EXTRA_STREAM_URL: String = "streamUrl"
        const val EXTRA_INFO_HASH: String = "infoHash"
        const val EXTRA_SEASON: String = "season"
        const val EXTRA_EPISODE: String = "episode"
        const val EXTRA_EPISODE_THUMBNAIL: String = "episodeThumbnailUrl"
        const val EXTRA_CONTENT_SOURCE: String = "content_source"
        const val EXTRA_LAUNCH_SOURCE: String = "launch_source"
        const val LAUNCH_SOURCE_DOWNLOAD: String = "download"
        const val LAUNCH_SOURCE_RESUME: String = "resume"

        const val EXTRA_LOCAL_FILE: String = "local_file"
        const val EXTRA_LANDSCAPE: String = "landscape"

        /** Result extras handed back when the player finishes. */
        const val EXTRA_RESULT_TYPE: String = "result_type"
        const val EXTRA_RESULT_ID: String = "result_id"
        const val EXTRA_RESULT_SEASON: String = "result_season"
        const val EXTRA_RESULT_EPISODE: String = "result_episode"
        const val EXTRA_RESULT_FINISHED: String = "result_finished"
        const val EXTRA_RESULT_COMPLETED_COUNT: String = "result_completed_count"
        const val LAUNCH_SOURCE_SEND_TO_TV: String = "send_to_tv"
        const val LAUNCH_SOURCE_EPISODE: String = "episode"
        const val LAUNCH_SOURCE_DETAIL: String = "detail"
    }
}
