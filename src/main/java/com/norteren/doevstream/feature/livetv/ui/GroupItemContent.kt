/*
 * Draws the group at a lazy list index as a chip. The chip is marked selected when the group's key
 * equals the selected group, and a tap reselects the current source with that group.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.norteren.doevstream.feature.livetv.LiveGroup
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel

class GroupItemContent(
    private val items: List<LiveGroup>,
    private val vm: LiveGuideViewModel,
    private val selectedSource: State<String>,
    private val selectedGroup: State<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val group = items[index]
        // Both states are read again inside the click lambda, so a tap uses the source and group
        // current at tap time rather than at composition.
        Chip(
            group.title,
            group.key == selectedGroup.value,
            true,
        ) {
            // Tapping the already selected group clears the group filter.
            vm.selectSource(
                selectedSource.value,
                if (selectedGroup.value == group.key) null else group.key,
            )
        }
    }
}
