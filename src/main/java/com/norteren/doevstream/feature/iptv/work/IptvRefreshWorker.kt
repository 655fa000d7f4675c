package com.norteren.doevstream.feature.iptv.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.feature.iptv.data.IptvRepository
import com.norteren.doevstream.feature.iptv.data.RefreshResult
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit

/**
 * Background refresh of the saved playlists: every few hours while playlists exist, and once at
 * launch when one is due. Each playlist is fetched only when [IptvRefreshRules] says it is due.
 */
class IptvRefreshWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /** Hilt entry point through which the worker reaches the singleton repository. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Access {
        fun iptvRepository(): IptvRepository
    }

    override suspend fun doWork(): Result {
        val repo = EntryPoints.get(applicationContext, Access::class.java).iptvRepository()
        // A playing channel keeps the bandwidth; the refresh comes back later.
        if (repo.playing.get()) return Result.retry()
        val now = System.currentTimeMillis()
        val due = repo.dao.playlistsNow().filter { IptvRefreshRules.isDue(it, now) }
        var failed = 0
        for (p in due) {
            if (repo.refresh(p.id, force = false) is RefreshResult.Failed) failed++
        }
        SafeLog.i(TAG, "background refresh: ${due.size} due, $failed failed")
        return if (failed > 0 && runAttemptCount < MAX_RETRIES) Result.retry() else Result.success()
    }

    companion object {
        private const val TAG = "IptvRefresh"
        private const val PERIODIC = "iptv-refresh"
        private const val LAUNCH = "iptv-refresh-launch"
        private const val EVERY_HOURS = 6L
        private const val MAX_RETRIES = 3

        private val online = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        /** Keeps the periodic refresh while playlists exist and cancels it when none are left. */
        fun schedule(context: Context, hasPlaylists: Boolean) {
            val work = WorkManager.getInstance(context)
            if (!hasPlaylists) {
                work.cancelUniqueWork(PERIODIC)
                return
            }
            val request = PeriodicWorkRequestBuilder<IptvRefreshWorker>(EVERY_HOURS, TimeUnit.HOURS)
                .setConstraints(online)
                .build()
            work.enqueueUniquePeriodicWork(PERIODIC, ExistingPeriodicWorkPolicy.KEEP, request)
        }

        /** One refresh pass now; a pass already queued is kept. */
        fun enqueueLaunchRefresh(context: Context) {
            val request = OneTimeWorkRequestBuilder<IptvRefreshWorker>()
                .setConstraints(online)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(LAUNCH, ExistingWorkPolicy.KEEP, request)
        }
    }
}
