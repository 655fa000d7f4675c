package com.norteren.doevstream.tv.ui.profile

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.database.repository.WatchPositionRepository
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.model.TmdbPerson
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.avatar.ProfileAvatars
import com.norteren.doevstream.core.ui.util.AppStrings
import com.norteren.doevstream.core.ui.welcome.WelcomeStore
import com.norteren.doevstream.feature.addons.AddonRepository
import com.norteren.doevstream.tv.navigation.TvScreen
import io.github.jan.supabase.auth.status.SessionStatus
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class ProfileSelectorViewModel(
    private val appContext: Context,
    private val watchProfileRepo: WatchProfileRepository,
    private val appPreferences: AppPreferences,
    private val authRepo: AuthRepository,
    internal val tmdbService: TmdbService,
    internal val activeProfileLanguage: ActiveProfileLanguage,
    private val watchHistoryRepo: WatchHistoryRepository,
    private val myListRepo: MyListRepository,
    private val watchPositionRepo: WatchPositionRepository,
    private val addonRepo: AddonRepository,
) : ViewModel() {

    internal val _state = MutableStateFlow(ProfileSelectorUiState())
    val state: StateFlow<ProfileSelectorUiState> = _state.asStateFlow()

    /**
     * Load-coalescing handle: [loadProfiles] cancels the previous in-flight load
     * before launching a new one, so concurrent callers collapse to a single
     * writer of `_state.profiles`.
     */
    private var loadJob: Job? = null

    /** Reactive active profile ID. */
    val activeProfileId: Flow<String?> = appPreferences.activeProfileId

    init {
        // Seed from the local cache so cards render immediately. Only a
        // non-empty cached list is applied.
        watchProfileRepo.cachedForCurrentUser().takeIf { it.isNotEmpty() }?.let { cached ->
            _state.update { it.copy(profiles = cached) }
        }
        // Skip the remote avatar fetch when bundled-only is on.
        if (ProfileAvatars.bundledOnly) {
            _state.update {
                it.copy(
                    avatars = ProfileAvatars.bundledIds
                        .mapIndexed { i, url -> TmdbPerson(id = -1000 - i, name = "Avatar ${i + 1}", profilePath = url) }
                )
            }
        } else {
            viewModelScope.launch { loadProfileCandidates() }
        }
        // TMDB trending backdrops for the auth background. A failure here
        // is swallowed.
        viewModelScope.launch {
            try {
                val lang = activeProfileLanguage.currentTmdbLanguage.value
                val trending = tmdbService.getTrendingMovies(lang)
                val all = trending.results
                // Items with blank backdrop paths are dropped before the cap, so up to 10 usable
                // URLs remain.
                val popular = all.filter { !it.backdropPath.isNullOrBlank() }.take(10)
                val urls = popular.map { "https://image.tmdb.org/t/p/w1280${it.backdropPath}" }
                if (urls.isNotEmpty()) {
                    _state.update { it.copy(backdrops = urls) }
                    // Backdrop rotation; the cycle just wraps.
                    launch { rotateBackdrops() }
                }
            } catch (e: Exception) {
                // Non-fatal — the screen falls back to a solid background.
            }
        }

        // Re-fetch profiles whenever the signed-in user changes. User ids are
        // compared, so a new session object for the same user does not
        // trigger another load.
        viewModelScope.launch {
            // Null sessions are dropped before distinctUntilChanged, so signing out and back in as
            // the same user does not trigger another load.
            authRepo.sessionFlow
                .filter { it is SessionStatus.Authenticated }
                .map { authRepo.currentUserId }
                .distinctUntilChanged()
                .collect { loadProfiles() }
        }
    }

    fun loadProfiles() {
        // Coalesce concurrent invocations: any in-flight load is cancelled in
        // favour of this one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Up to 5 attempts with a back-off delay between failed attempts;
            // each call is bounded by an 8 s timeout.
            val delays = LOAD_RETRY_DELAYS_MS
            for (attempt in 0 until 5) {
                // The error is cleared as each attempt starts, so the last attempt's message shows
                // only during the back-off wait or after the final failure.
                _state.update { it.copy(isLoading = true, error = null) }
                // A timeout gives null, which is turned into a failure so it follows the same
                // retry path as an error. Worst case is five 8 s waits plus the delays between
                // them.
                val listResult = withTimeoutOrNull(8_000L) { watchProfileRepo.list() }
                    ?: Result.failure(TimeoutException("profile list: no answer in 8 s"))
                listResult
                    .onSuccess { list ->
                        _state.update { it.copy(profiles = list, isLoading = false) }
                        // onSuccess is inline, so this return leaves the whole load coroutine, not
                        // just the lambda, and ends the retry loop.
                        return@launch
                    }
                    .onFailure { e ->
                        _state.update { it.copy(isLoading = false, error = e.message) }
                    }
                // Stopping here means only indexes 0 to 3 of the delay table are ever read, and
                // the fifth failed attempt ends at once with its error left in state.
                if (attempt == 4) return@launch  // last attempt failed → leave the loop
                delay(delays[attempt])
            }
        }
    }

    fun selectProfile(profile: RemoteWatchProfile, onSelected: () -> Unit) {
        viewModelScope.launch {
            // The profile made active gets the default add-ons (Cinemeta, OpenSubtitles) when it
            // has none yet, before home opens.
            selectProfile(profile, appPreferences) { }
            addonRepo.preInstallDefaults()
            onSelected()
        }
    }

    fun createProfile(
        name: String,
        color: String,
        emoji: String?,
        isKids: Boolean,
        kidsAge: Int? = null,
        avatarUrl: String? = null,
        languageCode: String = "en",
        onDone: () -> Unit,
    ) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            watchProfileRepo.create(name, color, emoji, isKids, kidsAge, avatarUrl, languageCode)
                .onSuccess {
                    // loadProfiles only launches its job, so onDone runs before the refreshed list
                    // arrives. isLoading stays true until that job finishes.
                    loadProfiles()
                    onDone()
                }
                .onFailure { e ->
                    val msg = if (e.message?.contains("Profile limit reached") == true)
                        AppStrings.get(appContext, R.string.profile_err_limit)
                    else
                        AppStrings.get(appContext, R.string.profile_err_create)
                    _state.update { it.copy(isLoading = false, error = msg) }
                }
        }
    }

    fun updateProfile(
        id: String,
        name: String,
        color: String,
        emoji: String?,
        isKids: Boolean,
        kidsAge: Int? = null,
        avatarUrl: String? = null,
        languageCode: String = "en",
        onDone: () -> Unit,
    ) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            watchProfileRepo.update(id, name, color, emoji, isKids, kidsAge, avatarUrl, languageCode)
                .onSuccess {
                    loadProfiles()
                    onDone()
                }
                .onFailure {
                    _state.update { it.copy(isLoading = false, error = AppStrings.get(appContext, R.string.profile_err_save)) }
                }
        }
    }

    /** Called when the user presses OK to delete a profile.
     *
     *  No other profile is activated here:
     *
     *   - deleted profile is NOT active → list refresh suffices.
     *   - deleted profile WAS active → the active preference is cleared
     *     and `onDone(true)` lets the caller ask the user which of the
     *     remaining profiles to activate. */
    fun deleteProfile(id: String, onDone: (wasActive: Boolean) -> Unit) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            watchProfileRepo.delete(id).onSuccess {
                // Wipe this profile's local data. Failures are swallowed so
                // they never block the flow that follows — the remote delete
                // already succeeded.
                runCatching {
                    appPreferences.clearTraktTokensFor(id)
                }
                // These clears share one runCatching, so the first one that throws skips the ones
                // after it.
                runCatching {
                    watchHistoryRepo.clearAllForProfile(id)
                    watchPositionRepo.clearAllForProfile(id)
                    myListRepo.clearAllForProfile(id)
                    addonRepo.clearAllForProfile(id)
                }
                // The active id is read only after the remote delete succeeds. It is cleared
                // before the refresh and the callback, so the caller sees no active profile when
                // wasActive is true.
                val wasActive = appPreferences.activeProfileId.first() == id
                if (wasActive) {
                    appPreferences.clearActiveProfileId()
                }
                loadProfiles()
                onDone(wasActive)
            }.onFailure { e ->
                val msg = if (e.message?.contains("Cannot delete last profile") == true)
                    AppStrings.get(appContext, R.string.profile_err_last)
                else
                    AppStrings.get(appContext, R.string.profile_err_delete)
                _state.update { it.copy(isLoading = false, error = msg) }
            }
        }
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    /** Whether the start route was last chosen for a signed-in session; null before the first. */
    private var routedSignedIn: Boolean? = null

    /**
     * The route the app starts from for [status], or null to leave navigation as it is: while the
     * session is still loading, and while it stays on the same side of signed in / signed out (a
     * token refresh gives a new Authenticated value, which must not reset the screens). A failed
     * refresh keeps the stored session, so it counts as signed in.
     */
    suspend fun startRouteFor(status: SessionStatus, context: Context): String? {
        if (status is SessionStatus.Initializing) return null
        val signedIn = status !is SessionStatus.NotAuthenticated
        if (signedIn == routedSignedIn) return null
        routedSignedIn = signedIn
        return when {
            signedIn && appPreferences.activeProfileId.first() != null -> TvScreen.Home.route
            signedIn -> TvScreen.ProfileSelector.route
            // The welcome comes before the first sign-in; it goes on to the auth landing itself.
            WelcomeStore.isPending(context) -> TvScreen.Welcome.route
            else -> TvScreen.AuthLanding.route
        }
    }

    suspend fun clearActiveProfileId() {
        appPreferences.clearActiveProfileId()
    }
}
