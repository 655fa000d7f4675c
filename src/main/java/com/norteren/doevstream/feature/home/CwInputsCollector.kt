package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChangedBy

/**
 * Recalcul "Reprendre la lecture" (CW).
 *
 * Combine les entrées du calcul (historique, profil actif, connexion Trakt,
 * épisodes vus, séries masquées, séries exclues, langue). Tant que le player
 * est ouvert, l'entrée vaut null et le rebuild est mis en pause. Les entrées
 * de même clé de dédupe sont ignorées, puis un `.debounce(300)` regroupe les
 * rafales avant chaque rebuild.
 */
class CwInputsCollector(private val model: HomeViewModel) {
    companion object {
        /**
         * Clé de dédupe CW ; null tant que le player est ouvert.
         */
        fun computeCwDedupeKey(model: HomeViewModel, inputs: HomeViewModel.CwInputs?): HomeViewModel.CwDedupeKey? {
            // A null input gives a null key, so repeated "player open" emissions collapse into
            // one.
            return if (inputs != null) model.cwDedupeKey(inputs) else null
        }
    }

    /**
     * collectLatest cancels a rebuild still running when a newer input passes the 300 ms debounce.
     * A null input, meaning the player is open, also cancels it.
     */
    suspend fun invoke() {
        // The typed combine takes at most five flows, so excluded and language are added by copy.
        // Their placeholder values are overwritten before anything reaches the dedupe step.
        combine(
            model.getWatchHistory(),
            model.appPreferences.activeProfileId,
            model.isTraktConnected(),
            model._traktWatchedEpisodes,
            model._hiddenShowIds
        ) { history, profileId, traktConnected, watched, hidden ->
            HomeViewModel.CwInputs(
                history = history,
                profileId = profileId,
                traktConnected = traktConnected,
                watched = watched,
                hidden = hidden,
                excluded = emptySet(),
                language = ""
            )
        }
            .combine(model._excludedShowIds) { inputs, excluded -> inputs.copy(excluded = excluded) }
            .combine(model.uiLanguage) { inputs, language -> inputs.copy(language = language) }
            .combine(model.playbackSignals.playerOpen) { inputs, open: Boolean -> if (open) null else inputs }
            .distinctUntilChangedBy { inputs -> computeCwDedupeKey(model, inputs) }
            .debounce(300L)
            .collectLatest { CwRebuilder(model).invoke(it) }
    }
}
