package com.norteren.doevstream.feature.livetv.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.accessibility.CaptioningManager
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.PlaybackException
import androidx.media3.common.Tracks
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.norteren.doevstream.core.network.NetworkGate
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.buildStreamUrl
import com.norteren.doevstream.core.ui.playback.BackgroundPlayback
import com.norteren.doevstream.core.ui.playback.isTvDevice
import com.norteren.doevstream.core.ui.util.DeviceTier
import com.norteren.doevstream.feature.livetv.ChannelPayload
import com.norteren.doevstream.feature.livetv.LiveChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.CancellationException

/**
 * Whether the user has captions enabled in the system accessibility
 * settings. Any failure to query the captioning service yields false.
 */
fun captionsWanted(context: Context): Boolean = try {
    (context.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager).isEnabled
} catch (_: Throwable) {
    // A missing captioning service fails the cast and lands here too.
    false
}

/**
 * Plays add-on channels through their own stream sources: resolves the
 * channel's meta into stream candidates via the Stremio add-on protocol,
 * then walks across the candidate links itself.
 *
 * *   **Per-link time budget:** ~15 s to show a first frame, else the next
 *     link.
 * *   **Watchdog:** a channel stuck BUFFERING for 10 s gets tuned in again;
 *     repeated long stalls within 3 minutes switch to the next link.
 */
