package com.norteren.doevstream.feature.settings

import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.network.interceptor.TraktAuthInterceptor
import com.norteren.doevstream.core.network.model.TraktDeviceCode
import com.norteren.doevstream.core.network.model.TraktDeviceCodeRequest
import com.norteren.doevstream.core.network.model.TraktDeviceTokenRequest
import com.norteren.doevstream.core.network.model.TraktIds
import com.norteren.doevstream.core.network.model.TraktRefreshTokenRequest
import com.norteren.doevstream.core.network.model.TraktRevokeRequest
import com.norteren.doevstream.core.network.model.TraktSyncEpisode
import com.norteren.doevstream.core.network.model.TraktSyncMovieItem
import com.norteren.doevstream.core.network.model.TraktSyncRequest
import com.norteren.doevstream.core.network.model.TraktSyncSeason
import com.norteren.doevstream.core.network.model.TraktSyncShowItem
import com.norteren.doevstream.core.network.model.TraktToken
import com.norteren.doevstream.core.network.model.TraktWatchedMovie
import com.norteren.doevstream.core.network.model.TraktWatchedShow
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.RemoteTraktLink
import com.norteren.doevstream.core.supabase.TraktLinkSyncRepository
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The active watch profile's Trakt link: device-code sign-in, token refresh, unlink, and the
 * writes the app makes on the user's behalf (watched episodes and movies, watchlist).
 *
 * Tokens live per profile in [AppPreferences]; the active profile's token is handed to
 * [authInterceptor], and every link or unlink is mirrored to `trakt_links` so the profile is
 * linked on the user's other devices too.
 */
