/*
 * Renders one row of a channel list inside a lazy list: a thumbnail, the channel name, and the
 * current and next programme taken from the EPG map. The class holds the list, the view model and
 * the shared states, and invoke is called once per item index. A tap on the row builds and runs
 * OpenChannelAction, while the thumbnail has its own tap and long-press handlers for the favourite
 * actions. Reading the epg and favorites State values during composition makes each row recompose
 * when either changes.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.Programme
import com.norteren.doevstream.feature.livetv.R
import com.norteren.doevstream.feature.livetv.ui.LiveColors
import com.norteren.doevstream.feature.livetv.ui.ChannelBadge
import java.text.DateFormat
import java.util.Date

/**
 * Bundles what every row needs; current and now are plain values, so highlighting and programme
 * matching use whatever this instance was built with.
 */
private class ChannelItemContent(
    private val items: List<LiveChannel>,
    private val vm: IptvViewModel,
    private val channels: State<List<LiveChannel>>,
    private val current: LiveChannel?,
    private val epg: State<Map<String, List<Programme>>>,
    private val now: Long,
    private val favorites: State<Set<String>>,
    private val zapList: MutableState<List<LiveChannel>>,
) {

    /**
     * Declared as an extension on LazyItemScope so it can be called from a lazy list's item block
     * with the item's index.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
// Throws IndexOutOfBoundsException when index is outside items.
val channel = items[index]
                        // Programme times form a half-open range: start 1000 and end 2000 match
                        // now from 1000 to 1999, but not 2000. A missing end counts as 0, so for a
                        // non-negative now such a programme is never current. A missing start
                        // counts as 0 and always passes the start test.
                        val nowProgram = epg.value[channel.key]?.firstOrNull {
                            (it.startMs ?: 0L) <= now && now < (it.endMs ?: 0L)
                        }
                        // The next programme is the first starting after now, so one
                        // starting exactly at now is not also next. List order decides
                        // which match wins when several qualify.
                        val nextProgram = epg.value[channel.key]?.firstOrNull {
                            (it.startMs ?: 0L) > now
                        }
                        // Short time style in the default locale, built anew on each composition
                        // of the row and shared by both programme lines.
                        val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
                        // The label names the action a thumbnail tap performs, so it flips between
                        // add and remove as the channel enters or leaves favorites.
                        val favoriteActionLabel = stringResource(
                            if (channel.key in favorites.value) R.string.live_favorite_remove
                            else R.string.live_favorite_add
                        )

                        // Remembered so the row keeps the same click lambda across recompositions
                        // until vm, channel or channels changes; the action object is created
                        // fresh on each click.
                        val onChannelClickLambda = remember(vm, channel, channels) {
                            {
                                OpenChannelAction(vm, channel, channels, zapList)()
                            }
                        }
                        // The row background is tinted only when this channel's key equals the
                        // current channel's key; a null current leaves every row transparent.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(onClick = onChannelClickLambda)
                                .background(
                                    if (channel.key == current?.key) Color(0x22E50914) else Color.Transparent
                                )
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The thumbnail has its own handlers: a tap toggles favorite and a
                            // long press runs the menu's favourite toggle. Taps here are consumed by this
                            // clickable and do not also trigger the row click.
                            Box(
                                modifier = Modifier
                                    .width(96.dp)
                                    .height(56.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(Color(0x26FFFFFF))
                                    .then(
                                        if (channel.key == current?.key) Modifier.border(
                                            2.dp,
                                            LiveColors.Accent,
                                            RoundedCornerShape(8.dp)
                                        ) else Modifier
                                    )
                                    .semantics {
                                        // Reads as the channel name, a comma and a space, then the
                                        // add or remove label, so the announced text matches what
                                        // a tap on the thumbnail does.
                                        contentDescription = "${channel.name}, $favoriteActionLabel"
                                    }
                                    .combinedClickable(
                                        onClick = remember(vm, channel) {
                                            {
                                                ToggleFavoriteAction(
                                                    vm,
                                                    channel
                                                )()
                                            }
                                        },
                                        onLongClick = remember(vm, channel) {
                                            {
                                                ToggleFavoriteMenuAction(
                                                    vm,
                                                    channel
                                                )()
                                            }
                                        }
                                    )
                            ) {
                                ChannelBadge(channel, false, true)
                                // Drawn after the badge so it sits on top, in the top-end corner,
                                // and only for keys in favorites.
                                if (channel.key in favorites.value) Text(
                                    "\u2605",
                                    Modifier.align(Alignment.TopEnd).padding(3.dp),
                                    color = LiveColors.Star,
                                    fontSize = 14.sp
                                )
                            }
                            Spacer(Modifier.width(12.dp))
                            // weight(1f) gives the text column the width left after the 96dp
                            // thumbnail, the 12dp spacer and the horizontal padding, so long texts
                            // end in an ellipsis.
                            Column(
                                Modifier
                                    .weight(1f)
                            ) {
                                Text(
                                    channel.name,
                                    color = LiveColors.Text,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                                val nowLabel = stringResource(R.string.live_now)
                                // Start time plus title; a matched programme with no start shows
                                // the time of Date(0). With no current programme, the fallback
                                // string is filled with the channel name.
                                val nowTitle = nowProgram?.let {
                                    timeFormat.format(Date(it.startMs ?: 0L)) + " " + it.title
                                } ?: stringResource(R.string.live_now_title, channel.name)
                                Text(
                                    "$nowLabel  $nowTitle",
                                    color = LiveColors.Text.copy(alpha = 0.85f),
                                    fontSize = 13.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                                val nextLabel = stringResource(R.string.live_next)
                                // The fallback appears whenever no programme starts after now,
                                // even if a current one was found.
                                val nextTitle = nextProgram?.let {
                                    timeFormat.format(Date(it.startMs ?: 0L)) + " " + it.title
                                } ?: stringResource(R.string.live_no_schedule)
                                Text(
                                    "$nextLabel  $nextTitle",
                                    color = LiveColors.TextDim,
                                    fontSize = 12.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                        }
    }
}