class LiveAddonPlayback(
    private val context: Context,
    private val service: StremioAddonService,
    private val scope: CoroutineScope,
) {
    /**
     * Idle after stop(), Loading while a link is being tried, Playing from the first READY, Failed
     * when no links were found or all were tried.
     */
    sealed interface State {
        data object Idle : State
        data class Loading(val channelKey: String) : State
        data class Playing(val channelKey: String) : State
        data class Failed(val channelKey: String) : State
    }

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    /** Called with the channel key once the player first reaches READY. */
    var onStarted: ((String) -> Unit)? = null

    private var exo: ExoPlayer? = null
    private var job: Job? = null
    private var currentKey: String? = null

    /** Candidate links for the current channel; [index] is the one playing. */
    private var candidates = listOf<String>()
    private var index = 0

    /** True once the current link actually produced a first frame. */
    private var firstFrame = false
    private var startedAt = 0L

    /** Fires if the first picture never arrives — then the next link goes up. */
    private var watchdog: Job? = null

    /**
     * When the player entered BUFFERING with playWhenReady on — the watchdog
     * acts only if that stall is still the same one after a grace window.
     */
    private var stallSince = 0L

    /** Stall points inside a rolling window — repeat offenders switch links. */
    private val longStalls = ArrayDeque<Long>()

    private val mainHandler = Handler(Looper.getMainLooper())

    /** One HTTP data source factory shared by all links; its user agent is reset per channel. */
    private val http = DefaultHttpDataSource.Factory()
        .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
        .setAllowCrossProtocolRedirects(true)

    private val isTv by lazy { isTvDevice(context) }

    init {
        // Closing the network gate pauses the player; reopening resumes it
        // if the gate was what paused it.
        scope.launch {
            // True while the gate is what paused the player — lets the reopen
            // resume it without un-pausing a pause the user or lifecycle made.
            var pausedByGate = false
            NetworkGate.state.collect { gate ->
                val p = exo ?: return@collect
                if (gate is NetworkGate.State.Closed) {
                    // Only a playing player is paused here, so a pause made by the user or
                    // lifecycle is never later lifted by the gate.
                    if (p.playWhenReady) {
                        p.playWhenReady = false
                        pausedByGate = true
                    }
                } else if (pausedByGate) {
                    pausedByGate = false
                    // [lifecyclePaused] — never un-pause across a lifecycle pause.
                    if (currentKey != null && !lifecyclePaused) {
                        // The player is prepared again before resuming, since the link may have
                        // errored or gone idle while the network was down.
                        p.prepare()
                        p.playWhenReady = true
                    }
                } else if (currentKey != null && p.playerError != null) {
                    // A link kept through the outage under a user or lifecycle pause is prepared
                    // again too; prepare() leaves the pause as it is.
                    p.prepare()
                }
            }
        }
    }

    /** True once a player has been built. */
    val hasPlayer: Boolean get() = exo != null

    /** True while a channel is selected. */
    val isActive: Boolean get() = currentKey != null

    private val _buffering = MutableStateFlow(false)

    /** True while the player is buffering. */
    val buffering: StateFlow<Boolean> = _buffering

    /** Set by [pause] and cleared only by [resume]; the network gate never
     *  un-pauses the player while it is set. */
    @Volatile
    private var lifecyclePaused = false

    fun pause() {
        lifecyclePaused = true
        // Watchdogs stay armed, but mayAct() keeps them from acting while this pause holds.
        exo?.playWhenReady = false
    }

    fun resume() {
        lifecyclePaused = false
        // Don't wake a player while the gate is closed.
        if (!NetworkGate.isClosed && currentKey != null) exo?.playWhenReady = true
    }

    /**
     * Tune to [channel], cycling through the add-on's streams until one plays.
     * No-op if the channel isn't an add-on channel or is already active and
     * not failed.
     */
    fun play(channel: LiveChannel) {
        val payload = channel.payload
        if (payload !is ChannelPayload.Addon) return
        // A Failed channel can be played again; any other state of the same channel is kept.
        if (currentKey == channel.key && _state.value !is State.Failed) return
        stop()
        currentKey = channel.key
        _state.value = State.Loading(channel.key)
        // The factory is shared, so a user agent set by playDirectAny() would otherwise carry over
        // to this channel.
        http.setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
        job = scope.launch {
            val srcUrls = try {
                // A fetch that exceeds 15 s yields no links, so the channel goes Failed.
                withTimeoutOrNull(15_000L) {
                    service.getStreams(
                        buildStreamUrl(payload.addonBase, payload.type, payload.id),
                    ).allStreams.mapNotNull { url -> url.url?.takeIf { it.startsWith("http") } }
                } ?: emptyList()
            } catch (je: CancellationException) {
                // Rethrown so a cancel from stop() ends the job instead of being logged as a fetch
                // failure and marking the channel Failed.
                throw je
            } catch (e: Exception) {
                SafeLog.w(TAG, "streams fetch failed: ${e.javaClass.simpleName}")
                emptyList()
            }

            // A newer play() or stop() may have replaced the channel during the fetch. This result
            // must not start playback for it.
            if (currentKey != channel.key) return@launch

            if (srcUrls.isEmpty()) {
                _state.value = State.Failed(channel.key)
                return@launch
            }
            candidates = srcUrls
            index = 0
            start(srcUrls[0])
        }
    }

    /**
     * Play a single link returned by [resolve], together with an optional
     * user agent for it.
     */
    fun playDirect(key: String, resolve: suspend () -> Pair<String?, String?>) {
        // A null link becomes an empty list, so the channel goes Failed.
        playDirectAny(key) { val (u, h) = resolve(); listOfNotNull(u) to h }
    }

    /** Multi-candidate variant: all of the resolver's links become the play
     *  chain and are tried one after another. */
    fun playDirectAny(key: String, resolve: suspend () -> Pair<List<String>, String?>) {
        if (currentKey == key && _state.value !is State.Failed) return
        stop()
        currentKey = key
        _state.value = State.Loading(key)
        job = scope.launch {
            val (urls, headers) = try {
                resolve()
            } catch (je: CancellationException) {
                throw je
            } catch (e: Exception) {
                // A resolver error is treated as no links, and the channel goes Failed without a
                // log line.
                emptyList<String>() to null
            }
            if (currentKey != key) return@launch
            // Only blank links are dropped; unlike play(), links aren't limited to http ones.
            val good = urls.filter { it.isNotBlank() }
            if (good.isEmpty()) {
                _state.value = State.Failed(key)
                return@launch
            }
            candidates = good
            index = 0
            // The user agent stays on the shared factory until the next play() or playDirectAny()
            // replaces it.
            http.setUserAgent(
                headers?.takeIf { it.isNotBlank() }
                    ?: "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36",
            )
            start(good[0])
        }
    }

    /** Move to the next candidate link, or fail once all are tried. */
    private fun next() {
        val key = currentKey ?: return
        // After the last candidate, index ends equal to candidates.size.
        index++
        if (index < candidates.size) {
            _state.value = State.Loading(key)
            start(candidates[index])
            return
        }
        // All candidates tried.
        watchdog?.cancel()
        exo?.stop()
        _state.value = State.Failed(key)
    }

    /** Short, log-safe form of the current channel key. */
    private fun diagKey(): String {
        val key = currentKey ?: return "-"
        // With the key "tv:channel-news-0123456789" this gives "channe…23456789". A key without
        // ':' is used whole for the first part.
        return key.substringAfter(':').take(6) + "\u2026" + key.takeLast(8)
    }

    fun setVolume(v: Float) { exo?.volume = v }

    fun player(): ExoPlayer {
        val p = exo
        if (p != null) return p
        // The player is built lazily on first use and reused until release().
        return build().also { exo = it }
    }

    fun stop() {
        job?.cancel(); job = null
        watchdog?.cancel(); watchdog = null
        longStalls.clear()
        currentKey = null
        candidates = emptyList()
        // Media items are cleared so a later prepare() can't bring the old link back.
        exo?.stop(); exo?.clearMediaItems()
        _state.value = State.Idle
    }

    fun release() {
        stop()
        exo?.release()
        exo = null
    }

    private fun build(): ExoPlayer {
        // Low-tier devices get a smaller buffer.
        val lowTier = com.norteren.doevstream.core.ui.util.DeviceTier.isLowTier(context)
        val player = ExoPlayer.Builder(context)
            .setRenderersFactory(
                DefaultRenderersFactory(context)
                    .setEnableDecoderFallback(true)
                    .setEnableAudioTrackPlaybackParams(true),
            )
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(DefaultDataSource.Factory(context, http)),
            )
            .apply { if (lowTier) setLoadControl(LiveBufferPolicy.lowTierLoadControl()) }
            .build()
        // Off Android TV: background-playback audio attributes with focus
        // handling, and pause when audio becomes noisy.
        if (!isTv) {
            // The true flag hands audio focus handling to the player.
            player.setAudioAttributes(BackgroundPlayback.audioAttributes(), true)
            player.setHandleAudioBecomingNoisy(true)
        }
        // Text tracks stay off unless captions are wanted.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !captionsWanted(context))
            .build()
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Updated before the key check, so buffering is reported even with no channel
                // selected.
                _buffering.value = playbackState == Player.STATE_BUFFERING
                val key = currentKey ?: return
                // Playing is set once per Loading, so onStarted fires again after a link hop but
                // not after a retune, which leaves the state at Playing.
                if (playbackState == Player.STATE_READY &&
                    _state.value !is State.Playing) {
                    _state.value = State.Playing(key)
                    // A channel that reaches READY counts as started.
                    onStarted?.invoke(key)
                }
                // A live link that ends is treated like a failed one and the next link goes up.
                if (playbackState == Player.STATE_ENDED) next()
            }
            override fun onPlayerError(error: PlaybackException) {
                SafeLog.w(
                    TAG,
                    "stream failed: ${error.errorCodeName} (${diagKey()} try ${index + 1}/${candidates.size})",
                )
                // Behind the live window the stream just needs to re-sync — jump
                // back to the live edge instead of burning a link hop.
                if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                    // Re-prepares the same link at its live edge; index is unchanged and no
                    // candidate is used up.
                    exo?.apply { seekToDefaultPosition(); prepare() }
                } else if (NetworkGate.isClosed) {
                    // While the network is down the link is kept; reopening the gate prepares
                    // it again instead of using up a candidate.
                    SafeLog.i(TAG, "network down (${diagKey()}): link kept")
                } else {
                    next()
                }
            }
            override fun onRenderedFirstFrame() {
                val ms = System.currentTimeMillis() - startedAt
                SafeLog.i(TAG, "first frame ${diagKey()} after $ms ms")
                firstFrame = true
            }
            override fun onTracksChanged(tracks: Tracks) {
                val dump = tracks.groups
                    .mapNotNull { group ->
                        val type = when (group.type) {
                            C.TRACK_TYPE_VIDEO -> "video"
                            C.TRACK_TYPE_AUDIO -> "audio"
                            else -> return@mapNotNull null
                        }
                        // Only the first track of each group is described in the log.
                        val f = group.getTrackFormat(0)
                        val size = if (group.type == C.TRACK_TYPE_VIDEO) " ${f.width}x${f.height}" else ""
                        val mime = f.sampleMimeType
                        val codecs = f.codecs?.let { "($it)" }.orEmpty()
                        "$type=$mime$codecs$size supported=${group.isSupported} " +
                            "selected=${(0 until group.length).any { group.isTrackSelected(it) }}"
                    }
                    .joinToString("; ")
                SafeLog.i(TAG, "tracks ${diagKey()}: ${dump.ifEmpty { "none" }}")
                // Video demuxed but no decoder can take it — audio plays over a
                // black screen. Hop links instead.
                val videoGroups = tracks.groups.filter { it.type == C.TRACK_TYPE_VIDEO }
                if (videoGroups.isNotEmpty() && videoGroups.none { it.isSupported }) {
                    SafeLog.w(TAG, "video not decodable here (${diagKey()}): next link")
                    // Posted so the link switch runs after this listener callback returns, not
                    // inside it.
                    mainHandler.post { next() }
                }
            }
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (exo == null) return
                // A player that wants to play but is buffering is a stall in
                // the making.
                if (!isPlaying && exo!!.playWhenReady &&
                    exo!!.playbackState == Player.STATE_BUFFERING
                ) {
                    // The timestamp is both the stall start and its identity for watchStall().
                    stallSince = System.currentTimeMillis()
                    SafeLog.i(TAG, "stall start ${diagKey()}")
                    watchStall(stallSince)
                }
                // stallSince of 0 means no stall is in progress.
                if (isPlaying && stallSince > 0) {
                    SafeLog.i(TAG, "stall end ${diagKey()} after ${System.currentTimeMillis() - stallSince} ms")
                    stallSince = 0
                }
            }
        })
        return player
    }

    /** Whether the watchdogs may act: the player wants to play, no lifecycle
     *  pause, the gate is open and a channel is selected. */
    private fun mayAct() = exo?.playWhenReady == true && !lifecyclePaused &&
        !NetworkGate.isClosed && currentKey != null

    /** Plays [url] and arms the first-picture watchdog. */
    private fun start(url: String) {
        startedAt = System.currentTimeMillis()
        // Resets the stall marker so a stall watcher from the previous link finds no matching
        // stall.
        stallSince = 0L
        firstFrame = false
        watchFirstPicture(startedAt)
        SafeLog.i(
            TAG,
            "start ${diagKey()} try ${index + 1}/${candidates.size} ${url.substringAfterLast('.').take(5)}",
        )
        val p = player()
        p.setMediaItem(MediaItem.fromUri(url))
        p.prepare()
        p.playWhenReady = true
    }

    /** No first frame [NO_PICTURE_MS] after [since] → the next link goes up. */
    private fun watchFirstPicture(since: Long) {
        watchdog?.cancel()
        // Any earlier first-picture watchdog was cancelled above, so only one is armed at a time.
        watchdog = scope.launch(Dispatchers.Main) {
            delay(NO_PICTURE_MS)
            val p = exo
            // startedAt doubles as the id of this attempt. A retune or link hop calls start()
            // again and changes it, so a watchdog armed for an earlier attempt does nothing.
            if (p != null && startedAt == since && !firstFrame && mayAct()) {
                val hasVideo = p.currentTracks.groups.any { it.type == C.TRACK_TYPE_VIDEO }
                // An audio-only stream that is already playing is left alone. Without a video
                // track, the missing frame only counts while the player isn't playing.
                if (hasVideo || !p.isPlaying) {
                    SafeLog.w(TAG, "no picture after 15 s (${diagKey()}, video track=$hasVideo): next link")
                    next()
                }
            }
        }
    }

    /**
     * Still the same stall after [STALL_RETUNE_MS] → tune in again, or switch
     * to the next link if stalls keep repeating within [STALL_WINDOW_MS].
     */
    private fun watchStall(since: Long) {
        // This job isn't kept in a field, so stop() doesn't cancel it. The stallSince match and
        // mayAct(), which is false once currentKey is null, keep a stale run from acting.
        scope.launch(Dispatchers.Main) {
            delay(STALL_RETUNE_MS)
            val p = exo ?: return@launch
            // stallSince == since means no newer stall began and the stall wasn't ended by playing
            // resuming or by start() resetting it.
            if (stallSince == since && mayAct() && p.playbackState == Player.STATE_BUFFERING) {
                val now = System.currentTimeMillis()
                longStalls.addLast(now)
                // Only stalls within the last 180 s count. With long stalls at t=0 s and t=200 s,
                // the first is pruned, one remains, and the link is tuned in again rather than
                // switched.
                while (longStalls.isNotEmpty() && now - longStalls.first() > STALL_WINDOW_MS) {
                    longStalls.removeFirst()
                }
                val url = candidates.getOrNull(index) ?: return@launch
                // On the last link, repeated stalls never fail the channel; it keeps being tuned
                // in again.
                if (longStalls.size >= 2 && index + 1 < candidates.size) {
                    SafeLog.w(TAG, "keeps stalling (${diagKey()}): other link")
                    // Cleared so the new link starts with no stall history.
                    longStalls.clear()
                    index++
                    _state.value = State.Loading(currentKey ?: return@launch)
                    start(candidates[index])
                } else {
                    SafeLog.w(TAG, "stalled 10 s (${diagKey()}): tuning in again")
                    start(url)
                }
            }
        }
    }

    private companion object {
        const val TAG = "LiveAddonPlayback"

        /** No first frame after this → the next link goes up. */
        const val NO_PICTURE_MS = 15_000L

        /** Stall length before the watchdog tunes in again. */
        const val STALL_RETUNE_MS = 10_000L

        /** Rolling window in which repeated long stalls switch links. */
        const val STALL_WINDOW_MS = 180_000L
    }
}
