/*
 * Backs one episode page. init stores the series id, season, episode and poster that the other
 * methods read, seeds the state with the caller's texts and starts one coroutine. That coroutine
 * first checks whether the active profile may see the episode and stops without streams when
 * blocked. Otherwise child coroutines load the watched flag and any missing overview or thumbnail,
 * while the streams of every stream-serving add-on are fetched in parallel. toggleWatched flips
 * the flag at once and then writes or deletes the history row, so init must run first, because the
 * ids come from its fields.
 */
package com.norteren.doevstream.feature.detail

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StreamFetchResult
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.buildStreamUrl
import com.norteren.doevstream.core.network.api.fetchEpisodeHint
import com.norteren.doevstream.core.network.api.fetchStreamsWithRetry
import com.norteren.doevstream.core.network.api.streamLooksMislabeled
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.rank.StreamRanking
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Defaults mean nothing loaded and the kids check still pending; init replaces the whole value, so
 * stream groups, the watched flag and the kids check start again from these defaults.
 */
data class EpisodeDetailUiState(
    val episodeTitle: String = "",
    val episodeOverview: String? = null,
    val episodeThumbnail: String? = null,
    val streamGroups: List<StreamGroup> = emptyList(),
    val isLoadingStreams: Boolean = false,
    val isWatched: Boolean = false,
    val kidsCheck: EpisodeKidsCheck = EpisodeKidsCheck.PENDING,
)

