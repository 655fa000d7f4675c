package com.norteren.doevstream.tv.ui.profile

import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Observes the active watch profile's language code + the app-level default
 * from preferences, and exposes two StateFlows:
 *
 *  - [currentTmdbLanguage]: TMDB locale string (e.g. "en-US") for metadata fetches,
 *    taken from the *active profile's* language.
 *  - [currentAppLanguage]: two-letter UI string (e.g. "en"). Prefers the
 *    *active profile's* languageCode over the app-level default.
 *
 * The app-level preference from [AppPreferences.getAppLanguage] is the fallback
 * when the active profile has no language set.
 */
class ActiveProfileLanguage(
    private val watchProfileRepository: WatchProfileRepository,
    private val appPreferences: AppPreferences,
) {
    /**
     * Exact, case-sensitive match: "pt" becomes "pt-BR", while "PT" or an already full "en-GB"
     * passes through unchanged.
     */
    companion object {
        /**
         * Maps a two-letter profile language code to a TMDB locale string;
         * unknown codes are returned unchanged.
         */
        fun normalizeTmdbLanguage(code: String): String = when(code) {
            "en" -> "en-US"
            "de" -> "de-DE"
            "fr" -> "fr-FR"
            "es" -> "es-ES"
            "it" -> "it-IT"
            "pt" -> "pt-BR"
            "nl" -> "nl-NL"
            "ru" -> "ru-RU"
            "ja" -> "ja-JP"
            "ko" -> "ko-KR"
            "zh" -> "zh-CN"
            "ar" -> "ar-SA"
            "tr" -> "tr-TR"
            "pl" -> "pl-PL"
            "hi" -> "hi-IN"
            else -> code
        }
    }

    /**
     * SupervisorJob keeps a failure in one child from cancelling the scope and with it the other
     * flow's sharing.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** TMDB locale for the active profile, e.g. "en-US"; the app's language when it has none. */
    val currentTmdbLanguage: StateFlow<String> =
        combine(
            appPreferences.appLanguage,
            appPreferences.activeProfileId,
            watchProfileRepository.observeAll(),
        ) { appLang, activeId, profiles ->
            (profiles.firstOrNull { it.id == activeId }?.languageCode?.takeIf { it.isNotBlank() }
                ?: appLang?.takeIf { it.isNotBlank() })?.let { normalizeTmdbLanguage(it) } ?: "en-US"
        }.distinctUntilChanged().stateIn(scope, SharingStarted.Eagerly, "en-US")

    /** UI / app locale string, e.g. "en". Prefers active profile; falls back to app-level. */
    val currentAppLanguage: StateFlow<String> =
        combine(
            appPreferences.appLanguage,
            appPreferences.activeProfileId,
            watchProfileRepository.observeAll(),
        ) { appLang, activeId, profiles ->
            val profileLang = profiles.firstOrNull { it.id == activeId }?.languageCode
                ?.takeIf { it.isNotBlank() }
            // A blank profile code counts as unset. Profile "" with app "de" gives "de"; both
            // blank gives "en"; no profile matching activeId also falls back to the app value.
            profileLang ?: appLang.orEmpty().ifBlank { "en" }
        }.distinctUntilChanged().stateIn(scope, SharingStarted.Eagerly, "en")

    /**
     * Must stay below both property declarations: Kotlin runs initializers in order, so code
     * placed earlier would find currentAppLanguage still null.
     */
    init {
        // Persist the resolved UI language whenever it changes, off the main thread.
        scope.launch(Dispatchers.IO) {
            // Values are already distinct here, so each change is written once; the initial "en"
            // may be written before the sources first emit.
            currentAppLanguage.collect { appPreferences.setActiveUiLanguage(it) }
        }
    }
}
