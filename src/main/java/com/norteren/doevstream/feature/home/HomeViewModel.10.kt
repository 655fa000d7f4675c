package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.database.entity.MyListEntity
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.MyListSyncRepository
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
import androidx.lifecycle.ViewModel

class HomeViewModel constructor(
    private val watchHistoryRepository: WatchHistoryRepository,
    internal val myListRepository: MyListRepository,
    private val progressSyncRepo: WatchProgressSyncRepository,
    private val myListSyncRepo: MyListSyncRepository
) : ViewModel() {

    /**
     * Pull the remote my-list rows and add each one to the local list.
     */
    private suspend fun pullMyListForProfile(profileId: String) {
        val result = myListSyncRepo.pullAll(profileId)
        result.onSuccess { remote ->
            remote.forEach { row ->
                myListRepository.add(
                    MyListEntity(
                        row.contentId,
                        row.contentType,
                        row.title ?: "",
                        row.posterUrl,
                        null,
                        null,
                        null
                    )
                )
            }
            SafeLog.d("HomeViewModel", "MyListSync: pulled ${remote.size} rows for profileId=$profileId")
        }.onFailure { e ->
            SafeLog.w("HomeViewModel", "MyListSync: pull failed for profileId=$profileId — ${e.message}")
        }
    }

    /**
     * LWW pull. For each content_id in remote, compare the newest non-finished remote updated_at
     * with the local lastWatched. If the remote is newer, rebuild the local row with remote data.
     */
    private suspend fun pullProgressForProfile(profileId: String) {
        val result = progressSyncRepo.pullAll(profileId)
        result.onSuccess { remote ->
            // Only rows that actually change are collected and written.
            val localUpdates = mutableListOf<WatchHistoryEntity>()
            // One getById lookup per contentId, so all remote rows for a title are judged
            // together.
            remote.groupBy { it.contentId }.forEach { (contentId, rows) ->
                val local = watchHistoryRepository.getById(contentId)

                // If the remote row matching the local position is older than the local
                // lastWatched, move the local lastWatched back to the remote timestamp.
                var currentLocal = local
                if (local != null) {
                    // Remote null season or episode is compared as 0.
                    val matchingRemote = rows.firstOrNull {
                        (it.season ?: 0) == local.season &&
                        (it.episode ?: 0) == local.episode &&
                        it.positionMs == local.progressMs
                    }
                    // 0L means no matching row, and the guard below skips it.
                    val remoteMs = if (matchingRemote != null) parseIsoMs(matchingRemote.updatedAt) else 0L
                    if (remoteMs > 0L && local.lastWatched > remoteMs) {
                        // Update local row's lastWatched only
                        currentLocal = local.copy(lastWatched = remoteMs)
                    }
                }

                // Identity check: currentLocal is a new object only when the lastWatched copy
                // above ran, so localChange is non-null only for that case.
                val localChange: WatchHistoryEntity? = if (currentLocal !== local) currentLocal else null

                // Step 2: non-finished rows — LWW by updated_at
                val nonFinished = rows.filter { !it.finished }
                // On equal timestamps the first such row is kept.
                val nonFinishedTopRow = nonFinished.maxByOrNull { parseIsoMs(it.updatedAt) }
                var updatedLocal: WatchHistoryEntity? = localChange
                
                if (nonFinishedTopRow != null) {
                    val topTs = parseIsoMs(nonFinishedTopRow.updatedAt)
                    
                    // If the remote has any newer finished row, do not let older non-finished rows overwrite the local row.
                    val hasNewerCompleted = rows.any { it.finished && parseIsoMs(it.updatedAt) > topTs }
                    
                    val interesting = !hasNewerCompleted
                    // Write when local row is absent OR remote is genuinely newer than current local.
                    if (interesting && (currentLocal == null || currentLocal.lastWatched < topTs)) {
                        // Replaces any localChange and receives currentLocal, so the rebuild sees
                        // the adjusted lastWatched.
                        updatedLocal = buildRemoteProgressEntity(nonFinishedTopRow, currentLocal, topTs)
                    }
                }

                updatedLocal?.let { localUpdates.add(it) }
            }
            // Apply all collected changes in one batch.
            watchHistoryRepository.applyBatch(localUpdates, emptyList())
            SafeLog.d("HomeViewModel", "ProgressSync: pulled ${remote.size} rows, ${localUpdates.size} local rows updated")
        }.onFailure { e ->
            SafeLog.w("HomeViewModel", "ProgressSync: pull failed for profileId=$profileId — ${e.message}")
        }
    }

}
