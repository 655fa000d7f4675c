/*
 * Binds one channel to the view model so that each invocation calls `toggleFavorite` for that
 * channel.
 */
package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel

private class FavoriteToggleAction(
    private val vm: LiveGuideViewModel,
    private val ch: LiveChannel,
) : () -> Unit {
    override fun invoke() {
        vm.toggleFavorite(ch)
    }
}
