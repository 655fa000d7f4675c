package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.FlowCollector

/** Pulls the progress for the active profile when enabled. */
internal class TraktPullCollector<T>(
    private val viewModel: HomeViewModel,
) : FlowCollector<Pair<Boolean, String?>> {
    override suspend fun emit(value: Pair<Boolean, String?>) {
        val (enabled, pid) = value
        // When disabled or without a profile, nothing runs and earlier progress is left untouched.
        if (enabled && pid != null) viewModel.pullProgressForProfile(pid)
    }
}
