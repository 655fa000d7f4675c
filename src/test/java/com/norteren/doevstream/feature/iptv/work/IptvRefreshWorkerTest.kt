package com.norteren.doevstream.feature.iptv.work

import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
}
