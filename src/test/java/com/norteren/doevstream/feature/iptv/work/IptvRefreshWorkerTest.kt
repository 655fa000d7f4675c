package com.norteren.doevstream.feature.iptv.work

import android.content.Context
import android.content.ContextWrapper
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.DefaultWorkerFactory
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.norteren.doevstream.feature.iptv.data.IptvDatabase
import com.norteren.doevstream.feature.iptv.data.IptvRepository
import com.norteren.doevstream.feature.iptv.data.IptvVault
import com.norteren.doevstream.feature.iptv.data.PlaylistInput
import com.norteren.doevstream.feature.iptv.sync.SyncLedger
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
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
        WorkManager.initialize(app, Configuration.Builder().build())
        val work = WorkManager.getInstance(app)

        IptvRefreshWorker.schedule(app, hasPlaylists = true)
        IptvRefreshWorker.schedule(app, hasPlaylists = true)
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("iptv-refresh").get().single().state)

        IptvRefreshWorker.enqueueLaunchRefresh(app)
        IptvRefreshWorker.enqueueLaunchRefresh(app)
        assertEquals(1, work.getWorkInfosForUniqueWork("iptv-refresh-launch").get().size)

        IptvRefreshWorker.schedule(app, hasPlaylists = false)
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("iptv-refresh").get().single().state)
    }

    /** The application as the worker reaches it: its DI component hands out the repository. */
    private class App(base: Context, val repo: IptvRepository) : ContextWrapper(base), GeneratedComponentManager<Any> {
        override fun generatedComponent(): Any = object : IptvRefreshWorker.Access, GeneratedComponent {
            override fun iptvRepository() = repo
        }
    }

    /** The worker as WorkManager makes it for a run, on its [attempt]th try. */
    private fun worker(app: App, attempt: Int = 0) = IptvRefreshWorker(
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
            val context = RuntimeEnvironment.getApplication()
            val db = Room.inMemoryDatabaseBuilder(context, IptvDatabase::class.java).build()
            val app = App(context, IptvRepository(context, db, IptvVault(context), SyncLedger(context)))
            val (stale, _) = app.repo.add(PlaylistInput.M3u("Lists", "https://lists.iptv.example/playlist.m3u", null, null))
            app.repo.add(PlaylistInput.Xtream("Panel", "https://panel.iptv.example", "ana", "secret", null, null))
            // The playlist's channels were fetched a day ago; the panel's just now.
            val dayAgo = System.currentTimeMillis() - IptvRefreshRules.CHANNELS_EVERY_MS
            db.dao().upsertPlaylist(db.dao().playlist(stale)!!.copy(refreshedAt = dayAgo))
            val seen = server.log.size

            app.repo.playing.set(true)
            assertEquals(Result.retry(), worker(app).doWork())
            app.repo.playing.set(false)
            assertEquals(Result.success(), worker(app).doWork())
            val fetched = server.log.drop(seen)
            assertEquals(1, fetched.count { "/playlist.m3u" in it })
            assertEquals(0, fetched.count { "/player_api.php" in it })
            assertTrue(db.dao().playlist(stale)!!.refreshedAt > dayAgo)

            // A playlist that can't be fetched is tried again, up to three more times.
            app.repo.add(PlaylistInput.M3u("Gone", "https://lists.iptv.example/gone.m3u", null, null))
            assertEquals(Result.retry(), worker(app, attempt = 2).doWork())
            assertEquals(Result.success(), worker(app, attempt = 3).doWork())
            db.close()
        }
    }
}
