/*
 * Checks how IptvRefreshWorker schedules itself and what its doWork returns. The first test calls
 * schedule and enqueueLaunchRefresh twice each. It then reads WorkManager's records for the unique
 * names "iptv-refresh" and "iptv-refresh-launch" to show that repeating a call adds no second
 * piece of work, and that scheduling with no playlists cancels the periodic one. The second test
 * builds workers directly through worker() and reads their retry or success results. It also
 * counts the requests in the StandIn server's log.
 */
package com.norteren.doevstream.feature.iptv.work

import android.content.Context
import androidx.work.Data
import androidx.work.DefaultWorkerFactory
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.norteren.doevstream.feature.iptv.data.PlaylistInput
import dagger.hilt.EntryPoints
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class IptvRefreshWorkerTest {

    @Test
    fun keepsTheBackgroundRefreshWhilePlaylistsExistAndQueuesOneLaunchPass() {
        val app = RuntimeEnvironment.getApplication()
        // WorkManager as TvApp sets it up on first use: the host starts no manifest provider.
        val work = WorkManager.getInstance(app)

        // Two schedule calls must still leave exactly one enqueued record under the unique name,
        // so a repeat call does not add a second periodic job.
        IptvRefreshWorker.schedule(app, hasPlaylists = true)
        IptvRefreshWorker.schedule(app, hasPlaylists = true)
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("iptv-refresh").get().single().state)

        // Two launch enqueues still produce a single record under "iptv-refresh-launch".
        IptvRefreshWorker.enqueueLaunchRefresh(app)
        IptvRefreshWorker.enqueueLaunchRefresh(app)
        assertEquals(1, work.getWorkInfosForUniqueWork("iptv-refresh-launch").get().size)

        // With no playlists the same unique work is cancelled rather than removed: its one record
        // stays, in the CANCELLED state.
        IptvRefreshWorker.schedule(app, hasPlaylists = false)
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("iptv-refresh").get().single().state)
    }

    /** The worker as WorkManager makes it for a run, on its [attempt]th try. */
    private fun worker(app: Context, attempt: Int = 0) = IptvRefreshWorker(
        app,
        WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), attempt, 0,
            SynchronousExecutor(), Dispatchers.IO, WorkManagerTaskExecutor(SynchronousExecutor()),
            DefaultWorkerFactory, { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") },
        ),
    )

    @Test
    fun refreshesOnlyTheDuePlaylistsAndComesBackLaterWhileAChannelPlays() = runBlocking {
        StandIn.start().use { server ->
            // The app's own repository, as its DI component hands it to the worker.
            val app = RuntimeEnvironment.getApplication()
            val repo = EntryPoints.get(app, IptvRefreshWorker.Access::class.java).iptvRepository()
            // The dao is taken from the repository so refreshedAt can be rewritten directly below.
            val db = repo.dao
            val (stale, _) = repo.add(PlaylistInput.M3u("Lists", "https://lists.iptv.example/playlist.m3u", null, null))
            repo.add(PlaylistInput.Xtream("Panel", "https://panel.iptv.example", "ana", "secret", null, null))
            // The playlist's channels were fetched a day ago; the panel's just now.
            val dayAgo = System.currentTimeMillis() - IptvRefreshRules.CHANNELS_EVERY_MS
            // Backdating refreshedAt by exactly CHANNELS_EVERY_MS makes only this playlist due.
            // The Xtream panel added a moment ago stays fresh, which is why no player_api.php
            // request is expected.
            db.upsertPlaylist(db.playlist(stale)!!.copy(refreshedAt = dayAgo))
            // Requests logged while adding the two playlists are skipped later by dropping this
            // many log entries.
            val seen = server.log.size

            // While playing is true the run must return retry without fetching; otherwise the
            // count of exactly one playlist.m3u request below would be two.
            repo.playing.set(true)
            assertEquals(Result.retry(), worker(app).doWork())
            repo.playing.set(false)
            assertEquals(Result.success(), worker(app).doWork())
            val fetched = server.log.drop(seen)
            assertEquals(1, fetched.count { "/playlist.m3u" in it })
            assertEquals(0, fetched.count { "/player_api.php" in it })
            assertTrue(db.playlist(stale)!!.refreshedAt > dayAgo)

            // A playlist that can't be fetched is tried again, up to three more times.
            repo.add(PlaylistInput.M3u("Gone", "https://lists.iptv.example/gone.m3u", null, null))
            // With the unreachable playlist now due, run attempt 2 still returns retry, but
            // attempt 3 returns success, so the attempt count from WorkerParameters ends the
            // retries.
            assertEquals(Result.retry(), worker(app, attempt = 2).doWork())
            assertEquals(Result.success(), worker(app, attempt = 3).doWork())
        }
    }
}
