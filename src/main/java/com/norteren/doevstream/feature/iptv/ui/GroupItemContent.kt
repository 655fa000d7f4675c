/*
 * Renders one group chip of a lazy list. The chip is selected when its name equals the current
 * group state, and clicking it passes that name to the view model's selectGroup.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.norteren.doevstream.feature.iptv.R
import com.norteren.doevstream.feature.iptv.data.GroupCount

// Un grupo sin nombre se rotula como "otros".
internal class GroupItemContent(
    private val items: List<GroupCount>,
    private val vm: IptvViewModel,
    private val groupState: State<String>,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // Selection and the click use the raw name, so the unnamed group matches an empty group
        // state.
        Chip(
            items[index].groupName.ifEmpty { stringResource(R.string.iptv_other) },
            items[index].groupName == groupState.value,
        ) { vm.selectGroup(items[index].groupName) }
    }
}
