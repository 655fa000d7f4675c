/*
 * Zero-argument callback that passes its captured channel to the view model's toggleFavorite each
 * time it is invoked.
 */
package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel

class ToggleFavoriteAction(
    private val vm: LiveGuideViewModel,
    private val ch: LiveChannel,
) : () -> Unit {
    override fun invoke() {
        vm.toggleFavorite(ch)
    }
}
