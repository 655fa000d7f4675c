package com.norteren.doevstream.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.data.ConfigRepository
import com.norteren.doevstream.core.network.ContentLocalizationRepository
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.network.model.TraktShowProgressResponse
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.util.AppStrings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

class HomeViewModel(
        private val appContext: Context,
        private val contentLocalizationRepository: ContentLocalizationRepository,
        private val traktService: TraktService,
        private val configRepository: ConfigRepository,
) : ViewModel() {

        private val _state = MutableStateFlow(HomeUiState(isLoading = true))
        val state: StateFlow<HomeUiState> = _state.asStateFlow()

        val currentLanguage: StateFlow<String> =
                configRepository.stremioLanguage.stateIn(
                        viewModelScope,
                        SharingStarted.WhileSubscribed(5000),
                        "en"
                )

        /**
         * Ids with a localization request running, kept per language so the same id can be fetched
         * in two languages at once.
         */
        private val localizing = ConcurrentHashMap<String, MutableSet<String>>()

        fun launchLocalization(items: List<ContentItem>, lang: String) {
                val inFlight = localizing.getOrPut(lang) { ConcurrentHashMap.newKeySet() }
                items
                        .distinctBy { it.id }
                        .filter { it.id.startsWith("tt") && inFlight.add(it.id) }
                        .forEach { item ->
                                viewModelScope.launch {
                                        try {
                                                val loc =
                                                        contentLocalizationRepository.localize(
                                                                imdbId = item.id,
                                                                type = item.type,
                                                                language = lang
                                                        )
                                                // A result is dropped if the language changed while
                                                // the request was running, so titles in an old
                                                // language never overwrite the current one.
                                                if (loc != null && currentLanguage.value == lang) {
                                                        _state.update { current ->
                                                                current.copy(
                                                                        localizedTitles =
                                                                                current.localizedTitles +
                                                                                        (item.id to
                                                                                                loc)
                                                                )
                                                        }
                                                }
                                        } finally {
                                                // Removed even on failure or cancellation, so a
                                                // later call can retry the id.
                                                inFlight.remove(item.id)
                                        }
                                }
                        }
        }

        // Relative time string for an ISO date.
        // Always returns a string (never null), falling back to "recently".
        private fun formatRelativeTime(isoDate: String): String =
                try {
                        // Turns an ISO timestamp into the "yyyy-MM-dd HH:mm:ss" form the parser
                        // expects, by replacing the "T" and dropping fractional seconds and a
                        // trailing "Z".
                        val cleaned = isoDate.replace("T", " ").substringBefore(".").trimEnd('Z')
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        // The cleaned string has no zone, so it is read as UTC.
                        sdf.timeZone = TimeZone.getTimeZone("UTC")
                        val date =
                                sdf.parse(cleaned)
                                        ?: return AppStrings.get(
                                                appContext,
                                                R.string.time_recently
                                        )
                        // A timestamp in the future gives a negative difference, which falls into
                        // the "just now" branch.
                        val diffMin = (System.currentTimeMillis() - date.time) / 60_000
                        val diffHr = diffMin / 60
                        val diffDay = diffHr / 24
                        when {
                                diffMin < 2 ->
                                        AppStrings.get(appContext, R.string.time_just_now)
                                diffMin < 60 ->
                                        AppStrings.get(appContext, R.string.time_min_ago, diffMin)
                                diffHr < 24 ->
                                        AppStrings.get(appContext, R.string.time_hr_ago, diffHr)
                                // A diffDay of 0 never reaches here, because anything under 24
                                // hours is caught above.
                                diffDay == 1L -> AppStrings.get(appContext, R.string.time_yesterday)
                                diffDay < 7 ->
                                        AppStrings.get(appContext, R.string.time_days_ago, diffDay)
                                // From 7 to 29 days, whole weeks are shown, e.g. 20 days gives 2.
                                diffDay < 30 ->
                                        AppStrings.get(
                                                appContext,
                                                R.string.time_wk_ago,
                                                diffDay / 7
                                        )
                                // From 30 to 364 days, months are counted as 30 days, e.g. 45 days
                                // gives 1.
                                diffDay < 365 ->
                                        AppStrings.get(
                                                appContext,
                                                R.string.time_mo_ago,
                                                diffDay / 30
                                        )
                                else ->
                                        AppStrings.get(
                                                appContext,
                                                R.string.time_yr_ago,
                                                diffDay / 365
                                        )
                        }
                } catch (_: Exception) {
                        AppStrings.get(appContext, R.string.time_recently)
                }

        // Parses a bare "yyyy-MM-dd" from Trakt and re-formats it in the user's locale.
        private fun formatTraktDate(isoDate: String): String =
                try {
                        val parser = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        val locale = Locale.getDefault()
                        val pattern =
                                android.text.format.DateFormat.getBestDateTimePattern(
                                        locale,
                                        "MMMdyyyy"
                                )
                        val writer = SimpleDateFormat(pattern, locale)
                        // Only the first 10 characters, the date part, are parsed; any time suffix
                        // is ignored, and unparseable input comes back unchanged.
                        parser.parse(isoDate.take(10))?.let { writer.format(it) } ?: isoDate
                } catch (_: Exception) {
                        isoDate
                }

        // Returns the cached progress for a show if fresh within the TTL. Otherwise, once the
        // bulk pull has succeeded, pulls the show's progress on its own and caches it.
        private val progressCache = mutableMapOf<String, CachedProgress>()
        /**
         * 10 * 60 * 1000 = 600,000 ms.
         */
        private val progressCacheTtlMs = 10 * 60 * 1000L // 10 minutes
        private val progressCacheMutex = kotlinx.coroutines.sync.Mutex()
        private var bulkProgressSucceeded = false
        /**
         * At most 4 per-show progress requests run at the same time.
         */
        private val progressFallbackSemaphore = kotlinx.coroutines.sync.Semaphore(4)

        private suspend fun getTraktProgress(imdbId: String): TraktShowProgressResponse? {
                ensureBulkProgressFresh()
                // The lock is released before any network call, so a slow fetch never blocks cache
                // reads for other shows.
                progressCacheMutex.withLock {
                        progressCache[imdbId]?.let { cached ->
                                if (System.currentTimeMillis() - cached.cachedAt < progressCacheTtlMs) {
                                        return cached.response
                                }
                        }
                }
                // No per show request unless the bulk pull has succeeded
                if (!bulkProgressSucceeded) return null
                // Per show fetch, limited by the fallback semaphore; any failure yields null
                return try {
                        progressFallbackSemaphore.acquire()
                        try {
                                val response = traktService.getShowProgressWatched(imdbId)
                                progressCacheMutex.withLock {
                                        progressCache[imdbId] =
                                                CachedProgress(response, System.currentTimeMillis())
                                }
                                response
                        } finally {
                                progressFallbackSemaphore.release()
                        }
                } catch (_: Throwable) {
                        null
                }
        }

        private fun findCinemeta(addons: List<com.norteren.doevstream.core.database.entity.AddonEntity>): com.norteren.doevstream.core.database.entity.AddonEntity {
                // Falls back to the last addon when no manifest URL mentions cinemeta; an empty
                // list throws NoSuchElementException.
                return addons.firstOrNull { it.manifestUrl.lowercase().contains("cinemeta") }
                        ?: addons.last()
        }
}
