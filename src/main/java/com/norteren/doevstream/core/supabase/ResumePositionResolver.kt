package com.norteren.doevstream.core.supabase

import com.norteren.doevstream.core.database.entity.WatchPositionEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.repository.WatchPositionRepository
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Where to resume a title: the local position, unless this profile's synced progress (watched on
 * another device) is newer. Newer synced progress that finished the title means start over (null).
 * The synced read waits at most [REMOTE_TIMEOUT_MS]; without it the local position stands.
 */
class ResumePositionResolver(
    private val watchPositionRepository: WatchPositionRepository,
    private val progressSyncRepo: WatchProgressSyncRepository,
    private val currentProfileProvider: CurrentProfileProvider,
    private val authRepo: AuthRepository,
) {
    /** [contentId] is a movie id, or an episode id "tt…:season:episode" unless [isMovie]. */
    suspend fun resolve(contentId: String, isMovie: Boolean = false): WatchPositionEntity? {
        val local = watchPositionRepository.get(contentId)
        if (authRepo.getCurrentUserId() == null) return local
        val profileId = currentProfileProvider.currentId() ?: return local
        val (baseId, season, episode) = splitEpisodeId(contentId, isMovie)
        val remote = withTimeoutOrNull(REMOTE_TIMEOUT_MS) {
            progressSyncRepo.fetchOne(profileId, baseId, season, episode).getOrNull()
        } ?: return local
        val remoteMs = epochMsOrNull(remote.updatedAt) ?: return local
        if (local != null && local.updatedAt >= remoteMs) return local
        if (remote.finished) return null
        return WatchPositionEntity(
            contentId = contentId,
            positionMs = remote.positionMs,
            durationMs = remote.durationMs,
            updatedAt = remoteMs,
            profileId = profileId,
        )
    }

    /** Drops [contentId]'s position, here and in this profile's synced progress, so it starts over. */
    suspend fun clear(contentId: String, isMovie: Boolean = false) {
        watchPositionRepository.remove(contentId)
        if (authRepo.getCurrentUserId() == null) return
        val profileId = currentProfileProvider.currentId() ?: return
        val (baseId, season, episode) = splitEpisodeId(contentId, isMovie)
        progressSyncRepo.delete(profileId, baseId, season, episode)
    }

    private fun splitEpisodeId(contentId: String, isMovie: Boolean): Triple<String, Int?, Int?> {
        if (isMovie) return Triple(contentId, null, null)
        val parts = contentId.split(":")
        val season = parts.getOrNull(parts.size - 2)?.toIntOrNull()
        val episode = parts.lastOrNull()?.toIntOrNull()
        // An id without ":season:episode" is looked up as a movie.
        if (parts.size < 3 || season == null || episode == null) return Triple(contentId, null, null)
        return Triple(parts.dropLast(2).joinToString(":"), season, episode)
    }

    private companion object {
        const val REMOTE_TIMEOUT_MS = 3_000L
    }
}
