/*
 * Tries candidate YouTube ids one at a time, in list order, until one resolves to playable video
 * and audio URLs, and exposes the outcome as TrailerState. play cancels any earlier job before
 * starting its own, so only the latest request writes state; clear cancels and resets to the empty
 * state. When no candidate resolves, the error text is set and a failure record is sent with the
 * active profile, the first and last ids, the locale country and the device.
 */
package com.norteren.doevstream.feature.detail

import android.content.Context
import android.os.Build
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.supabase.TrailerFailureRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.trailer.ExtractResult
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.util.AppStrings
import com.norteren.doevstream.feature.detail.trailer.TrailerExtractor
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Success fills the id and URLs with isLoading false, resolving sets only isLoading, and failure
 * sets only error.
 */
data class TrailerState(
    val youTubeId: String? = null,
    val videoUrl: String? = null,
    val audioUrl: String? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)

/**
 * Plays the phone detail screen's trailer: resolves the YouTube ids that [DetailViewModel.searchTrailer]
 * found, in order, to stream URLs; the first that resolves plays. When none does, the failure is
 * reported and the error shown.
 */
class TrailerViewModel(
    savedStateHandle: SavedStateHandle,
    private val trailerExtractor: TrailerExtractor,
    private val trailerFailureRepository: TrailerFailureRepository,
    private val appPreferences: AppPreferences,
    watchProfileRepository: WatchProfileRepository,
    private val context: Context,
) : ViewModel() {

    private val _state = MutableStateFlow(TrailerState())
    val state: StateFlow<TrailerState> = _state.asStateFlow()

    /**
     * The running play job, kept so that a new play or clear can cancel it.
     */
    private var job: Job? = null

    fun play(youTubeIds: List<String>, tmdbId: String?) {
        job?.cancel()
        _state.value = TrailerState(isLoading = true)
        job = viewModelScope.launch {
            // An empty list skips the loop and goes straight to the error state and the failure
            // log.
            for (id in youTubeIds) {
                val result = trailerExtractor.extractStreamUrl(id)
                if (result is ExtractResult.Success) {
                    _state.value = TrailerState(id, result.videoUrl, result.audioUrl)
                    return@launch
                }
            }
            _state.value = TrailerState(error = AppStrings.get(context, R.string.trailer_none))
            // Runs after the error state is set, so the screen shows the error before logging
            // ends; a profile id that cannot be read is sent as null.
            trailerFailureRepository.log(
                platform = "phone",
                profileId = runCatching { appPreferences.activeProfileId.first() }.getOrNull(),
                youtubeId = youTubeIds.firstOrNull(),
                tmdbId = tmdbId,
                ytUrl = youTubeIds.lastOrNull(),
                failureCode = "ALL_CANDIDATES_FAILED",
                errorMessage = null,
                country = Locale.getDefault().country.takeIf { it.isNotBlank() },
                appVersion = "1.3.3",
                device = "${Build.MANUFACTURER} ${Build.MODEL}",
            )
        }
    }

    fun clear() {
        job?.cancel()
        _state.value = TrailerState()
    }
}
