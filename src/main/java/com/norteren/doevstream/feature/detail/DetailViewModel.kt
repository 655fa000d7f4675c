/*
 * Drives a title's detail screen: load normalises the type and id, asks the profile's enabled
 * add-ons for metadata (falling back to a direct fetch), applies a Kids-profile gate, publishes
 * the result, then starts parallel child jobs for localized extras, watched episodes, backdrops,
 * trailer candidates and streams. Every result is merged into one DetailUiState flow through
 * update { copy(...) }, so each concurrent job changes only its own fields. loadedId, loadedType
 * and cachedAddonBases are set by load and read later by episode streams, retries, watched toggles
 * and the sync helpers, so load has to run first. Watched and My List toggles change the state at
 * once, then write locally and mirror to remote stores in background jobs.
 */
package com.norteren.doevstream.feature.detail

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.database.entity.MyListEntity
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.network.ContentLocalizationRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.EpisodeHint
import com.norteren.doevstream.core.network.api.MovieHint
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.buildMetaUrl
import com.norteren.doevstream.core.network.api.fetchEpisodeHint
import com.norteren.doevstream.core.network.api.metaYear
import com.norteren.doevstream.core.network.isLiveChannel
import com.norteren.doevstream.core.network.model.AddonBase
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.model.TrailerItem
import com.norteren.doevstream.core.network.model.creditLine
import com.norteren.doevstream.core.network.rank.TrailerRanking
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.MyListSyncRepository
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.util.AppStrings
import com.norteren.doevstream.feature.settings.TraktRepository
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.time.Instant
import kotlin.jvm.internal.Ref

/**
 * The internal members (service, gson, tmdbApiKey, httpClient, _state, loadedId and others) are
 * reachable from helpers in this module such as loadStreamGroups, which receives this instance as
 * its model argument.
 */
