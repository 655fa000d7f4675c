/*
 * Checks that a result from an external player becomes the resume point for an episode until that
 * episode is completed. ExternalPlayerViewModel is built from the same repositories and services
 * the app wires. They sit over AppSupabase's database, preferences and auth against a StandIn
 * server, with the session signed out and profile p1 active. handleResult writes history without
 * blocking, so each step waits with eventually for the history row before it asks
 * getResumePosition.
 */
package com.norteren.doevstream.tv

import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.database.repository.WatchPositionRepository
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.network.interceptor.TraktAuthInterceptor
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.ResumePositionResolver
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
import com.norteren.doevstream.tv.ui.eventually
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class ExternalPlayerViewModelTest {

    @Test
    fun theOtherPlayersResultBecomesTheResumePointUntilItCompletes() {
        StandIn.start().use {
            AppSupabase().use { tv ->
                runBlocking {
                    // Positions and history are read for the active profile, which is p1 here.
                    tv.signedOut()
                    tv.prefs.setActiveProfileId("p1")
                }
                val current = CurrentProfileProvider(tv.prefs)
                val positions = WatchPositionRepository(tv.db.watchPositionDao(), current)
                val history = WatchHistoryRepository(tv.db.watchHistoryDao(), current)
                val progressSync = WatchProgressSyncRepository(tv.supabase, tv.auth, tv.queue)
                val client = NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor())
                val vm = ExternalPlayerViewModel(
                    positions, ResumePositionResolver(positions, progressSync, current, tv.auth), history, progressSync,
                    NetworkModule.provideTraktService(client, NetworkModule.provideGson(), "client-id", TraktAuthInterceptor()),
                    tv.prefs, tv.auth, TraktWatchedRepository(tv.supabase),
                )
                // Nothing has been saved for the episode yet, so the resume point is 0.
                assertEquals(0L, runBlocking { vm.getResumePosition("tt0903747", 1, 2) })

                // A VLC-style result (extra_position / extra_duration) part-way through.
                vm.handleResult("series", "tt0903747", "Breaking Bad", null, 1, 2, 600_000L, 2_800_000L, false)
                // The episode's history row is keyed as id:season:episode, which gives
                // "tt0903747:1:2".
                eventually { runBlocking { history.getById("tt0903747:1:2") }?.progressMs == 600_000L }
                // A position of 600_000 out of 2_800_000 is about 21 % through, and that position
                // is returned unchanged as the resume point.
                assertEquals(600_000L, runBlocking { vm.getResumePosition("tt0903747", 1, 2) })

                // An MX-style completion: the next hand-off starts from the beginning.
                vm.handleResult("series", "tt0903747", "Breaking Bad", null, 1, 2, 2_800_000L, 2_800_000L, true)
                eventually { runBlocking { history.getById("tt0903747:1:2") }?.progressMs == 2_800_000L }
                // Once the episode is completed, history keeps 2_800_000 but the resume point
                // falls back to 0.
                assertEquals(0L, runBlocking { vm.getResumePosition("tt0903747", 1, 2) })
            }
        }
    }
}
