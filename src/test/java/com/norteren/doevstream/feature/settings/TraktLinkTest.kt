/*
 * Covers, against a StandIn server through SettingsApp, linking a profile to Trakt by device code
 * with SettingsViewModel, unlinking it, cancelling a pending code, and backfilling local watch
 * history to Trakt. Tokens are kept per profile in tv.prefs and mirrored to the account through
 * TraktLinkSyncRepository, so the tests check both the local store and what pull returns.
 * TraktRepository's mark calls then show whether the current token is accepted. The server records
 * history under keys such as "episode:<imdb id>:<season>:<episode>" and "movie:<imdb id>".
 */
package com.norteren.doevstream.feature.settings

import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.supabase.AppSupabase
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class TraktLinkTest {

    private val email = "trakt-${UUID.randomUUID()}@mail.example"

    @Test
    fun linksTheActiveProfileByDeviceCodeThenUnlinks() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, email)
                val app = SettingsApp(tv)
                // Two profiles let the test show that the token goes only to the active one.
                val ana = app.profiles.create("Ana").getOrThrow()
                val leo = app.profiles.create("Leo").getOrThrow()
                tv.prefs.setActiveProfileId(ana.id)
                val vm = app.settingsViewModel()

                vm.startTraktAuth()
                eventually { vm.traktAuth.value.userCode != null }
                val code = vm.traktAuth.value.userCode!!
                // The code shown in the UI must be the one the server handed out, as its log
                // records.
                assertTrue(server.log.any { it == "Trakt device code $code" })
                assertEquals("https://trakt.tv/activate", vm.traktAuth.value.verifyUrl)
                // The stand-in approves once polled: the token lands on the active profile only.
                eventually { vm.traktAuth.value.isConnected && !vm.traktAuth.value.isAuthenticating }
                // The !! holds because the link is already reported connected; Leo's token stays
                // null.
                val token = tv.prefs.traktAccessTokenFor(ana.id).first()!!
                assertNull(tv.prefs.traktAccessTokenFor(leo.id).first())
                eventually { vm.traktUsername.value == "stand-in" }
                // The same token is stored on the account for Ana, so a device pulling her link
                // gets it too.
                assertEquals(token, app.traktLinks.pull(ana.id).getOrThrow()?.accessToken)
                // The token is used: a watched episode reaches the user's Trakt history.
                app.trakt.markEpisodeWatched("tt0903747", 1, 2, null).getOrThrow()
                // Season 1, episode 2, sent with no watched time, appears in the server history
                // under its composite key.
                assertTrue("episode:tt0903747:1:2" in server.trakt.history)

                // Done once the unlink reached the account too, not only when the token is gone here.
                val unlinking = vm.disconnectTrakt()
                eventually { unlinking.isCompleted && !vm.traktAuth.value.isConnected }
                assertNull(tv.prefs.traktAccessTokenFor(ana.id).first())
                assertNull(app.traktLinks.pull(ana.id).getOrThrow())
                // Revoked: Trakt no longer takes the old token.
                app.interceptor.accessToken = token
                assertTrue(app.trakt.markMovieWatched("tt0111161", null).isFailure)
            }
        }
    }

    @Test
    fun cancellingTheCodeLeavesTheProfileUnlinked() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, email)
                val app = SettingsApp(tv)
                tv.prefs.setActiveProfileId(app.profiles.create("Ana").getOrThrow().id)
                val vm = app.settingsViewModel()

                vm.startTraktAuth()
                eventually { vm.traktAuth.value.userCode != null }
                vm.cancelTraktAuth()
                // Cancelling clears isAuthenticating at once, with no waiting.
                assertFalse(vm.traktAuth.value.isAuthenticating)
                // Checking after the pause shows that no poll still under way links the profile
                // later, in either the UI or the repository.
                Thread.sleep(2_500)
                eventually { true }
                assertFalse(vm.traktAuth.value.isConnected)
                assertFalse(app.trakt.isConnected.first())
            }
        }
    }

    @Test
    fun syncsWhatWasWatchedHereButNotOnTraktToTheTraktHistory() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, email)
                val app = SettingsApp(tv)
                val ana = app.profiles.create("Ana").getOrThrow()
                tv.prefs.setActiveProfileId(ana.id)
                val vm = app.settingsViewModel()
                vm.startTraktAuth()
                eventually { vm.traktAuth.value.isConnected && !vm.traktAuth.value.isAuthenticating }
                // Episode 1:1 is put on Trakt first, with its own time, so the backfill has one
                // item to skip.
                app.trakt.markEpisodeWatched("tt0903747", 1, 1, "2024-01-01T10:00:00Z").getOrThrow()
                // Three local entries for Ana: one movie and two episodes whose ids join the show
                // id, season and episode.
                tv.db.watchHistoryDao().insertAll(listOf(
                    WatchHistoryEntity(id = "tt0111161", type = "movie", title = "A movie", profileId = ana.id),
                    WatchHistoryEntity(id = "tt0903747:1:1", type = "series", title = "A show", season = 1, episode = 1, profileId = ana.id),
                    WatchHistoryEntity(id = "tt0903747:1:2", type = "series", title = "A show", season = 1, episode = 2, profileId = ana.id),
                ))

                vm.backfillToTrakt()
                // Waits until the backfill has left both Idle and Running, so whatever end state
                // it reached can be compared.
                eventually { vm.backfillState.value !is BackfillState.Running && vm.backfillState.value != BackfillState.Idle }
                // Worked: of the three local entries, episode 1:1 is already on Trakt, which
                // leaves one episode and one movie to send.
                assertEquals(BackfillState.Success(episodeCount = 1, movieCount = 1), vm.backfillState.value)
                assertTrue("movie:tt0111161" in server.trakt.history)
                assertTrue("episode:tt0903747:1:2" in server.trakt.history)
                // What Trakt had keeps its own time.
                assertEquals("2024-01-01T10:00:00Z", server.trakt.history["episode:tt0903747:1:1"])
            }
        }
    }
}