class TraktRepository(
    private val service: TraktService,
    private val prefs: AppPreferences,
    internal val authInterceptor: TraktAuthInterceptor,
    private val traktSyncRepo: TraktLinkSyncRepository,
    private val authRepo: AuthRepository,
    private val clientId: String,
    private val clientSecret: String,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** True once Trakt refused the stored refresh token: the user must link again. */
    internal val _needsReauth = MutableStateFlow(false)
    val needsReauth: StateFlow<Boolean> = _needsReauth.asStateFlow()
    private val reauthSignal = MutableStateFlow(false)

    val activeProfileId: Flow<String?> = prefs.activeProfileId
    val isConnected: Flow<Boolean> =
        prefs.activeTraktAccessToken.map { !it.isNullOrBlank() }.distinctUntilChanged()
    val username: Flow<String?> = prefs.activeTraktUsername

    init {
        scope.launch { prefs.activeTraktAccessToken.collect(TokenCollector(this@TraktRepository)) }
        scope.launch { reauthSignal.collect(ReauthCollector(this@TraktRepository)) }
        // Another profile starts with a clean slate.
        scope.launch { prefs.activeProfileId.collect { reauthSignal.value = false } }
    }

    /** Step 1 of the sign-in: a code for the user to enter at the verification URL. */
    suspend fun requestDeviceCode(): Result<TraktDeviceCode> = runCatching {
        service.getDeviceCode(TraktDeviceCodeRequest(clientId))
    }

    /**
     * Step 2: polls until the user approved [code] (the tokens are then stored for the active
     * profile), refused it, or it expired. Cancelling the coroutine stops the polling.
     */
    suspend fun pollForToken(code: TraktDeviceCode): Result<Unit> = runCatching {
        val profileId = prefs.activeProfileId.first() ?: error("No active profile")
        val deadline = System.currentTimeMillis() + code.expiresIn * 1000L
        var intervalMs = code.interval.coerceAtLeast(1) * 1000L
        while (System.currentTimeMillis() < deadline) {
            delay(intervalMs)
            val response = service.pollDeviceToken(TraktDeviceTokenRequest(code.deviceCode, clientId, clientSecret))
            val token = response.body()
            when {
                response.isSuccessful && token != null -> {
                    storeLink(profileId, token)
                    return@runCatching
                }
                // Pending: the user has not entered the code yet.
                response.code() == 400 -> Unit
                // Slow down.
                response.code() == 429 -> intervalMs += 1000L
                else -> error("Trakt sign-in failed (HTTP ${response.code()})")
            }
        }
        error("The Trakt code expired")
    }

    /**
     * Refreshes the active profile's token when it expires within a day. True when a usable
     * token is in place afterwards.
     */
    suspend fun tryRefreshToken(): Boolean {
        val profileId = prefs.activeProfileId.first() ?: return false
        val refresh = prefs.traktRefreshTokenFor(profileId).first() ?: return false
        val expiry = prefs.traktTokenExpiryFor(profileId).first() ?: 0L
        if (expiry - System.currentTimeMillis() > REFRESH_MARGIN_MS) return true
        val response = runCatching {
            service.refreshToken(TraktRefreshTokenRequest(refresh, clientId, clientSecret))
        }.getOrElse { e ->
            SafeLog.w(TAG, "token refresh failed: ${e.message}")
            return false
        }
        val token = response.body()
        if (response.isSuccessful && token != null) {
            storeLink(profileId, token)
            return true
        }
        // Trakt refused the refresh token: only a new link helps.
        if (response.code() == 400 || response.code() == 401) reauthSignal.value = true
        return false
    }

    /** Unlinks the active profile: revokes its token, forgets it here and on the account. */
    suspend fun disconnect() {
        val profileId = prefs.activeProfileId.first() ?: return
        prefs.traktAccessTokenFor(profileId).first()?.let { token ->
            runCatching { service.revokeToken(TraktRevokeRequest(token, clientId, clientSecret)) }
        }
        prefs.clearTraktTokensFor(profileId)
        authInterceptor.accessToken = null
        reauthSignal.value = false
        if (authRepo.getCurrentUserId() != null) {
            traktSyncRepo.delete(profileId).onFailure { SafeLog.w(TAG, "unlink not synced: ${it.message}") }
        }
    }

    private suspend fun storeLink(profileId: String, token: TraktToken) {
        prefs.saveTraktTokensFor(profileId, token.accessToken, token.refreshToken, token.expiresIn)
        // The collector would hand it over too, but calls made right after must already carry it.
        authInterceptor.accessToken = token.accessToken
        reauthSignal.value = false
        val user = runCatching { service.getUserSettings().user?.username }.getOrNull()
        user?.let { prefs.saveTraktUsernameFor(profileId, it) }
        if (authRepo.getCurrentUserId() != null) {
            val expiresAt = Instant.ofEpochMilli(System.currentTimeMillis() + token.expiresIn * 1000L).toString()
            traktSyncRepo.push(profileId, RemoteTraktLink(token.accessToken, token.refreshToken, expiresAt, user))
                .onFailure { SafeLog.w(TAG, "link not synced: ${it.message}") }
        }
    }

    private fun episodes(imdbId: String, season: Int, numbers: List<Int>, watchedAt: String?) = TraktSyncRequest(
        shows = listOf(
            TraktSyncShowItem(
                ids = TraktIds(imdbId),
                seasons = listOf(TraktSyncSeason(season, numbers.map { TraktSyncEpisode(it, watchedAt) })),
            ),
        ),
    )

    private fun item(type: String, imdbId: String) =
        if (type == "movie") TraktSyncRequest(movies = listOf(TraktSyncMovieItem(TraktIds(imdbId))))
        else TraktSyncRequest(shows = listOf(TraktSyncShowItem(TraktIds(imdbId))))

    suspend fun markEpisodeWatched(imdbId: String, season: Int, episode: Int, watchedAt: String?): Result<Unit> =
        runCatching { service.addToHistory(episodes(imdbId, season, listOf(episode), watchedAt)) }

    suspend fun unmarkEpisodeWatched(imdbId: String, season: Int, episode: Int): Result<Unit> =
        runCatching { service.removeFromHistory(episodes(imdbId, season, listOf(episode), null)) }

    suspend fun markSeasonWatched(imdbId: String, season: Int, episodes: List<Int>, watchedAt: String?): Result<Unit> =
        runCatching { service.addToHistory(episodes(imdbId, season, episodes, watchedAt)) }

    suspend fun unmarkSeasonWatched(imdbId: String, season: Int, episodes: List<Int>): Result<Unit> =
        runCatching { service.removeFromHistory(episodes(imdbId, season, episodes, null)) }

    suspend fun markMovieWatched(imdbId: String, watchedAt: String?): Result<Unit> =
        runCatching { service.addToHistory(TraktSyncRequest(movies = listOf(TraktSyncMovieItem(TraktIds(imdbId), watchedAt)))) }

    /** Every show with watched episodes on Trakt, page by page. */
    suspend fun getAllWatchedShows(): List<TraktWatchedShow> = allPages { page -> service.getWatchedShows(page, PAGE) }

    suspend fun getAllWatchedMovies(): List<TraktWatchedMovie> = allPages { page -> service.getWatchedMovies(page, PAGE) }

    private suspend fun <T> allPages(fetch: suspend (Int) -> List<T>): List<T> {
        val all = mutableListOf<T>()
        for (page in 1..MAX_PAGES) {
            val items = fetch(page)
            all += items
            if (items.size < PAGE) break
        }
        return all
    }

    suspend fun addToHistory(request: TraktSyncRequest) = service.addToHistory(request)

    /** [type] is the Stremio type: "movie", else a show. */
    suspend fun addToWatchlist(type: String, imdbId: String): Result<Unit> =
        runCatching { service.addToWatchlist(item(type, imdbId)) }

    suspend fun removeFromWatchlist(type: String, imdbId: String): Result<Unit> =
        runCatching { service.removeFromWatchlist(item(type, imdbId)) }

    private companion object {
        const val TAG = "TraktRepository"
        const val PAGE = 100
        const val MAX_PAGES = 50
        const val REFRESH_MARGIN_MS = 24 * 60 * 60 * 1000L
    }
}
