/*
 * Publishes a media session for the entry held in BackgroundPlayback.current and rebuilds it each
 * time that entry changes. A coroutine on the main dispatcher collects the flow: each emission
 * first releases any previous session, then either stops the service when the entry is null or
 * builds a new session around SessionPlayer(entry), adding the app-opening activity and, for
 * non-live entries, seek buttons. onGetSession hands controllers whatever session is current.
 * onDestroy cancels the collector before releasing the last session, so no further emission can
 * build a session during teardown.
 */
package com.norteren.doevstream.core.ui.playback

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.common.Player
import androidx.media3.session.CommandButton
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.norteren.doevstream.core.ui.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

// Foreground media-playback service. Exposes a MediaSession backed by whichever
// player the [BackgroundPlayback] entry currently holds.
class BackgroundPlaybackService : MediaSessionService() {

    /**
     * Main.immediate runs the collector on the main thread, where the session field and
     * addSession/removeSession are also used.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()

        scope.launch {
            // A StateFlow gives its current value on collect, so a service started after attach
            // still sees the entry at once.
            BackgroundPlayback.current.collect { entry ->
                session?.let {
                    // The old session is removed from the service before release, so it is never
                    // tracked after its player is let go.
                    removeSession(it)
                    it.release()
                }
                session = null
                if (entry == null) {
                    stopSelf()
                    return@collect
                }
                val builder = MediaSession.Builder(this@BackgroundPlaybackService, SessionPlayer(entry))
                    .setId("doevstream-${System.identityHashCode(entry)}")
                entry.openIntent?.let {
                    builder.setSessionActivity(
                        PendingIntent.getActivity(
                            this@BackgroundPlaybackService, 0, it,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                        ),
                    )
                }
                // Seekable sessions get skip-back / skip-forward buttons.
                if (!entry.live) {
                    // Live entries skip this layout and get no seek buttons.
                    builder.setCustomLayout(
                        listOf(
                            CommandButton.Builder(0xE059)
                                .setPlayerCommand(Player.COMMAND_SEEK_BACK)
                                .setDisplayName(getString(R.string.pip_back10))
                                .setSlots(CommandButton.SLOT_BACK)
                                .build(),
                            CommandButton.Builder(0xE056)
                                .setPlayerCommand(Player.COMMAND_SEEK_FORWARD)
                                .setDisplayName(getString(R.string.pip_forward10))
                                .setSlots(CommandButton.SLOT_FORWARD)
                                .build(),
                        ),
                    )
                }
                session = builder.build().also { addSession(it) }
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        session?.let {
            removeSession(it)
            it.release()
        }
        session = null
        super.onDestroy()
    }

    /**
     * May return null once the entry has been cleared or before the first session is built.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    // Keep the service while playback is wanted; stop it otherwise.
    override fun onTaskRemoved(rootIntent: Intent?) {
        val p = session?.player
        // A missing session yields null here, which also stops the service.
        if (p?.playWhenReady != true) stopSelf()
    }
}
