package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.norteren.doevstream.feature.iptv.parse.CountryDetector
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveExtensionHost
import com.norteren.doevstream.feature.livetv.NowPlaying
import com.norteren.doevstream.feature.livetv.R
import com.norteren.doevstream.feature.livetv.player.LiveAddonPlayback
import com.norteren.doevstream.feature.livetv.ui.LiveColors
import java.util.Locale
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * IPTV tab on a phone: the playing channel on top (with now/next and zap), then the countries
 * (favourites and recents last), the groups of the chosen country and its channels. A tap plays
 * a channel, a long press toggles it as a favourite.
 */
@Composable
fun IptvPhonePage(viewModel: IptvViewModel, host: LiveExtensionHost, modifier: Modifier = Modifier) {
    val countries by viewModel.countries.collectAsState()
    val country by viewModel.selectedCountry.collectAsState()
    val groups by viewModel.groups.collectAsState()
    val group by viewModel.selectedGroup.collectAsState()
    val channels by viewModel.channels.collectAsState()
    val favorites by viewModel.favoriteKeys.collectAsState()
    val epg by viewModel.epg.collectAsState()
    val nowPlaying by viewModel.nowPlaying.collectAsState()
    LaunchedEffect(Unit) { viewModel.onPageOpen() }
    val listState = rememberLazyListState()
    // Programmes load up front only for the first channels; the rest as they scroll into view.
    LaunchedEffect(listState, channels) {
        snapshotFlow { visibleIndices(listState.layoutInfo.visibleItemsInfo.map { it.index }) }
            .distinctUntilChanged()
            .collect { indices -> viewModel.requestEpg(indices.mapNotNull { channels.getOrNull(it)?.key }) }
    }
    val playing = (nowPlaying as? NowPlaying.Addon)?.channel
    val now = System.currentTimeMillis()

    Column(modifier.fillMaxSize().padding(top = host.topPadding)) {
        if (playing != null) {
            PlayerSurface(viewModel.playback, Modifier.fillMaxWidth().aspectRatio(16f / 9f))
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Column(Modifier.weight(1f)) {
                    Text(playing.name, color = LiveColors.Text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    viewModel.programmeAt(playing, now)?.let {
                        Text("${stringResource(R.string.live_now)}: ${it.title}", color = LiveColors.TextDim, fontSize = 13.sp)
                    }
                    viewModel.nextProgramme(playing, now)?.let {
                        Text("${stringResource(R.string.live_next)}: ${it.title}", color = LiveColors.TextDim, fontSize = 13.sp)
                    }
                }
                Chip("\u25C0", false) { viewModel.step(channels, -1) }
                Chip("\u25B6", false) { viewModel.step(channels, 1) }
            }
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            items(countries, key = { it.key }) { c ->
                Chip(countryText(c), c.key == country) { viewModel.selectCountry(c.key) }
            }
        }
        if (groups.isNotEmpty()) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                items(groups, key = { it.groupName }) { g ->
                    Chip("${g.groupName.ifEmpty { stringResource(com.norteren.doevstream.feature.iptv.R.string.iptv_other) }} (${g.n})", g.groupName == group) {
                        viewModel.selectGroup(g.groupName)
                    }
                }
            }
        }
        LazyColumn(state = listState, modifier = Modifier.weight(1f).fillMaxWidth()) {
            items(channels, key = { it.key }) { ch ->
                ChannelLine(
                    ch,
                    playing = ch.key == playing?.key,
                    favorite = ch.key in favorites,
                    now = epg[ch.key]?.firstOrNull { (it.startMs ?: 0L) <= now && now < (it.endMs ?: 0L) }?.title,
                    onClick = { viewModel.open(ch) },
                    onLongClick = { viewModel.toggleFavorite(ch) },
                )
            }
        }
    }
}

/** Indices of the rows on screen (for the guide's read-ahead). */
private fun visibleIndices(indices: List<Int>): List<Int> = indices

/** Country chip text: flag and name in the device language; favourites and recents as symbols. */
private fun countryText(c: CountryItem): String = when (c.key) {
    CountryItem.FAVORITES -> "\u2605"
    CountryItem.RECENTS -> "\u21BA"
    "" -> "\u2026"
    else -> "${CountryDetector.flagEmoji(c.key)}\u00A0${
        Locale("", c.key).getDisplayCountry(Locale.getDefault()).ifBlank { c.key }
    }"
}

/** The shared player's video, fitted, without controls. */
@Composable
private fun PlayerSurface(playback: LiveAddonPlayback, modifier: Modifier) {
    AndroidView(
        factory = { ctx ->
            PlayerView(ctx, null).apply {
                useController = false
                keepScreenOn = true
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                setShutterBackgroundColor(android.graphics.Color.BLACK)
                player = playback.player()
            }
        },
        modifier = modifier,
        onRelease = { it.player = null },
    )
}

@Composable
internal fun Chip(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        label,
        modifier = Modifier.clip(RoundedCornerShape(16.dp))
            .background(if (selected) LiveColors.BlockFocused else LiveColors.Block)
            .combinedClickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (selected) Color.Black else LiveColors.Text,
        fontSize = 14.sp,
        maxLines = 1,
    )
}

@Composable
private fun ChannelLine(
    ch: LiveChannel,
    playing: Boolean,
    favorite: Boolean,
    now: String?,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth()
            .background(if (playing) LiveColors.Block else Color.Transparent)
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(ch.name, color = LiveColors.Text, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                now ?: stringResource(com.norteren.doevstream.feature.iptv.R.string.iptv_no_epg),
                color = LiveColors.TextDim,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (favorite) Text("\u2605", color = LiveColors.Star, fontSize = 16.sp)
    }
}
