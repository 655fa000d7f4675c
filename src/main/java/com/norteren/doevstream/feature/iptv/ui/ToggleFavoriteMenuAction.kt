/*
 * Menu action with the same effect as ToggleFavoriteAction: it calls the view model's
 * toggleFavorite for one channel.
 */
package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.livetv.LiveChannel

internal class ToggleFavoriteMenuAction(
    private val vm: IptvViewModel,
    private val channel: LiveChannel,
) : Function0<Unit> {
    override fun invoke() {
        vm.toggleFavorite(channel)
    }
}
