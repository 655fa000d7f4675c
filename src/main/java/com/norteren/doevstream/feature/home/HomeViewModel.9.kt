package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.OffsetDateTime
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Semaphore

@HiltViewModel
class HomeViewModel
    @Inject
    constructor(
        private val catalogRepository: CatalogRepository,
        private val appPreferences: AppPreferences,
    ) : ViewModel() {
        // Each bump is a new value, so the StateFlow always emits it.
        private val _forceRefresh = MutableStateFlow(0)
        // Eagerly started so .value is usable at once. It reads "en" until preferences load.
        val currentLanguage: StateFlow<String> =
            appPreferences.language.stateIn(
                viewModelScope,
                kotlinx.coroutines.flow.SharingStarted.Eagerly,
                "en",
            )

        private val localizing = ConcurrentHashMap<String, Set<String>>()

        /** item IDs currently being localized per lang */
        fun localizingIds(lang: String): Set<String> = localizing[lang] ?: emptySet()

        // Null means kids mode is off and nothing is filtered.
        private val kidsFilter =
            combine(appPreferences.kidsModeEnabled, appPreferences.kidsProfileBand) { kids, band ->
                if (kids) KidsStore.filterFor(band) else null
            }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

        private val _kidsRows = MutableStateFlow<List<HomeContentRow>>(emptyList())

        /** If the Home catalog cache is older than 24 h, bump [_forceRefresh] to
         * re-fetch browse rows in the background. */
        private suspend fun maybeRefreshStaleCatalog() {
            val lastAt = appPreferences.lastCatalogRefreshAt.first()
            val ageMs = System.currentTimeMillis() - lastAt
            // 86_400_000 ms is 24 h. A stored time of 0 always counts as stale.
            if (ageMs < 86_400_000L) {
                SafeLog.d("HomeViewModel", "Catalog refresh: cache is ${ageMs}ms old (< 86400000ms) — skipping")
                return
            }
            SafeLog.d("HomeViewModel", "Catalog refresh: cache is ${ageMs}ms old — triggering background refresh")
            // The time is stamped before the refetch runs, so further calls skip for 24 h whether
            // or not it succeeds.
            appPreferences.setLastCatalogRefreshAt(System.currentTimeMillis())
            _forceRefresh.value = _forceRefresh.value + 1
        }

        private suspend fun observeAddons() {
            // Bumping _forceRefresh re-emits the same addon list, and collectLatest cancels any
            // handling still in progress.
            combine(catalogRepository.getEnabledAddons(), _forceRefresh) { addons, _ -> addons }
                .collectLatest { addons ->
                    handleAddonsChanged(addons)
                }
        }

        // Returns 0 for null or unparseable input. The offset form is tried first, then the
        // instant form.
        private fun parseIsoMs(iso: String?): Long {
            if (iso == null) return 0L
            return runCatching { OffsetDateTime.parse(iso).toInstant().toEpochMilli() }.getOrNull()
                ?: runCatching { java.time.Instant.parse(iso).toEpochMilli() }.getOrNull()
                ?: 0L
        }

        /**
         * Parses a paused_at ISO timestamp.
         * Returns the epoch ms, or current time if parsing fails.
         */
        private fun parsePausedAt(pausedAt: String?): Long {
            // Unlike parseIsoMs, null or a failed parse yields the current time. Input without the
            // exact ".SSS" millis and a literal Z fails.
            if (pausedAt == null) return System.currentTimeMillis()
            return try {
                // A SimpleDateFormat is not thread-safe, so a new one is built on each call.
                val sdf =
                    java.text.SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        java.util.Locale.US,
                    )
                sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
                sdf.parse(pausedAt)?.time ?: System.currentTimeMillis()
            } catch (e: Exception) {
                System.currentTimeMillis()
            }
        }

        private suspend fun <T> Flow<T>.publishKidsFiltered(
            publish: (List<HomeContentRow>) -> Unit,
            transform: suspend (T, String?) -> List<HomeContentRow>,
        ) {
            var lastPublished: List<HomeContentRow>? = null
            // A change in either the source or the kids filter cancels a transform still running
            // and restarts it with the latest pair.
            combine(this, kidsFilter) { value, filter -> value to filter }
                .collectLatest { (value, filter) ->
                    val rows = transform(value, filter)
                    // Equal row lists are not republished, so the same rows are not localized
                    // again. The last list is kept per collection only.
                    if (rows != lastPublished) {
                        lastPublished = rows
                        publish(rows)
                        launchLocalization(rows.flatMap { it.items }, currentLanguage.value)
                    }
                }
        }

        suspend fun loadKidsRows(
            band: KidsBand,
            force: Boolean = false,
        ) {
            val now = System.currentTimeMillis()
            val cached =
                KIDS_ROW_SPECS.mapNotNull { spec ->
                    val key = kidsRowCacheKey(spec, band, currentLanguage.value)
                    val rows = catalogRepository.getHomeRow(key) ?: return@mapNotNull null
                    Triple(spec, rows, catalogRepository.getHomeRowSavedAt(key) ?: 0L)
                }
            val cachedRows = cached.map { (spec, rows) -> spec.toRow(rows) }
            // Cached rows are shown before any network fetch.
            if (cachedRows.isNotEmpty()) {
                _kidsRows.value = cachedRows
                launchLocalization(cachedRows.flatMap { it.items }, currentLanguage.value)
            }
            // Fresh only if every spec has a cached row saved within 24 h; a missing row or
            // saved-at time (read as 0) forces a fetch.
            val allFresh = cached.size == KIDS_ROW_SPECS.size && cached.all { (_, _, at) -> now - at < 86_400_000L }
            if (!force && allFresh) {
                SafeLog.d("HomeViewModel", "Kids rows (band ${band.name}): ${cachedRows.size} rows from cache, fresh")
                return
            }
            // Shared by all parallel row fetches: at most 10 ID lookups at a time.
            val idLookups = Semaphore(10)
            val rows =
                coroutineScope {
                    KIDS_ROW_SPECS.map { spec ->
                        async {
                            val fetched = fetchKidsRows(spec, band, idLookups, cachedRows)
                            spec.toRow(fetched)
                        }
                    }.awaitAll().filterNotNull()
                }
            // If no row comes back, the rows already shown are kept.
            if (rows.isNotEmpty()) {
                _kidsRows.value = rows
                launchLocalization(rows.flatMap { it.items }, currentLanguage.value)
                SafeLog.d("HomeViewModel", "Kids rows (band ${band.name}): ${rows.joinToString { "${it.title}=${it.items.size}" }}")
            }
        }

    }
