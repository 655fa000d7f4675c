package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.network.KidsBand

class HomeViewModel : ViewModel() {

    /**
     * Mirrors CwInputs with history reduced to a list of strings, so data-class equality compares
     * those strings and the other fields rather than whole history entities.
     */
    data class CwDedupeKey(
        val historySig: List<String>,
        val profileId: String?,
        val traktConnected: Boolean,
        val watched: Map<String, Set<Pair<Int, Int>>>,
        val hidden: Set<String>,
        val excluded: Set<String>,
        val language: String = "",
    )

    data class CwInputs(
        val history: List<WatchHistoryEntity>,
        val profileId: String?,
        val traktConnected: Boolean,
        val watched: Map<String, Set<Pair<Int, Int>>>,
        val hidden: Set<String>,
        val excluded: Set<String>,
        val language: String = "",
    )

    data class KidsFilter(
        val isKids: Boolean,
        val band: KidsBand,
    )
}
