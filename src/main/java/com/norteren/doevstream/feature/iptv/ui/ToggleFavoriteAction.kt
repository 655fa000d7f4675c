package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.livetv.LiveChannel

internal class ToggleFavoriteAction(
    private val vm: IptvViewModel,
    private val channel: LiveChannel,
) : Function0<Unit> {
    /**
     * Same view-model call as ToggleFavoriteMenuAction, on the bound channel.
     */
    override fun invoke() {
        vm.toggleFavorite(channel)
    }
}
