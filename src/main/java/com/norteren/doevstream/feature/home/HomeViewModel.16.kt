package com.norteren.doevstream.feature.home

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.MyListEntity
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.network.model.TraktIds
import com.norteren.doevstream.core.network.model.TraktSyncMovieItem
import com.norteren.doevstream.core.network.model.TraktSyncRequest
import com.norteren.doevstream.core.network.model.TraktSyncShowItem
import com.norteren.doevstream.core.supabase.CwExclusionRepository
import com.norteren.doevstream.core.ui.util.AppStrings
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val myListRepository: MyListRepository,
    private val appPreferences: AppPreferences,
    private val traktService: TraktService,
    private val cwExclusionRepo: CwExclusionRepository,
    private val traktSyncMarks: TraktSyncMarks,
    @ApplicationContext private val appContext: Context
) : ViewModel() {


    private suspend fun syncTraktWatchlist() {
        // Trakt → local
        val watchlist = traktService.getWatchlist()
        // Entries whose type is neither "movie" nor "show", or that carry no matching payload, are
        // skipped.
        watchlist.forEach { item ->
            val content = when (item.type) {
                "movie" -> item.movie
                "show" -> item.show
                else -> null
            } ?: return@forEach
            // The IMDb id is the local key, so items without one cannot be stored and are skipped.
            val imdbId = content.ids.imdb ?: return@forEach
            // Only missing entries are added; an existing local entry is never overwritten.
            if (myListRepository.getById(imdbId) == null) {
                // Trakt's "show" is stored locally as "series"; "movie" is kept as is.
                val type = if (item.type == "show") "series" else item.type
                myListRepository.add(MyListEntity(
                    imdbId,
                    type,
                    content.title,
                    "https://images.metahub.space/poster/medium/$imdbId/img",
                    "https://images.metahub.space/background/medium/$imdbId/img",
                    null,
                    content.year
                ))
            }
        }
        // Local → Trakt (items in local MyList that aren't on Trakt yet)
        val traktImdbIds = watchlist.mapNotNull { (it.movie ?: it.show)?.ids?.imdb }.toSet()
        // first() reads one snapshot of the local list, not a continuing stream.
        myListRepository.getAll().first().forEach { item ->
            if (item.id !in traktImdbIds && item.id.startsWith("tt")) {
                // Each item is sent on its own, so one failed call does not stop the rest.
                try {
                    // Any type other than "movie", including "series", is sent as a show.
                    val syncRequest = if (item.type == "movie") {
                        TraktSyncRequest(movies = listOf(TraktSyncMovieItem(TraktIds(item.id))))
                    } else {
                        TraktSyncRequest(shows = listOf(TraktSyncShowItem(TraktIds(item.id))))
                    }
                    traktService.addToWatchlist(syncRequest)
                } catch (e: Throwable) {}
            }
        }
    }

    // ---- Localization helper ----------------------------------------------
    //
    // A blank `uiLanguage` follows the system locale through AppStrings.
    // Otherwise a Resources is derived from the app context with its
    // configuration set to the `uiLanguage` tag, and cached per tag.

    @Volatile private var uiResources: Pair<String, Resources>? = null

    private fun uiString(resId: Int, vararg args: Any): String {
        val code = uiLanguage.value
        if (code.isBlank()) return AppStrings.get(appContext, resId, *args)
        val cached = uiResources
        // The cache holds one tag only; switching language rebuilds the Resources.
        val uiRes = if (cached != null && cached.first == code) {
            cached.second
        } else {
            // Copied so the app context's own configuration is left unchanged.
            val configuration = Configuration(appContext.resources.configuration)
            configuration.setLocale(Locale.forLanguageTag(code))
            appContext.createConfigurationContext(configuration).resources
                .also { uiResources = Pair(code, it) }
        }
        return uiRes.getString(resId, *args)
    }

    fun excludeFromCw(contentId: String) {
        viewModelScope.launch {
            // Without an active profile nothing is excluded.
            val profileId = appPreferences.activeProfileId.first() ?: return@launch
            val titleId = cwTitleId(contentId)
            runCatching { cwExclusionRepo.addExclusion(profileId, titleId) }
                .onSuccess {
                    // Local exclusion state changes only after the remote add succeeds.
                    runCatching {
                        excludedAtByShow[titleId] = Instant.now().toString()
                        _excludedShowIds.value = _excludedShowIds.value + titleId
                    }
                }
        }
    }

    fun getContinueWatching() = continueWatching

    fun getMyList() = myList

    fun getState() = state

    fun getTraktHistory() = traktHistory

    fun getTraktUsername() = traktUsername

    fun getUpcomingMovies() = upcomingMovies

    fun getUpcomingShows() = upcomingShows

    fun getWatchHistory() = watchHistory

    fun isTraktConnected() = isTraktConnected

    fun loadContent() {
        _state.update { it.copy(isLoading = true, error = null) }
        // Each call yields a new value, so a repeated request still differs from the last.
        _forceRefresh.value += 1
    }

}
