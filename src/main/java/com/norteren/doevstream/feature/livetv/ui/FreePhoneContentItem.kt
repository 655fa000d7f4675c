/*
 * Renders one row of a lazy phone channel list by taking the channel at the given index from
 * items. Its subtitle and image come from a linked app or from live YouTube info. It passes
 * remembered open and info actions to PhoneChannelRow. The shared states are read during
 * composition, so changes to YouTube info or favorites recompose the row; zapList and
 * inlineYouTube are only passed on to the open action.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.norteren.doevstream.feature.livetv.ChannelPayload
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel
import com.norteren.doevstream.feature.livetv.LiveSource
import com.norteren.doevstream.feature.livetv.R
import com.norteren.doevstream.feature.livetv.YouTubeLiveInfo

/**
 * The content of a single free-channel row in the phone list.
 */
internal class FreePhoneContentItem(
    private val items: List<LiveChannel>,
    private val vm: LiveGuideViewModel,
    private val current: LiveChannel?,
    private val onOpenPremium: (LiveSource?) -> Unit,
    private val channels: State<List<LiveChannel>>,
    private val ytInfos: State<Map<String, YouTubeLiveInfo>>,
    private val favorites: State<Set<String>>,
    private val zapList: MutableState<List<LiveChannel>>,
    private val inlineYouTube: MutableState<YouTubeRequest?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws.
        val channel = items[index]
        // A non-null app takes priority in meta, so app channels never show a YouTube title.
        val app = if (channel.isApp()) vm.appFor(channel) else null
        val tubeId = (channel.payload as? ChannelPayload.YouTube)?.channelId
        // Null for non-YouTube channels, or when no info is stored under that channel id yet.
        val ytInfo = tubeId?.let { ytInfos.value[it] }
        val meta = when {
            app != null -> stringResource(R.string.live_opens_in, app.name)
            else -> {
                val live = ytInfo?.title
                // With no live title known, the channel's own name fills the subtitle instead.
                stringResource(R.string.live_now_title, live ?: channel.name)
            }
        }
        // A live thumbnail, when present, replaces the channel's stored image.
        val photoUrl = ytInfo?.thumbnail ?: channel.image
        val open = remember(vm, onOpenPremium, channels, channel) {
            ChannelOpenAction(channel, vm, onOpenPremium, channels, zapList, inlineYouTube)
        }
        val info = remember(vm, channel) { ChannelInfoAction(vm, channel) }
        PhoneChannelRow(
            channel = channel,
            meta = meta,
            photoUrl = photoUrl,
            fav = channel.key in favorites.value,
            playing = channel.key == current?.key,
            onOpen = open,
            onInfo = info,
        )
    }
}
