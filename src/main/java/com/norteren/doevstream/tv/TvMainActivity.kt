package com.norteren.doevstream.tv

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.ui.playback.LocalInPip
import com.norteren.doevstream.core.ui.playback.LocalPipHost
import com.norteren.doevstream.core.ui.playback.PipController
import com.norteren.doevstream.core.ui.playback.PipHost
import com.norteren.doevstream.core.ui.playback.pipSupported
import com.norteren.doevstream.core.ui.playback.rememberInPip
import com.norteren.doevstream.feature.player.PlayerActivity
import com.norteren.doevstream.tv.livetv.FlavorIptv
import com.norteren.doevstream.tv.navigation.TvNavHost
import com.norteren.doevstream.tv.ui.profile.LocaleViewModel
import com.norteren.doevstream.tv.ui.theme.TvTheme
import com.norteren.doevstream.tv.util.TvDeepLinkCoordinator
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The TV launcher activity: shows [TvNavHost] in the TV theme, follows send-to-TV requests while
 * started, and hands an incoming add-on link to the deep-link coordinator, which opens the installer.
 */
@AndroidEntryPoint
class TvMainActivity : Hilt_TvMainActivity() {

    @Inject lateinit var deepLinkCoordinator: TvDeepLinkCoordinator

    @Inject lateinit var prefs: AppPreferences

    @Inject lateinit var sendToTv: SendToTvReceiver

    /** Picture-in-picture with the player on screen, where the TV has it (null otherwise), as PlayerActivity has its own. */
    private var pipHost: PipHost? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (pipSupported(this)) pipHost = PipHost(PipController(this))
        handleAddonLink(intent)
        if (savedInstanceState == null) openWatchNext(intent)
        setContent {
            // The stored language (the active profile's, else the app's) applied to the screens'
            // configuration, as PlayerActivity applies its own.
            val language by hiltViewModel<LocaleViewModel>().appLanguage.collectAsState()
            val configuration = LocalConfiguration.current
            val context = LocalContext.current
            val resolved = remember(configuration, language) { Configuration(configuration).apply { setLocale(Locale(language)) } }
            val resources = remember(resolved) { context.createConfigurationContext(resolved).resources }
            CompositionLocalProvider(
                LocalConfiguration provides resolved,
                LocalResources provides resources,
                LocalPipHost provides pipHost,
                LocalInPip provides rememberInPip(activity = this),
            ) {
                TvTheme {
                    FlavorIptv.WarmUpAfterFirstFrame()
                    TvNavHost(onRouteChanged = sendToTv::onRouteChanged)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) { sendToTv.run(this@TvMainActivity) }
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Home/recents: let the PiP controller decide whether to minimize.
        pipHost?.controller?.onUserLeaveHint()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleAddonLink(intent)
        openWatchNext(intent)
    }

    // A Watch Next card (TvRecommendationsManager) names its title with the player's extras: it
    // resumes in the player, as a send-to-TV request opens it.
    private fun openWatchNext(intent: Intent?) {
        if (intent?.getStringExtra("contentId") == null) return
        startActivity(Intent(this, PlayerActivity::class.java).putExtras(intent))
    }

    // An add-on is linked as stremio://…/manifest.json or https://…/manifest.json.
    private fun handleAddonLink(intent: Intent?) {
        if (intent?.action != Intent.ACTION_VIEW) return
        val url = intent.dataString ?: return
        if (url.startsWith("stremio://") || url.substringBefore('?').endsWith("/manifest.json")) {
            deepLinkCoordinator.setPendingAddonUrl(url)
        }
    }
}
