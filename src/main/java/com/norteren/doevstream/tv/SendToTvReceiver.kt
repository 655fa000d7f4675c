package com.norteren.doevstream.tv

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.norteren.doevstream.R
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.PlayRequestRepository
import com.norteren.doevstream.core.supabase.RemotePlayRequest
import io.github.jan.supabase.auth.status.SessionStatus
import com.norteren.doevstream.feature.player.PlayerActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * TV side of the "Send to TV" feature: listens for play requests (Supabase Realtime
 * `play_requests` table) addressed to this device and launches them in [PlayerActivity].
 *
 * Requests are filtered on this device's `prefs.getOrCreateDeviceId()`. The listener only
 * connects while a session is authenticated.
 */
class SendToTvReceiver(
    private val authRepo: AuthRepository,
    private val prefs: AppPreferences,
    private val requests: PlayRequestRepository
) {
    // Whether the current top-level route is an in-app route (set by onRouteChanged).
    @Volatile private var inApp = false

    // Set when a request arrives while no profile is chosen; the listener replays it the moment
    // one is chosen, while the 2-minute window is still open.
    @Volatile private var catchUpDeferred = false

    // Set when the play_requests table is missing: the listener then shuts off instead of
    // retrying.
    @Volatile private var tableMissing = false

    // Signalled on entering the app while a catch-up is deferred.
    private val enteredApp = Channel<Unit>(Channel.CONFLATED)

    /** Call on every top-level navigation route change. */
    fun onRouteChanged(route: String?) {
        val wasInApp = inApp
        inApp = isInAppRoute(route)
        // The signal is sent only on the transition into the app, so moving between in-app routes
        // doesn't rescan.
        if (inApp && !wasInApp && catchUpDeferred) enteredApp.trySend(Unit)
    }

    suspend fun run(activity: Activity) = coroutineScope {
        // Follow the session rather than only the initial Initializing->Authenticated
        // transition: an account switch or a sign-out/sign-in restarts the listener.
        authRepo.sessionFlow
            .filter { it !is SessionStatus.Initializing }
            .map { it is SessionStatus.Authenticated }
            .distinctUntilChanged()
            .collectLatest { authenticated ->
                if (!authenticated || tableMissing) return@collectLatest
                // Runs only while authenticated and the table exists. The next session change
                // cancels this listen through collectLatest.
                val deviceId = prefs.getOrCreateDeviceId()
                listen(activity, deviceId)
            }
    }

    /** Replays whatever is waiting for this device, then listens for new requests, retrying a
     *  dropped connection with a backoff. The failure count resets only after a request is
     *  delivered, so a connection that keeps dropping before delivering anything doesn't retry
     *  in a hot loop. */
    private suspend fun listen(activity: Activity, deviceId: String) = coroutineScope {
        // Catch-up on entering the app: otherwise a deferred request would only be seen on the
        // next reconnect.
        val enterScan = launch {
            // The channel is conflated, so several app entries collapse into one signal. The state
            // is checked again because it may have changed since the send.
            for (signal in enteredApp) { if (catchUpDeferred && inApp) { catchUpDeferred = false; catchUp(activity, deviceId) } }
        }
        var consecutiveFailures = 0
        while (true) {
            if (inApp) {
                // Only a missing table ends the loop. Both true and false go on to the live
                // subscription.
                catchUpDeferred = false; if (catchUp(activity, deviceId) == null) break
            } else catchUpDeferred = true
            runCatching {
                requests.inserts(deviceId).collect {
                    consecutiveFailures = 0
                    play(activity, it)
                }
            }.onFailure {
                // runCatching also catches cancellation, so without this rethrow a collectLatest
                // restart would leave this loop running.
                if (it is CancellationException) throw it  // re-cancellar; si no, el collector viejo queda vivo sorbiendo catch-ups
                SafeLog.w("SendToTv", "listener stopped: ${it.javaClass.simpleName}")
            }
            // A subscription that ends normally also counts as a failure. The count only resets
            // inside collect, when a request actually arrives.
            consecutiveFailures++
            delay(sendToTvBackoffMs(consecutiveFailures))
        }
        // Reached only after the break. coroutineScope waits for its children, so listen would
        // never return without this cancel.
        enterScan.cancel()
    }

    /** Plays the first waiting request and discards the older ones. false when nothing was
     *  launched, null when the play_requests table is missing. */
    private suspend fun catchUp(activity: Activity, deviceId: String): Boolean? {
        // Failures other than a missing table count as nothing waiting, so the live listener still
        // connects.
        val ordered = requests.pending(deviceId)
            .onFailure { e ->
                if (isMissingTable(e)) {
                    // Permanent schema state, not a transient failure: stop the retry loop.
                    tableMissing = true
                    SafeLog.w("SendToTv", "play_requests table missing (sql/024 not run): off")
                    // onFailure is inline, so this returns from catchUp itself.
                    return null
                }
            }
            .getOrDefault(emptyList())
        SafeLog.d("SendToTv", "catch-up: ${ordered.size} waiting")
        if (ordered.isEmpty()) return false
        return playNewest(activity, ordered)
    }

    private suspend fun canPlay(): Boolean {
        if (!inApp) {
            catchUpDeferred = true
            SafeLog.d("SendToTv", "request received, no profile chosen: plays when one is chosen (within 2 min)")
            return false
        }
        // Being in the app is not enough: without an active profile the request is deferred the
        // same way.
        if (prefs.activeProfileId.firstOrNull() == null) {
            catchUpDeferred = true
            SafeLog.d("SendToTv", "request received, no profile chosen: plays when one is chosen (within 2 min)")
            return false
        }
        return true
    }

    private suspend fun play(activity: Activity, req: RemotePlayRequest): Boolean {
        if (!canPlay()) return false
        // If the claim fails or doesn't return the row, nothing was played -> false.
        val claimed = requests.claim(req.id).getOrNull() ?: return false
        SafeLog.d("SendToTv", "playing ${claimed.contentType} ${claimed.contentId} S${claimed.season ?: 0}E${claimed.episode ?: 0}")
        // play runs in a coroutine, and the Toast and startActivity are posted to the UI thread.
        activity.runOnUiThread { launchPlayback(activity, claimed) }
        return true
    }

    /** Older waiting requests are discarded with one batch call; a failure there doesn't stop
     *  playing the first one. */
    private suspend fun playNewest(activity: Activity, ordered: List<RemotePlayRequest>): Boolean {
        // Checked before discarding, so a deferred catch-up keeps the older requests.
        if (!canPlay()) return false
        // Everything after the first element is discarded. For example, 3 waiting means 2 are
        // discarded and the first is played.
        val older = ordered.drop(1)
        if (older.isNotEmpty()) {
            // The discard result is ignored, so a failure here doesn't block playback.
            requests.discard(older.map { it.id })
            SafeLog.d("SendToTv", "catch-up: ${older.size} older request(s) cleared")
        }
        return play(activity, ordered.first())
    }

    private fun launchPlayback(activity: Activity, req: RemotePlayRequest) {
        Toast.makeText(activity, activity.getString(R.string.send_to_tv_playing), Toast.LENGTH_SHORT).show()
        val intent = Intent(activity, PlayerActivity::class.java).apply {
            putExtra("type", req.contentType)
            putExtra("contentId", req.contentId)
            putExtra("title", req.title ?: "")
            putExtra("poster", req.poster)
            putExtra("streamUrl", req.streamUrl)
            putExtra("launch_source", "send_to_tv")
            // A season or episode of 0 or less is left out rather than passed as an extra.
            val season = req.season?.takeIf { it > 0 }
            if (season != null) putExtra("season", season)
            val episode = req.episode?.takeIf { it > 0 }
            if (episode != null) putExtra("episode", episode)
            // If PlayerActivity is already on top, it receives the intent instead of a second
            // instance being created.
            addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        activity.startActivity(intent)
    }
}
