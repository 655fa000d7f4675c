package com.norteren.doevstream.tv

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.tv.livetv.FlavorIptv
import com.norteren.doevstream.tv.navigation.TvNavHost
import com.norteren.doevstream.tv.ui.theme.TvTheme
import com.norteren.doevstream.tv.util.TvDeepLinkCoordinator
import dagger.hilt.android.AndroidEntryPoint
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleAddonLink(intent)
        setContent {
            TvTheme {
                FlavorIptv.WarmUpAfterFirstFrame()
                TvNavHost(onRouteChanged = sendToTv::onRouteChanged)
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) { sendToTv.run(this@TvMainActivity) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleAddonLink(intent)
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