/** The phone's episode page: episode info, the streams every add-on has for it, watched toggle. */
class EpisodeDetailViewModel(
    private val appContext: Context,
    private val service: StremioAddonService,
    private val profileScopedAddons: ProfileScopedAddons,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val okHttpClient: OkHttpClient,
    private val appPreferences: AppPreferences,
    private val watchProfileRepository: WatchProfileRepository,
    private val contentRatingRepository: ContentRatingRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(EpisodeDetailUiState())
    val state: StateFlow<EpisodeDetailUiState> = _state

    /**
     * Set only by init; calling the other methods before init uses an empty series id with season
     * and episode 0.
     */
    private var seriesId = ""
    private var seriesTitle = ""
    private var season = 0
    private var episode = 0
    private var poster: String? = null

    /**
     * Recomputed on every read, e.g. series tt0000001, season 1, episode 2 gives tt0000001:1:2;
     * the same string is the history row id and the stream request id.
     */
    private val episodeId get() = "$seriesId:$season:$episode"

    fun init(
        seriesId: String,
        seriesTitle: String,
        season: Int,
        episode: Int,
        poster: String?,
        episodeTitle: String,
        episodeOverview: String?,
        episodeThumbnail: String?,
    ) {
        this.seriesId = seriesId
        this.seriesTitle = seriesTitle
        this.season = season
        this.episode = episode
        this.poster = poster
        // Sets isLoadingStreams before any coroutine runs, so the page shows loading at once.
        _state.value = EpisodeDetailUiState(
            episodeTitle = episodeTitle,
            episodeOverview = episodeOverview,
            episodeThumbnail = episodeThumbnail,
            isLoadingStreams = true,
        )
        viewModelScope.launch {
            // kidsCheck stays PENDING until this suspending check returns.
            val allowed = kidsAllowed()
            _state.update { it.copy(kidsCheck = if (allowed) EpisodeKidsCheck.ALLOWED else EpisodeKidsCheck.BLOCKED) }
            // A blocked episode ends here, so no watched flag, meta or streams are fetched for it.
            if (!allowed) {
                _state.update { it.copy(isLoadingStreams = false) }
                return@launch
            }
            // Runs as a child coroutine, so the flag can arrive before the streams; isFinished
            // needs progress of at least nine tenths of a positive duration, e.g. 54,000 of 60,000
            // ms counts, 53,999 does not.
            launch { _state.update { it.copy(isWatched = isFinished(watchHistoryRepository.getById(episodeId))) } }
            // Fetches meta only when the caller lacked the overview or the thumbnail; fillFromMeta
            // keeps any value already present.
            if (episodeOverview == null || episodeThumbnail == null) launch { fillFromMeta() }
            // Waits for every add-on, so the loading flag clears only after the slowest one
            // answers.
            val groups = loadStreams()
            _state.update { it.copy(streamGroups = groups, isLoadingStreams = false) }
        }
    }

    fun toggleWatched() {
        val id = episodeId
        // The new value is the opposite of what the screen showed at the time of the tap.
        val watched = !_state.value.isWatched
        // The flag flips at once, before the history write in the coroutine below.
        _state.update { it.copy(isWatched = watched) }
        viewModelScope.launch {
            if (watched) {
                // progressMs and durationMs of 1 make isFinished true, since 1 >= 1 * 9 / 10,
                // which is 0 in integer maths.
                val entry = WatchHistoryEntity(
                    id = id, type = "series", title = seriesTitle, posterUrl = poster,
                    progressMs = 1L, durationMs = 1L, season = season, episode = episode,
                )
                watchHistoryRepository.applyBatch(add = listOf(entry), remove = emptyList())
            } else {
                // Removes by the same episodeId that init reads back through getById.
                watchHistoryRepository.applyBatch(add = emptyList(), remove = listOf(id))
            }
        }
    }

    // Kids profiles only get episodes of shows the rating check marks kid-safe for their age band.
    private suspend fun kidsAllowed(): Boolean {
        // Reads the active profile once, so a later profile switch does not rerun this check.
        val activeId = appPreferences.activeProfileId.first()
        val profile = watchProfileRepository.observeAll().first().firstOrNull { it.id == activeId }
        // No matching profile, or a profile that is not a kids profile, means no restriction.
        if (profile?.isKids != true) return true
        // Only ids starting with tt go to the rating check; for a kids profile any other id is
        // blocked.
        return seriesId.startsWith("tt") &&
            contentRatingRepository.isKidSafe(seriesId, KidsBand.fromAge(profile.kidsAge))
    }

    // One group per add-on serving streams, in add-on order; streams ranked by the content
    // language, mislabelled ones last; add-ons without streams are left out.
    private suspend fun loadStreams(): List<StreamGroup> {
        val gson = Gson()
        // Keeps an add-on whose manifest lists the stream resource, and also one whose manifest
        // JSON cannot be parsed or has no resources list.
        val addons = profileScopedAddons.enabledForCurrentProfile().filter { a ->
            runCatching { gson.fromJson(a.manifestJson, AddonManifest::class.java) }.getOrNull()
                ?.resources?.contains("stream") ?: true
        }
        // A null content language falls back to en for ranking.
        val lang = appPreferences.contentLanguage.first() ?: "en"
        val languageFirst = appPreferences.preferLanguageStreams.first()
        val id = episodeId
        // A failing hint lookup gives null instead of aborting; the hint only feeds the mislabel
        // check.
        val hint = runCatching { fetchEpisodeHint(service, id) }.getOrNull()
        // Each add-on gets its own async on the IO dispatcher; awaitAll returns results in add-on
        // order, whatever order they finish in.
        return withContext(Dispatchers.IO) {
            addons.map { addon ->
                async {
                    // A manifest URL ending in /manifest.json loses that suffix; any other URL is
                    // used as it is.
                    val base = addon.manifestUrl.removeSuffix("/manifest.json")
                    // A failed fetch keeps the add-on with an empty list and its reason, while Ok
                    // with no streams gives null, which filterNotNull drops. sortedBy on a Boolean
                    // is stable, so streams that look right (false) come before mislabelled ones
                    // (true) and keep their rank order within each part.
                    when (val result = fetchStreamsWithRetry(service, buildStreamUrl(base, "series", id))) {
                        is StreamFetchResult.Failed -> StreamGroup(addon.name, emptyList(), result.reason)
                        is StreamFetchResult.Ok -> StreamRanking.rankStreams(result.streams, lang, languageFirst)
                            .sortedBy { streamLooksMislabeled(it, id, seriesTitle, hint) }
                            .takeIf { it.isNotEmpty() }?.let { StreamGroup(addon.name, it) }
                    }
                }
            }.awaitAll().filterNotNull()
        }
    }

    // Overview and thumbnail of the episode from Cinemeta when the caller had none.
    private suspend fun fillFromMeta() = withContext(Dispatchers.IO) {
        // Any exception from the request or the JSON parsing is logged and leaves the state as it
        // was.
        try {
            val req = Request.Builder().url(PublicStreamingAddon.metaUrl("series", seriesId)).build()
            // A missing body ends quietly; use closes the response in either case.
            val body = okHttpClient.newCall(req).execute().use { it.body?.string() } ?: return@withContext
            val videos = JSONObject(body).optJSONObject("meta")?.optJSONArray("videos") ?: return@withContext
            // Takes the first video whose season and episode match; optInt yields 0 for a missing
            // field.
            val video = (0 until videos.length()).mapNotNull { videos.optJSONObject(it) }
                .firstOrNull { it.optInt("season") == season && it.optInt("episode") == episode } ?: return@withContext
            // Existing values win inside update, and a blank meta text becomes null, so it fills
            // nothing.
            _state.update {
                it.copy(
                    episodeOverview = it.episodeOverview ?: video.optString("overview").takeIf { s -> s.isNotBlank() },
                    episodeThumbnail = it.episodeThumbnail ?: video.optString("thumbnail").takeIf { s -> s.isNotBlank() },
                )
            }
        } catch (e: Exception) {
            SafeLog.w("EPISODE_DETAIL", "episode meta failed: ${e.message}")
        }
    }

    // Finished at 90 % of the duration.
    private fun isFinished(entry: WatchHistoryEntity?): Boolean =
        entry != null && entry.durationMs > 0 && entry.progressMs >= entry.durationMs * 9 / 10
}
