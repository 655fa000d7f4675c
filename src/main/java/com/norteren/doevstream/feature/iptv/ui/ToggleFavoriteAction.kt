/*
 * Click action that asks the view model to toggle a fixed channel's favourite state.
 */
package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.livetv.LiveChannel

internal class ToggleFavoriteAction(
    private val vm: IptvViewModel,
    private val channel: LiveChannel,
) : Function0<Unit> {
    override fun invoke() {
        vm.toggleFavorite(channel)
    }
}
