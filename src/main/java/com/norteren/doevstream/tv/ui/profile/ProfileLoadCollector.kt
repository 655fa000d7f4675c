/*
 * Calls loadProfiles on the view model for every true value received, including repeats, and
 * ignores false.
 */
package com.norteren.doevstream.tv.ui.profile

import kotlinx.coroutines.flow.FlowCollector

internal class ProfileLoadCollector(
    private val viewModel: ProfileSelectorViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            viewModel.loadProfiles()
        }
    }
}
