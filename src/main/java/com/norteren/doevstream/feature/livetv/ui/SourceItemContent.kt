/*
 * Draws the source at a lazy list index as a chip that is selected when its key equals
 * selectedSource, and selects that source's key when tapped.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel
import com.norteren.doevstream.feature.livetv.LiveSource
import com.norteren.doevstream.feature.livetv.SourceKind

class SourceItemContent(
    private val items: List<LiveSource>,
    private val vm: LiveGuideViewModel,
    private val selectedSource: State<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val source = items[index]
        Chip(
            when (source.kind) {
                SourceKind.Favorites -> "★ ${source.title}"
                SourceKind.Recents -> "↺ ${source.title}"
                else -> source.title
            },
            source.key == selectedSource.value,
        ) { vm.selectSource(source.key) }
    }
}