class DetailViewModel(
    private val appContext:                Context,
    internal val service:                   StremioAddonService,
    private val profileScopedAddons:       ProfileScopedAddons,
    private val myListRepository:          MyListRepository,
    internal val gson:                      Gson,
    private val youtubeApiKey:             String,
    internal val tmdbApiKey:                String,
    private val myListSyncRepo:            MyListSyncRepository,
    private val authRepo:                  AuthRepository,
    private val appPreferences:            AppPreferences,
    internal val contentLocalizationRepository: ContentLocalizationRepository,
    private val watchProfileRepository:    WatchProfileRepository,
    private val traktWatchedRepository:    TraktWatchedRepository,
    private val traktRepository:           TraktRepository,
    private val contentRatingRepository:   ContentRatingRepository,
) : ViewModel() {

    /**
     * One client shared by the backdrop, direct meta and YouTube calls. Each call runs blocking
     * inside Dispatchers.IO, retries failed connections and follows redirects.
     */
    internal val httpClient = OkHttpClient.Builder()
        .retryOnConnectionFailure(true)
        .followRedirects(true)
        .build()

    /**
     * Only ever changed through update { copy(...) }, which applies atomically. The parallel jobs
     * started by load therefore each overwrite just their own fields without losing the writes of
     * the others.
     */
    internal val _state = MutableStateFlow(DetailUiState())
    val state: StateFlow<DetailUiState> = _state

    // Addon bases from the last load, reused by loadEpisodeStreams() and retryStreams().
    private var cachedAddonBases: List<AddonBase> = emptyList()

    // Raw ID of the last-loaded item (without type prefix).
    internal var loadedId: String = ""
    /**
     * Set together with loadedId at the start of every load call, before the coroutine starts.
     * refreshWatched only acts when this is "series".
     */
    private var loadedType: String = ""

    // Tracks what was last passed to loadStreams() so retryStreams() can re-call it.
    private var lastStreamsType: String? = null
    /**
     * Both are set on entry to loadStreams, and retryStreams does nothing while either is null.
     * For an episode this holds the composite "id:season:episode" form.
     */
    private var lastStreamsId:   String? = null

    // The running per-episode stream load, replaced when another episode is picked.
    private var episodeStreamsJob: Job? = null



    /**
     * Replays the most recent loadStreams request with the cached add-on bases, and does nothing
     * before any stream load has started. The new job is not stored in episodeStreamsJob, so a
     * later episode pick does not cancel it.
     */
    fun retryStreams() {
        val t = lastStreamsType ?: return
        val i = lastStreamsId   ?: return
        viewModelScope.launch { loadStreams(t, i, cachedAddonBases) }
    }

    /**
     * Example: load("TV Shows", "series/tt123 ") resolves to type "series" and id "tt123".
     * loadedType and loadedId are assigned synchronously, so a call made right after load already
     * sees the new id.
     */
    fun load(type: String, id: String) {
        // TV-show type labels are normalised to "series".
        val resolvedType = when {
            // Live channels keep their own type, lowercased.
            isLiveChannel(type, id) ->
                type.lowercase()
            // Matching uses the lowercased label. Any other label, such as "Movie", passes through
            // with its original case.
            type.lowercase() in setOf("tv shows", "series", "tvshow", "tv", "show", "tv_shows") ->
                "series"
            else -> type
        }

        // Strip a leading "series/" or "movie/" segment from the id.
        val cleanId = id.removePrefix("series/").removePrefix("movie/").trim()

        loadedType = resolvedType
        loadedId   = cleanId
        SafeLog.d("DETAIL", "load: rawType=$type normalizedType=$resolvedType rawId=$id cleanedId=$cleanId")

        viewModelScope.launch {
            // Clears error and creditLine so the previous title's values don't linger. Other
            // fields such as streamGroups and backdrops keep their old values until overwritten.
            _state.update { it.copy(loading = true, error = null, creditLine = null) }
            try {
                val addons = profileScopedAddons.enabledForCurrentProfile()
                // My List membership is checked by the cleaned id alone, without the type.
                val inMyList = myListRepository.getById(cleanId) != null
                _state.update { it.copy(isInMyList = inMyList) }

                var meta: MetaFull? = null
                // Add-ons are tried in the order returned. The first one whose manifest lists the
                // "meta" resource and the resolved type, and which returns a non-null meta, wins.
                // A broken manifest or a failed request only skips that add-on.
                for (addon in addons) {
                    try {
                        // The add-on base is the manifest URL without its trailing
                        // "/manifest.json", e.g. ".../abc/manifest.json" becomes ".../abc".
                        val base = addon.manifestUrl.removeSuffix("/manifest.json")
                        val manifest = gson.fromJson(addon.manifestJson, AddonManifest::class.java)
                        if ("meta" in manifest.resources && resolvedType in manifest.types) {
                            val metaUrl = buildMetaUrl(base, resolvedType, cleanId)
                            SafeLog.d("DETAIL", "Fetching meta: $metaUrl")
                            val resp = service.getMeta(metaUrl)
                            if (resp.meta != null) {
                                meta = resp.meta
                                SafeLog.d("DETAIL", "Meta loaded via Retrofit: ${meta.name}")
                                break
                            }
                        }
                    } catch (e: Exception) {
                        SafeLog.w("DETAIL", "Addon meta failed: ${e.message}")
                    }
                }

                // Fall back to a direct fetch when no addon returned meta.
                if (meta == null) {
                    SafeLog.d("DETAIL", "Retrofit path returned null — trying direct OkHttp fallback")
                    // The fallback goes straight to the URL from PublicStreamingAddon.metaUrl and
                    // yields null on any failure.
                    meta = fetchMetaDirect(resolvedType, cleanId)
                }

                SafeLog.d("DETAIL", "Final meta: ${meta?.name ?: "NULL"}")

                // A blank type takes the resolved one; a blank name is filled from the
                // localized content in the profile's TMDB language.
                var displayMeta = meta?.let { if (it.type.isBlank()) it.copy(type = resolvedType) else it }
                // Only ids with the "tt" prefix get a localized name, looked up in the active
                // profile's TMDB language. A null or blank result keeps the blank name.
                if (displayMeta != null && displayMeta.name.isBlank() && cleanId.startsWith("tt")) {
                    val lang = profileTmdbLanguage()
                    val localizedName = contentLocalizationRepository.localize(cleanId, resolvedType, lang)?.name
                    if (localizedName != null && localizedName.isNotBlank()) {
                        displayMeta = displayMeta!!.copy(name = localizedName)
                    }
                }

                // ── Kids-profile gate ────────────────────────────────────────
                // A Kids profile only gets titles with an IMDb id that the rating
                // check marks kid-safe for the profile's age band.
                run {
                    // Reads the active profile id once and finds its row in the current profile
                    // list. With no matching row, isKids is false and the title passes.
                    val activeId  = appPreferences.activeProfileId.first()
                    val activeRow = watchProfileRepository.observeAll().first()
                        .firstOrNull { it.id == activeId }
                    val isKids    = activeRow?.isKids == true
                    // Non-Kids profiles pass without any rating lookup. For a Kids profile, an id
                    // without "tt" is blocked before isKidSafe is called, because &&
                    // short-circuits.
                    val canPlay   = !isKids || run {
                        val band = KidsBand.fromAge(activeRow?.kidsAge)
                        cleanId.startsWith("tt") && contentRatingRepository.isKidSafe(cleanId, band)
                    }
                    if (!canPlay) {
                        SafeLog.w("DETAIL", "Blocked for Kids profile: id=$cleanId name=${displayMeta?.name}")
                        _state.update {
                            it.copy(
                                meta    = null,
                                loading = false,
                                error   = AppStrings.get(appContext, R.string.profile_unavailable_title),
                            )
                        }
                        // Returning from the launch skips every later step, so no extras, watched
                        // state, backdrops, trailers or streams are loaded for a blocked title.
                        return@launch
                    }
                }

                // When meta stayed null, the page is published with meta null and no error. The
                // later steps still run: extras return early, and streams still load for
                // non-series types.
                _state.update { it.copy(loading = false, meta = displayMeta) }

                // These launches are children of the load coroutine. They run alongside the stream
                // load below rather than before it.
                launch { loadMetaExtras(addons, displayMeta, resolvedType, cleanId) }

                if (resolvedType == "series") {
                    // Watched episodes are loaded only for series, keyed by the cleaned id.
                    launch { loadWatchedState(cleanId) }
                }

                if (cleanId.startsWith("tt")) {
                    launch { fetchBackdrops(cleanId, resolvedType) }
                    launch { loadTrailerExtras(cleanId, resolvedType) }
                }

                // Start streams in parallel — don't await meta extras first.
                val filteredAddons = addons.filter { a ->
                    val manifest = runCatching { gson.fromJson(a.manifestJson, AddonManifest::class.java) }.getOrNull()
                    // An add-on whose manifest fails to parse, or has no resources list, is kept
                    // (the null case falls to true). Only a manifest whose resources lack "stream"
                    // is dropped.
                    manifest?.resources?.contains("stream") ?: true
                }
                // The name and base pairs are what loadStreams hands on to loadStreamGroups.
                val addonBases = filteredAddons.map { a -> AddonBase(a.name, a.manifestUrl.removeSuffix("/manifest.json")) }
                // Cache so loadEpisodeStreams() and retryStreams() can reuse this list.
                cachedAddonBases = addonBases
                // Series streams are loaded per episode once one is picked.
                if (resolvedType != "series") {
                    // loadStreams runs inline here. An exception it throws reaches the catch below
                    // and becomes the screen's error.
                    loadStreams(resolvedType, cleanId, addonBases)
                }
            } catch (e: Exception) {
                // Any exception outside the per-add-on loop ends loading, with its message as the
                // error. Child jobs that already started are not stopped by this catch.
                SafeLog.e("DETAIL", "load failed: ${e.message}")
                _state.update { it.copy(loading = false, error = e.message) }
            }
        }
    }

    /** Loads TMDB backdrop image URLs for an IMDb id into the state. */
    internal suspend fun fetchBackdrops(imdbId: String, type: String) {
        // Makes two blocking calls. The TMDB find call maps the IMDb id to a TMDB id, then the
        // images call lists the backdrops. Example: type "series" reads "tv_results" and then
        // requests "tv/<id>/images"; any other type uses "movie".
        withContext(Dispatchers.IO) {
            try {
                val tmdbType = if (type == "series") "tv" else "movie"
                val findUrl = "https://api.themoviedb.org/3/find/$imdbId?api_key=$tmdbApiKey&external_source=imdb_id"
                val findBody = httpClient.newCall(Request.Builder().url(findUrl).build()).execute().use { it.body?.string() ?: "" }
                // Only the first find result is used. A missing array, a missing object or an id ≤
                // 0 ends the fetch with no state change.
                val resultId = JSONObject(findBody).optJSONArray("${tmdbType}_results")
                    ?.optJSONObject(0)
                    ?.optInt("id", -1)
                    ?.takeIf { it > 0 } ?: return@withContext
                val imagesUrl = "https://api.themoviedb.org/3/$tmdbType/$resultId/images?api_key=$tmdbApiKey"
                val imagesBody = httpClient.newCall(Request.Builder().url(imagesUrl).build()).execute().use { it.body?.string() ?: "" }
                val backdrops = JSONObject(imagesBody).optJSONArray("backdrops") ?: return@withContext
                // Each non-blank file_path is appended to the original-size image base. An empty
                // backdrops array still publishes an empty list.
                val urls = (0 until backdrops.length()).mapNotNull { i ->
                    backdrops.optJSONObject(i)?.optString("file_path")?.takeIf { it.isNotBlank() }
                        ?.let { "https://image.tmdb.org/t/p/original$it" }
                }
                _state.update { it.copy(backdrops = urls) }
            } catch (e: Exception) {
                // A failure only logs, and backdrops keep their previous value.
                SafeLog.e("DETAIL", "Backdrop fetch failed: ${e.message}")
            }
        }
    }

    /**
     * Direct OkHttp fetch of the meta endpoint, used when no addon returned meta.
     * Returns null on any failure; caller should treat this as "not available".
     */
    private suspend fun fetchMetaDirect(type: String, id: String): MetaFull? =
        withContext(Dispatchers.IO) {
            try {
                val url = PublicStreamingAddon.metaUrl(type, id)
                SafeLog.d("DETAIL", "Direct meta fetch: $url")
                val req  = Request.Builder().url(url).build()
                val body = httpClient.newCall(req).execute().use { it.body?.string() ?: "" }
                // A blank body counts as no meta. A non-blank body without a "meta" object, or one
                // that is not JSON, also ends as null through parseMetaFromJson.
                if (body.isBlank()) return@withContext null
                parseMetaFromJson(body, type)
            } catch (e: Exception) {
                SafeLog.e("DETAIL", "Direct meta fetch failed: ${e.message}")
                null
            }
        }

    /**
     * Builds MetaFull by hand with org.json. Blank strings become null for the optional fields, a
     * year ≤ 0 becomes null, and a missing "type" takes the caller's type. genres falls back to a
     * "genre" array. Any exception, such as malformed JSON, gives null.
     */
    internal fun parseMetaFromJson(body: String, type: String): MetaFull? {
        return try {
            // Stremio wraps the response: { "meta": { ... } }
            val root = JSONObject(body)
            val m = root.optJSONObject("meta") ?: return null
            MetaFull(
                id    = m.optString("id"),
                type  = m.optString("type").ifBlank { type },
                name  = m.optString("name"),
                poster     = m.optString("poster").takeIf { it.isNotBlank() },
                posterShape = m.optString("posterShape").takeIf { it.isNotBlank() },
                background = m.optString("background").takeIf { it.isNotBlank() },
                logo       = m.optString("logo").takeIf { it.isNotBlank() },
                description = m.optString("description").takeIf { it.isNotBlank() },
                releaseInfo = m.optString("releaseInfo").takeIf { it.isNotBlank() },
                year        = m.optInt("year", 0).takeIf { it > 0 },
                imdbRating  = m.optString("imdbRating").takeIf { it.isNotBlank() },
                runtime     = m.optString("runtime").takeIf { it.isNotBlank() },
                trailer     = m.optString("trailer").takeIf { it.isNotBlank() },
                genres      = parseJsonArray(m.optJSONArray("genres") ?: m.optJSONArray("genre")),
                cast        = parseJsonArray(m.optJSONArray("cast")).takeIf { it.isNotEmpty() },
                director    = parseJsonArray(m.optJSONArray("director")).takeIf { it.isNotEmpty() },
                writer      = parseJsonArray(m.optJSONArray("writer")).takeIf { it.isNotEmpty() },
                country     = m.optString("country").takeIf { it.isNotBlank() },
                awards      = m.optString("awards").takeIf { it.isNotBlank() },
                website     = m.optString("website").takeIf { it.isNotBlank() },
                videos      = parseVideos(m.optJSONArray("videos")),
                trailers    = parseTrailers(m.optJSONArray("trailers")),
                trailerStreams = parseTrailers(m.optJSONArray("trailerStreams")),
            )
        } catch (e: Exception) {
            SafeLog.e("DETAIL", "parseMetaFromJson: ${e.message}")
            null
        }
    }

    private fun parseJsonArray(arr: JSONArray?): List<String> {
        if (arr == null) return emptyList()
        // Blank entries are dropped, e.g. ["Drama", "", "Crime"] gives ["Drama", "Crime"]. A null
        // array gives an empty list.
        return (0 until arr.length()).mapNotNull { arr.optString(it) }.filter { it.isNotBlank() }
    }

    private fun parseTrailers(arr: JSONArray?): List<TrailerItem> {
        if (arr == null) return emptyList()
        // Entries that are not objects are skipped. A kept entry may have all three fields null.
        return (0 until arr.length()).mapNotNull { i ->
            arr.optJSONObject(i)?.let { o ->
                TrailerItem(
                    source = o.optString("source").takeIf { it.isNotBlank() },
                    type   = o.optString("type").takeIf { it.isNotBlank() },
                    ytId   = o.optString("ytId").takeIf { it.isNotBlank() },
                )
            }
        }
    }

    /**
     * The episode name prefers "title" over "name". A missing season or episode reads as 0, and a
     * number ≤ 0 becomes null. Any exception discards the whole list, not just the bad entry.
     */
    private fun parseVideos(arr: JSONArray?): List<Episode> {
        if (arr == null) return emptyList()
        return try {
            (0 until arr.length()).mapNotNull { i ->
                arr.optJSONObject(i)?.let { o ->
                    Episode(
                        id      = o.optString("id"),
                        name    = o.optString("title").ifBlank { o.optString("name") }.takeIf { it.isNotBlank() },
                        season  = o.optInt("season", 0),
                        episode = o.optInt("episode", 0),
                        number  = o.optInt("number", 0).takeIf { it > 0 },
                        overview = o.optString("overview").takeIf { it.isNotBlank() },
                        thumbnail = o.optString("thumbnail").takeIf { it.isNotBlank() },
                    )
                }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** TMDB language of the active profile, "en" when it has none. */
    internal suspend fun profileTmdbLanguage(): String {
        val activeId = appPreferences.activeProfileId.first()
        val profile  = watchProfileRepository.observeAll().first().firstOrNull { it.id == activeId }
        // "en" is used before normalisation whenever the profile has no language code or no
        // profile matches the active id.
        return ContentLocalizationRepository.normalizeTmdbLanguage(profile?.languageCode ?: "en")
    }

    /**
     * Groups the current meta's episodes by season and counts those whose (season, episode) key is
     * in watched. Example: season 1 with episodes 1–3 and watched {(1,1),(1,3),(2,1)} gives 1 →
     * SeasonProgress(2, 3). Watched keys with no episode in meta count nowhere, and with no meta
     * the map is empty.
     */
    private fun recomputeSeasonProgress(watched: Set<EpisodeKey>): Map<Int, SeasonProgress> {
        val videos = _state.value.meta?.videos ?: emptyList()
        return videos.groupBy { it.season }.mapValues { (season, episodes) ->
            SeasonProgress(episodes.count { EpisodeKey(season, it.episode) in watched }, episodes.size)
        }
    }

    /**
     * An ISO-8601 instant in UTC. It is shared as watchedAt by the local write and the Trakt call
     * of one toggle.
     */
    private fun isoNow(): String =
        Instant.now().toString()

    /**
     * Records the request for retryStreams, reads the language preferences and builds the hints.
     * It then waits for loadStreamGroups to finish every add-on and publishes all groups in one
     * update.
     */
    private suspend fun loadStreams(type: String, id: String, addonBases: List<AddonBase>) {
        SafeLog.d("DETAIL", "loadStreams: type=$type id=$id")
        lastStreamsType = type
        lastStreamsId   = id
        _state.update { it.copy(streamsLoading = true) }
        val contentLanguage = appPreferences.contentLanguage.first() ?: "en"
        val preferLangStreams = appPreferences.preferLanguageStreams.first()

        // Read from the current state, so when called from load this is the meta published just
        // before.
        val meta = _state.value.meta
        // Episode hint for series ids ("ttXXXX:S:E").
        val episodeHint: EpisodeHint? =
            if (type == "series") fetchEpisodeHint(service, id) else null
        // Title and year hint for movies.
        val movieHint = if (type == "movie" && meta != null) {
            // A movie gets no title or year hint while meta is null.
            MovieHint(title = meta.name, year = metaYear(meta))
        } else null

        // coroutineScope lets loadStreamGroups start child work and returns only when all of it
        // ends. A failure inside it propagates to the caller.
        val groups = coroutineScope { loadStreamGroups(
            addonBases = addonBases.map { it.name to it.base },
            type = type,
            id = id,
            model = this@DetailViewModel,
            lang = contentLanguage,
            languageFirst = preferLangStreams,
            meta = meta,
            episodeHint = episodeHint,
            movieHint = movieHint,
        ) }

        val flat = groups.flatMap { g -> g.streams.map { s -> s.title } }
        // The credit line is derived from the titles of every stream across all groups.
        val credit = creditLine(flat)

        // A creditLine already set, e.g. by resolveCreditLine during loadMetaExtras, is kept over
        // the one derived from stream titles.
        _state.update {
            it.copy(
                streamGroups   = groups,
                streamsLoading = false,
                creditLine     = it.creditLine ?: credit,
            )
        }
    }

    internal suspend fun loadWatchedState(imdbId: String) {
        // Without an active profile the watched set is left unchanged.
        val profileId  = appPreferences.activeProfileId.first() ?: return
        val episodes   = traktWatchedRepository.getForShow(profileId, imdbId)
        // Null season or episode numbers from the repository map to 0, so such rows become key (0,
        // 0).
        val watched    = episodes.map { EpisodeKey(it.season ?: 0, it.episode ?: 0) }.toSet()
        _state.update { it.copy(watchedEpisodes = watched, watchedProgress = recomputeSeasonProgress(watched)) }
    }

    private suspend fun searchTrailerYouTubeIds(
        title:   String,
        year:    String?,
        lang: String,
    ): List<String> {
        // The query is the title, the first four characters of year and "official trailer", e.g.
        // ("Dune", "2021–") gives "Dune 2021 official trailer". At most five video results are
        // requested, with relevance set from the language code.
        return try {
            val query = "$title ${year?.take(4) ?: ""} official trailer"
            val encoded = URLEncoder.encode(query, "UTF-8")
            val searchLang = TrailerRanking.tmdbLanguage(lang)
            val url = "https://www.googleapis.com/youtube/v3/search" +
                "?part=snippet&q=$encoded&type=video&maxResults=5" +
                "&relevanceLanguage=$searchLang&key=$youtubeApiKey"
            withContext(Dispatchers.IO) {
                val req  = Request.Builder().url(url).build()
                val body = httpClient.newCall(req).execute().use { it.body?.string() }
                // A response without "items" gives an empty list. An item without "videoId" is
                // skipped, but an item without "id" throws, and the catch then returns an empty
                // list for the whole search.
                val items = JsonParser.parseString(body).asJsonObject.getAsJsonArray("items") ?: return@withContext emptyList()
                items.mapNotNull { item ->
                    item.asJsonObject.getAsJsonObject("id").get("videoId")?.asString?.takeIf { it.isNotBlank() }
                }
            }
        } catch (e: Exception) {
            SafeLog.e("DETAIL", "YouTube search failed: ${e.message}")
            emptyList()
        }
    }

    fun clearTrailerState() {
        // isSearchingTrailer is left as it is, so a search still running can publish its result
        // after this clear.
        _state.update { it.copy(trailerYouTubeId = null, trailerYouTubeIds = emptyList(), trailerError = null) }
    }

    fun searchTrailer(title: String, year: String?) {
        // A call made while a search runs is ignored. title and year are used only by the YouTube
        // fallback.
        if (_state.value.isSearchingTrailer) return
        _state.update { it.copy(trailerYouTubeId = null, isSearchingTrailer = true, trailerError = null) }
        viewModelScope.launch {
            val meta = _state.value.meta
            val contentLanguage = appPreferences.contentLanguage.first() ?: "en"
            // Candidates are appended in priority order, each only once: TMDB ids in the content
            // language, add-on trailerStreams ytIds, trailers sources, the single trailer field,
            // then the remaining TMDB ids.
            val ytIds = mutableListOf<String>()

            // Priority 1: TMDB ids, preferred app language before rest of results
            val type = meta?.type ?: "movie"
            // With no meta, the TMDB lookup gets a null id and the type "movie".
            val tmdbIds = fetchTmdbTrailerIds(meta?.id, type, contentLanguage)
            tmdbIds.inUserLanguage.forEach { if (it !in ytIds) ytIds.add(it) }

            // Priority 2: meta.trailerStreams / meta.trailers — Stremio addon YouTube ids
            if (meta != null) {
                meta.trailerStreams.mapNotNull { it.ytId }.filter { it.isNotBlank() }
                    .forEach { if (it !in ytIds) ytIds.add(it) }
                meta.trailers.mapNotNull { it.source }.filter { it.isNotBlank() }
                    .forEach { if (it !in ytIds) ytIds.add(it) }
                meta.trailer?.takeIf { it.isNotBlank() }?.let { if (it !in ytIds) ytIds.add(it) }
            }

            tmdbIds.rest.forEach { if (it !in ytIds) ytIds.add(it) }

            if (ytIds.isNotEmpty()) {
                SafeLog.d("DETAIL", "Trailer IDs (${ytIds.size}): $ytIds")
                // The first id becomes the one to play, and the full list is kept as alternatives.
                _state.update { it.copy(trailerYouTubeIds = ytIds, trailerYouTubeId = ytIds.first(), isSearchingTrailer = false) }
            } else {
                // Fallback: YouTube search
                SafeLog.d("DETAIL", "Falling back to YouTube search")
                // Reached only when the TMDB and add-on sources all came back empty.
                val ytSearch = searchTrailerYouTubeIds(title, year, contentLanguage)
                if (ytSearch.isNotEmpty()) {
                    _state.update { it.copy(trailerYouTubeIds = ytSearch, trailerYouTubeId = ytSearch.first(), isSearchingTrailer = false) }
                } else {
                    // When the search also finds nothing, the error is set and no id is published.
                    _state.update { it.copy(trailerError = AppStrings.get(appContext, R.string.trailer_none), isSearchingTrailer = false) }
                }
            }
        }
    }

    /**
     * Only stores the choice. Streams for an episode are loaded separately through
     * loadEpisodeStreams.
     */
    fun selectSeason(season: Int) = _state.update { it.copy(selectedSeason = season) }

    /**
     * Fetches streams for one episode of the loaded title; the stream id is
     * `"$metaId:$season:$episode"`.
     */
    fun loadEpisodeStreams(season: Int, episode: Int) {
        val meta = _state.value.meta ?: return
        // Example: meta id "tt123", season 2, episode 5 gives "tt123:2:5". Nothing happens while
        // meta is null.
        val episodeId = "${meta.id}:$season:$episode"
        SafeLog.d("DETAIL", "loadEpisodeStreams: $episodeId")
        // Cancels the previous episode's job before starting the new one, so an earlier pick stops
        // at its next suspension point instead of publishing over the newer one.
        episodeStreamsJob?.cancel()
        episodeStreamsJob = viewModelScope.launch {
            // Uses the meta's own type, which may differ from the type that load resolved.
            loadStreams(meta.type, episodeId, cachedAddonBases)
        }
    }

    fun toggleEpisodeWatched(ep: Episode) {
        val key     = EpisodeKey(ep.season, ep.episode)
        val current = _state.value.watchedEpisodes
        // Flips this episode's membership in the snapshot taken above.
        val newSet  = if (key in current) current - key else current + key
        // The state changes immediately, before anything is persisted.
        _state.update { it.copy(watchedEpisodes = newSet, watchedProgress = recomputeSeasonProgress(newSet)) }
        viewModelScope.launch {
            // With no active profile or no signed-in user, the change stays in the state only and
            // nothing is written.
            val pid = appPreferences.activeProfileId.first() ?: return@launch
            val uid = authRepo.getCurrentUserId() ?: return@launch
            // The add or remove decision uses the snapshot from before the update, matching the
            // flip done above.
            if (key !in current) {
                val now = isoNow()
                traktWatchedRepository.addEpisode(uid, pid, loadedId, ep.season, ep.episode, now)
                // The Trakt mirror runs as a child job with the same timestamp as the local row.
                launch { syncEpisodeAdded(ep, now) }
            } else {
                traktWatchedRepository.removeEpisode(pid, loadedId, ep.season, ep.episode)
                launch { syncEpisodeRemoved(ep) }
            }
        }
    }

    /**
     * Reloads watched episodes for the current series. It is ignored before any load and for types
     * other than "series".
     */
    fun refreshWatched() {
        val id = loadedId.takeIf { it.isNotEmpty() } ?: return
        if (loadedType != "series") return
        viewModelScope.launch { loadWatchedState(id) }
    }

    /**
     * Acts on isInMyList from the state, not on anything in item. The local row is written first,
     * and remote sync runs only with both a signed-in user and an active profile.
     */
    fun toggleMyList(item: ContentItem) {
        viewModelScope.launch {
            val pid        = appPreferences.activeProfileId.first()
            val isInMyList = _state.value.isInMyList
            if (!isInMyList) {
                // Genres are stored comma-joined, and a year that isn't a number is stored as
                // null.
                myListRepository.add(
                    MyListEntity(
                        id          = item.id,
                        type        = item.type,
                        name        = item.name,
                        poster      = item.poster,
                        background  = item.background,
                        genres      = item.genres.joinToString(","),
                        year        = item.year?.toIntOrNull(),
                    )
                )
                _state.update { it.copy(isInMyList = true) }
                if (authRepo.getCurrentUserId() != null && pid != null) {
                    launch { syncMyListAdd(pid, item) }
                }
            } else {
                myListRepository.remove(item.id)
                _state.update { it.copy(isInMyList = false) }
                if (authRepo.getCurrentUserId() != null && pid != null) {
                    launch { syncMyListRemove(pid, item) }
                }
            }
        }
    }

    /**
     * A season counts as watched only when every one of its episodes in meta is in the set; then
     * all its keys are removed, otherwise all are added. Example: episodes 1–3 with only 1 watched
     * adds 2 and 3. A season with no episodes in meta is never all-watched, so it adds nothing.
     */
    fun toggleSeasonWatched(season: Int) {
        val episodesInSeason = (_state.value.meta?.videos ?: emptyList()).filter { it.season == season }
        val allEpNums        = episodesInSeason.map { it.episode }
        val allEpKeys        = episodesInSeason.map { EpisodeKey(it.season, it.episode) }.toSet()
        val current          = _state.value.watchedEpisodes
        val allWatched       = allEpKeys.isNotEmpty() && allEpKeys.all { it in current }
        val newSet           = if (allWatched) current - allEpKeys else current + allEpKeys
        _state.update { it.copy(watchedEpisodes = newSet, watchedProgress = recomputeSeasonProgress(newSet)) }
        viewModelScope.launch {
            val pid = appPreferences.activeProfileId.first() ?: return@launch
            val uid = authRepo.getCurrentUserId() ?: return@launch
            val now = isoNow()
            if (!allWatched) {
                // Adding writes every episode number in the season. Removing clears the season by
                // its number alone.
                traktWatchedRepository.addEpisodes(uid, pid, loadedId, season, allEpNums, now)
                launch { syncSeasonAdded(season, allEpNums, now) }
            } else {
                traktWatchedRepository.removeSeason(pid, loadedId, season)
                launch { syncSeasonRemoved(season, allEpNums) }
            }
        }
    }

    /**
     * Extras of a loaded title that the first paint doesn't wait for: the name, overview and
     * genres in the profile's TMDB language, then the credit line from the description or the
     * add-ons. A failure leaves the raw fields in place.
     */
    private suspend fun loadMetaExtras(addons: List<AddonEntity>, meta: MetaFull?, type: String, id: String) {
        if (meta == null) return
        try {
            localizeContent(id, type)
            // localizeContent runs first. If it throws, resolveCreditLine is skipped and the
            // warning is logged.
            resolveCreditLine(addons, Ref.ObjectRef<MetaFull>().apply { element = meta }, type, id)
        } catch (e: Exception) {
            SafeLog.w("DETAIL", "Meta extras failed: ${e.message}")
        }
    }

    /**
     * Prefetches the TMDB trailer candidates of an IMDb title (user language first) so the
     * screen knows a trailer exists before the user asks for it. A later load wins.
     */
    private suspend fun loadTrailerExtras(imdbId: String, type: String) {
        val lang = appPreferences.contentLanguage.first() ?: "en"
        val ids = fetchTmdbTrailerIds(imdbId, type, lang)
        val all = (ids.inUserLanguage + ids.rest).distinct()
        // Duplicates across the two lists are removed. Only the candidate list is set;
        // trailerYouTubeId is left for searchTrailer to choose.
        if (all.isNotEmpty() && loadedId == imdbId) _state.update { it.copy(trailerYouTubeIds = all) }
    }

    /** Trakt only takes IMDb ids, and only when the active profile linked an account. */
    private suspend fun traktLinked(imdbId: String): Boolean =
        imdbId.startsWith("tt") && !appPreferences.activeTraktAccessToken.first().isNullOrBlank()

    private suspend fun syncEpisodeAdded(ep: Episode, watchedAt: String) {
        // Reads loadedId when the job runs, so it targets whichever title is loaded at that
        // moment.
        val id = loadedId
        if (traktLinked(id)) traktRepository.markEpisodeWatched(id, ep.season, ep.episode, watchedAt)
    }

    private suspend fun syncEpisodeRemoved(ep: Episode) {
        val id = loadedId
        if (traktLinked(id)) traktRepository.unmarkEpisodeWatched(id, ep.season, ep.episode)
    }

    private suspend fun syncSeasonAdded(season: Int, episodes: List<Int>, watchedAt: String) {
        val id = loadedId
        // Sends the same episode numbers and timestamp as the local write in toggleSeasonWatched.
        if (traktLinked(id)) traktRepository.markSeasonWatched(id, season, episodes, watchedAt)
    }

    private suspend fun syncSeasonRemoved(season: Int, episodes: List<Int>) {
        val id = loadedId
        if (traktLinked(id)) traktRepository.unmarkSeasonWatched(id, season, episodes)
    }

    /** My List rows go to Supabase for the profile, and to the Trakt watchlist when linked. */
    private suspend fun syncMyListAdd(profileId: String, item: ContentItem) {
        // The Supabase push runs first. If it throws, the Trakt watchlist call is skipped.
        myListSyncRepo.push(profileId, item.id, item.type, item.name, item.poster)
        if (traktLinked(item.id)) traktRepository.addToWatchlist(item.type, item.id)
    }

    private suspend fun syncMyListRemove(profileId: String, item: ContentItem) {
        myListSyncRepo.remove(profileId, item.id)
        if (traktLinked(item.id)) traktRepository.removeFromWatchlist(item.type, item.id)
    }

    /**
     * TMDB trailer ids split by language. searchTrailer tries inUserLanguage first and rest last,
     * while loadTrailerExtras merges both.
     */
    data class TmdbTrailerIds(
        val inUserLanguage: List<String>,
        val rest:           List<String>,
    ) {
        companion object {
            /**
             * Holds no ids in either list.
             */
            val EMPTY = TmdbTrailerIds(emptyList(), emptyList())
        }
    }

}
