/*
 * Drives LiveAddonPlayback through an add-on channel whose links the StandIn log shows being
 * fetched, checking that the state goes from Loading to Failed(key) only after both links were
 * requested in order, and that a later play call moves on to a second channel. The playback is
 * built on a scope using Dispatchers.Main, so its work advances only while the Robolectric main
 * looper is run. runUntil does that while real time passes, and each check then reads the state
 * flow and the StandIn log.
 */
package com.norteren.doevstream.feature.livetv.player

import android.os.Looper
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.feature.livetv.ChannelPayload
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveKeys
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class LiveAddonPlaybackTest {

    private val base = "https://streams.addon.example"

    /**
     * Key and payload carry the same add-on id, type and channel id, so a Failed state can be
     * compared with the channel's key.
     */
    private fun channel(id: String, name: String) = LiveChannel(
        key = LiveKeys.addonChannel("standin", "tv", id), name = name, sourceKey = LiveKeys.addon("standin"),
        groupKey = null, provider = "Stand-in Streams", payload = ChannelPayload.Addon("standin", base, "tv", id),
    )

    /** Runs the main looper (and the clock the player's threads read) until [done] or 60 s pass. */
    private fun runUntil(playback: LiveAddonPlayback, done: (LiveAddonPlayback.State) -> Boolean) {
        val until = System.currentTimeMillis() + 60_000
        while (!done(playback.state.value) && System.currentTimeMillis() < until) {
            // Each pass moves the main looper's clock 200 ms ahead and runs work posted with a
            // delay in that window. The 60 s limit is wall time, so a state that never comes ends
            // the loop and leaves the next assertion to fail.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(10)
        }
    }

    @Test
    fun triesEachLinkOfAnAddonChannelThenZapsToAnother() {
        StandIn.start().use { standIn ->
            val service = NetworkModule.provideStremioService(
                NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), NetworkModule.provideGson(),
            )
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
            val playback = LiveAddonPlayback(RuntimeEnvironment.getApplication(), service, scope)
            val news = channel("standin-live-news", "Stand-in News")
            playback.play(news)
            // No looper has run yet, so play must set Loading before returning.
            assertEquals(LiveAddonPlayback.State.Loading(news.key), playback.state.value)
            runUntil(playback) { it is LiveAddonPlayback.State.Failed }
            // Both of the add-on's links were tried, in order, before the channel failed.
            assertEquals(LiveAddonPlayback.State.Failed(news.key), playback.state.value)
            val a = standIn.log.indexOfFirst { "/video/live-news-a.m3u8" in it }
            val b = standIn.log.indexOfFirst { "/video/live-news-b.m3u8" in it }
            // indexOfFirst gives -1 for a path never logged, so a in 0 until b holds only when A
            // was logged and came before B.
            assertTrue("link A then link B: ${standIn.log}", a in 0 until b)

            val sport = channel("standin-live-sport", "Stand-in Sport")
            playback.play(sport)
            // The predicate names the sport key because the state is still Failed for the news
            // channel, and a plain is-Failed check would pass at once.
            runUntil(playback) { it == LiveAddonPlayback.State.Failed(sport.key) }
            assertEquals(LiveAddonPlayback.State.Failed(sport.key), playback.state.value)
            assertTrue(standIn.log.any { "/video/live-sport.m3u8" in it })
            // The playback is released first, then the scope it was built with is cancelled, so no
            // work outlives the test.
            playback.release()
            scope.cancel()
        }
    }
}
