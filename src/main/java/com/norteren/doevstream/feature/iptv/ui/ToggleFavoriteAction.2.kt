package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.livetv.LiveChannel

/**
 * Callback that toggles this channel's favorite state through the view model.
 */
private class ToggleFavoriteAction(
    private val vm: IptvViewModel,
    private val channel: LiveChannel,
) : () -> Unit {

    override fun invoke() {
        vm.toggleFavorite(channel)
    }
}
