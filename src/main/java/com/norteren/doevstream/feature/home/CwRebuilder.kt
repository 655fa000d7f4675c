package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.SafeLog

/**
 * Construction CW ("Reprendre la lecture").
 * Saute le rebuild si la clé de dédupe (`cwDedupeKey`) n'a pas changé depuis
 * la construction précédente, journalise les entrées qui ont changé (sans
 * leurs valeurs), puis lance le calcul et publie le résultat dans
 * `_allContinueWatching`.
 */
class CwRebuilder(private val model: HomeViewModel) {
    suspend fun invoke(inputs: HomeViewModel.CwInputs?) {
        if (inputs == null) {
            SafeLog.d("CW_REBUILD", "paused while the player is open")
            return
        }
        val key = model.cwDedupeKey(inputs)
        // distinctUntilChangedBy only compares neighbouring emissions. After a pause (null), the
        // same inputs come back as a "new" key, and this check skips that rebuild.
        if (key == model.lastBuiltCwKey) {
            SafeLog.d("CW_REBUILD", "inputs unchanged since the last build: skipped")
            return
        }

        // Liste les entrées qui ont changé depuis le dernier rebuild journalisé.
        val prev = model.lastCwInputsLogged
        if (prev != null) {
            val changed = mutableListOf<String>()
            if (model.cwHistorySignature(prev.history) != model.cwHistorySignature(inputs.history)) changed += "history"
            if (prev.profileId != inputs.profileId) changed += "profileId"
            if (prev.traktConnected != inputs.traktConnected) changed += "traktConnected"
            if (prev.watched != inputs.watched) changed += "watched"
            if (prev.hidden != inputs.hidden) changed += "hidden"
            if (prev.excluded != inputs.excluded) changed += "excluded"
            if (prev.language != inputs.language) changed += "language"
            // "<unknown>" covers a changed key where none of the listed fields differ.
            SafeLog.d("CW_REBUILD", "restart triggered by: ${changed.joinToString(",").ifEmpty { "<unknown>" }}")
        } else {
            SafeLog.d("CW_REBUILD", "initial build")
        }
        // Stored before computing, so a rebuild cancelled by collectLatest still becomes the
        // baseline for the next log.
        model.lastCwInputsLogged = inputs

        val startedAt = System.currentTimeMillis()
        SafeLog.d("CW_REBUILD", "start (history=${inputs.history.size} watched=${inputs.watched.size})")

        val result = model.computeContinueWatching(inputs.history, inputs.profileId, inputs.traktConnected, inputs.watched, inputs.hidden, inputs.excluded)
        val elapsed = System.currentTimeMillis() - startedAt
        SafeLog.d("CW_REBUILD", "complete in ${elapsed}ms, ${result.size} items")
        // If computeContinueWatching is cancelled, neither the list nor lastBuiltCwKey is set, so
        // the same key is built again next time.
        model._allContinueWatching.value = result
        // Mémoïse la dernière clé construite APRÈS le set du StateFlow.

        model.lastBuiltCwKey = key
    }
}
