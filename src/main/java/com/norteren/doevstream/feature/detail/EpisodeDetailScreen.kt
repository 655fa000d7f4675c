/*
 * Shows the detail page for one series episode: a cropped thumbnail that fades into the backdrop,
 * the overview text, play and watched-toggle buttons, and a collapsible list of streams grouped by
 * addon, all under a glass top bar. Screen data comes from EpisodeDetailViewModel's state flow,
 * which the screen seeds through init from its navigation arguments whenever the series, season or
 * episode changes. Playback is handed to the caller: onPlay receives a stream's url and infoHash
 * along with the series title and thumbnail. The optional onPlayEpisode renders an extra
 * composable inside each stream row, given a StreamTitleContext. Until the view model's kids check
 * reports ALLOWED, an opaque layer hides the page and leaves only a back button.
 */
package com.norteren.doevstream.feature.detail

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil3.compose.AsyncImage
import com.norteren.doevstream.core.network.model.StreamObject
import com.norteren.doevstream.core.network.model.StreamTitleContext
import com.norteren.doevstream.core.network.model.detailLine
import com.norteren.doevstream.core.ui.components.ErrorView
import com.norteren.doevstream.core.ui.components.PageBackdrop
import com.norteren.doevstream.core.ui.components.rememberAmbientPalette
import com.norteren.doevstream.core.ui.components.rememberAnimatedAmbientColor
import com.norteren.doevstream.core.ui.theme.BackgroundCard
import com.norteren.doevstream.core.ui.theme.DoevRed
import com.norteren.doevstream.core.ui.theme.GlassStyles
import com.norteren.doevstream.core.ui.theme.LocalHazeState
import com.norteren.doevstream.core.ui.theme.TextPrimary
import com.norteren.doevstream.core.ui.theme.TextSecondary
import com.norteren.doevstream.core.ui.theme.heavyGlassBorder
import com.norteren.doevstream.core.ui.theme.heavyGlassInnerHighlight
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource

private const val EP_TAG = "EPISODE_DETAIL"

/**
 * Only the bottom corners are rounded, so the bar hangs from the top edge. The shadow, clip,
 * fallback fill, border and inner highlight all share this one shape so their outlines line up.
 */
private val episodeTopBarShape = RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp)

/**
 * When onPlayEpisode is null, stream rows get no trailing slot. Tapping a stream row always goes
 * through onPlay.
 */
@Suppress("LongMethod")
@Composable
fun EpisodeDetailScreen(
    seriesId: String,
    seriesTitle: String,
    season: Int,
    episode: Int,
    episodeTitle: String,
    episodeOverview: String?,
    episodeThumbnail: String?,
    onBack: () -> Unit,
    onPlay: (streamUrl: String?, infoHash: String?, title: String, posterUrl: String?) -> Unit,
    onPlayEpisode: (@Composable (stream: StreamObject, context: StreamTitleContext) -> Unit)? = null,
    viewModel: EpisodeDetailViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on each new state emission, so every uiState read below
    // reflects the latest view-model state.
    val uiState by viewModel.state.collectAsState()
    val hazeState = LocalHazeState.current
    // rememberSaveable keeps the expanded flag across configuration changes. The list starts
    // collapsed, so streams stay hidden until the header is tapped.
    var streamsExpanded by rememberSaveable { mutableStateOf(false) }
    // The palette is derived from the view model's thumbnail, not the navigation argument, so it
    // follows whatever thumbnail the state currently holds. The animated color tints the top bar
    // gradient.
    val ambientPalette = rememberAmbientPalette(uiState.episodeThumbnail)
    val ambientColor = rememberAnimatedAmbientColor(ambientPalette)

    // Init once from nav args.
    LaunchedEffect(seriesId, season, episode) {
        // The effect is keyed only on seriesId, season and episode. A change to the title,
        // overview or thumbnail arguments alone does not call init again.
        viewModel.init(
            seriesId,
            seriesTitle,
            season,
            episode,
            episodeThumbnail,
            episodeTitle,
            episodeOverview,
            episodeThumbnail,
        )
    }

    // Children draw in order, so the backdrop sits at the bottom, then the list, then the top bar,
    // then the optional kids overlay on top of everything.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        PageBackdrop()

        // The list is the haze source, so the top bar's hazeEffect blurs whatever scrolls beneath
        // it. Because hazeSource comes before the padding, it covers the full screen, while the
        // 130 dp top padding starts the list's content below the bar.
        LazyColumn(
            modifier =
                Modifier
                    .fillMaxSize()
                    .then(if (hazeState != null) Modifier.hazeSource(hazeState) else Modifier)
                    .padding(top = 130.dp)
                    .padding(bottom = 88.dp),
        ) {
            item {
                // A fixed 220 dp height gives the fade mask a known span to work over.
                Box(modifier = Modifier.fillMaxWidth().height(220.dp)) {
                    // The image is decorative, so it has no content description. While the
                    // thumbnail is null, the box keeps its height but shows no picture.
                    AsyncImage(
                        model = uiState.episodeThumbnail,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize().fadeIntoBackdrop(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            item {
                Column(modifier = Modifier.padding(20.dp)) {
                    // When the overview is null, both the text and its 16 dp spacer are left out,
                    // so the buttons move up.
                    uiState.episodeOverview?.let { overview ->
                        Text(
                            text = overview,
                            color = TextSecondary,
                            fontSize = 14.sp,
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Only the first stream of the first group is taken. If that group's list
                        // is empty, firstStream is null and Play stays disabled, even when later
                        // groups do have streams.
                        val firstStream = uiState.streamGroups.firstOrNull()?.streams?.firstOrNull()
                        Button(
                            onClick = {
                                if (firstStream != null) {
                                    // The series title is passed here, not the episode title, so
                                    // the player gets the same title that the stream rows send.
                                    onPlay(
                                        firstStream.url,
                                        firstStream.infoHash,
                                        seriesTitle,
                                        uiState.episodeThumbnail,
                                    )
                                }
                            },
                            enabled = firstStream != null,
                            colors = ButtonDefaults.buttonColors(containerColor = Color.White),
                        ) {
                            Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.Black)
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = stringResource(com.norteren.doevstream.core.ui.R.string.common_play),
                                color = Color.Black,
                            )
                        }
                        // The button only asks the view model to flip the watched flag. The icon
                        // and label below switch once uiState.isWatched changes.
                        Button(
                            onClick = { viewModel.toggleWatched() },
                            colors = ButtonDefaults.buttonColors(containerColor = BackgroundCard),
                        ) {
                            Icon(
                                imageVector = if (uiState.isWatched) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                                contentDescription = null,
                                tint = TextPrimary,
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text =
                                    stringResource(
                                        if (uiState.isWatched) R.string.episode_watched else R.string.episode_add_watched,
                                    ),
                                color = TextPrimary,
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    // The chevron turns from 0 to 180 degrees as the section opens, so the down
                    // arrow points up while streams are shown.
                    val chevronRotation by animateFloatAsState(
                        targetValue = if (streamsExpanded) 180f else 0f,
                        label = "episodeStreamsChevron",
                    )
                    // clip comes before clickable so the ripple follows the rounded corners. The
                    // vertical padding comes after clickable, so it counts as part of the touch
                    // target.
                    Row(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { streamsExpanded = !streamsExpanded }
                                .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.detail_available_streams),
                            modifier = Modifier.weight(1f),
                            color = TextPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowDown,
                            contentDescription = null,
                            modifier = Modifier.rotate(chevronRotation),
                            tint = TextPrimary,
                        )
                    }

                    AnimatedVisibility(visible = streamsExpanded) {
                        Column {
                            Spacer(modifier = Modifier.height(8.dp))
                            // Loading takes precedence over the empty check, so the no-streams
                            // message appears only after loading has finished with zero groups.
                            if (uiState.isLoadingStreams) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = DoevRed)
                            } else if (uiState.streamGroups.isEmpty()) {
                                Text(
                                    text = stringResource(R.string.detail_no_streams),
                                    color = TextSecondary,
                                    fontSize = 14.sp,
                                )
                            } else {
                                // Each group shows its addon name, then one row per stream, then
                                // an 8 dp gap before the next group.
                                for (group in uiState.streamGroups) {
                                    Text(
                                        text = group.addonName,
                                        color = TextSecondary,
                                        fontSize = 13.sp,
                                    )
                                    Spacer(modifier = Modifier.height(4.dp))
                                    group.streams.forEach { stream ->
                                        EpisodeStreamRow(
                                            stream = stream,
                                            onClick = {
                                                onPlay(stream.url, stream.infoHash, seriesTitle, uiState.episodeThumbnail)
                                            },
                                            trailing =
                                                if (onPlayEpisode != null) {
                                                    {
                                                        // The title is read each time the trailing
                                                        // composable runs. If the view model's title is
                                                        // blank, the navigation argument is used instead;
                                                        // for example, "" falls back to episodeTitle.
                                                        val currentTitle = uiState.episodeTitle
                                                        // The context is tagged "series" and carries the
                                                        // season and episode numbers. Both image slots
                                                        // prefer the view model's thumbnail and fall back to
                                                        // the navigation argument when it is null.
                                                        onPlayEpisode(
                                                            stream,
                                                            StreamTitleContext(
                                                                seriesId,
                                                                "series",
                                                                season,
                                                                episode,
                                                                seriesTitle,
                                                                if (currentTitle.isBlank()) episodeTitle else currentTitle,
                                                                uiState.episodeThumbnail ?: episodeThumbnail,
                                                                uiState.episodeThumbnail ?: episodeThumbnail,
                                                            ),
                                                        )
                                                    }
                                                } else {
                                                    null
                                                },
                                        )
                                    }
                                    Spacer(modifier = Modifier.height(8.dp))
                                }
                            }
                        }
                    }
                }
            }
        }

        // shadow comes before clip so the 20 dp shadow is drawn outside the clipped bar instead of
        // being cut off by it.
        Box(
            modifier =
                Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .shadow(20.dp, episodeTopBarShape, ambientColor = Color.Black, spotColor = Color.Black)
                    .clip(episodeTopBarShape)
                    .then(
                        if (hazeState != null) {
                            // With a haze state the bar blurs the list behind it. Without one, the
                            // else branch uses a solid fill.
                            Modifier.hazeEffect(state = hazeState, style = GlassStyles.ultraThin)
                        } else {
                            // This fallback fill is near-black with an alpha byte of 0xCC, about
                            // 80% opaque, so the bar stays readable without blur.
                            Modifier.background(Color(0xCC0A0A0A), episodeTopBarShape)
                        },
                    ).heavyGlassBorder(episodeTopBarShape)
                    .heavyGlassInnerHighlight(episodeTopBarShape),
        ) {
            // matchParentSize makes this layer exactly as large as the bar. The gradient runs from
            // the ambient color at 28% alpha at the top to transparent at the bottom, tinting the
            // bar with the thumbnail's color.
            Box(
                modifier =
                    Modifier
                        .matchParentSize()
                        .background(
                            Brush.verticalGradient(
                                0f to ambientColor.copy(alpha = 0.28f),
                                1f to Color.Transparent,
                            ),
                        ),
            )
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(horizontal = 4.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.content_desc_back), tint = Color.White)
                }
                // weight(1f) makes the titles take the width left after the back button, so long
                // titles end in an ellipsis instead of pushing the row.
                Column(modifier = Modifier.weight(1f).padding(end = 16.dp)) {
                    Text(
                        text = seriesTitle,
                        color = TextSecondary,
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Season 2 and episode 5 give "S2E5 • " followed by the view model's episode
                    // title. The title can be blank before the view model fills it.
                    Text(
                        text = "S${season}E$episode \u2022 ${uiState.episodeTitle}",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }

        // PENDING and any other value that isn't ALLOWED both raise the overlay. Only the content
        // shown inside it differs.
        if (uiState.kidsCheck != EpisodeKidsCheck.ALLOWED) {
            // Covers the screen and swallows touches until the kids check allows the episode.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(Color.Black)
                        .clickable {},
                contentAlignment = Alignment.Center,
            ) {
                // PENDING shows a spinner. Every other non-allowed value shows the
                // profile-unavailable error.
                if (uiState.kidsCheck == EpisodeKidsCheck.PENDING) {
                    CircularProgressIndicator(color = DoevRed)
                } else {
                    ErrorView(stringResource(com.norteren.doevstream.core.ui.R.string.profile_unavailable_title))
                }
                // The overlay covers the top bar, so it needs its own back button. The button is
                // placed after the content so it is drawn on top of it.
                IconButton(
                    onClick = onBack,
                    modifier =
                        Modifier
                            .align(Alignment.TopStart)
                            .statusBarsPadding()
                            .padding(4.dp),
                ) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.content_desc_back), tint = Color.White)
                }
            }
        }
    }
}

/**
 * The whole card is the click target for onClick. The title uses stream.name, then detailLine(),
 * then a fallback string. When the name is null but a detail line exists, that line is shown both
 * as the title and as the subtitle.
 */
@Composable
private fun EpisodeStreamRow(
    stream: StreamObject,
    onClick: () -> Unit,
    trailing: (@Composable () -> Unit)? = null,
) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        colors = CardDefaults.cardColors(containerColor = BackgroundCard),
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stream.name ?: stream.detailLine() ?: stringResource(R.string.detail_stream_fallback),
                    color = TextPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
                stream.detailLine()?.let { line ->
                    Text(text = line, color = TextSecondary, fontSize = 12.sp)
                }
                // The torrent badge is shown only for streams that have an infoHash.
                if (stream.infoHash != null) {
                    Text(
                        text = stringResource(R.string.detail_torrent_badge),
                        color = DoevRed,
                        fontSize = 11.sp,
                    )
                }
            }
            // The trailing content sits between the text column and the play icon. Because the
            // column has weight 1, the text shrinks to make room for it.
            trailing?.invoke()
            Icon(
                Icons.Default.PlayArrow,
                contentDescription = stringResource(com.norteren.doevstream.core.ui.R.string.common_play),
                modifier = Modifier.size(24.dp),
                tint = DoevRed,
            )
        }
    }
}

// Masks the content with a vertical alpha gradient so it fades out at the top and bottom edges.
private fun Modifier.fadeIntoBackdrop(): Modifier =
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            // The Offscreen layer set above gives the DstIn blend a separate buffer, so the mask
            // only changes this image's pixels. Without that layer, the blend would also cut into
            // the backdrop already drawn behind it.
            drawContent()
            // DstIn keeps the drawn image scaled by the gradient's alpha. On the 220 dp header,
            // the image is fully opaque from about 61.6 dp to 110 dp. Above that it fades to
            // transparent at the top, and below it fades to transparent at 220 dp.
            drawRect(
                brush =
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.28f to Color.Black,
                        0.5f to Color.Black,
                        1f to Color.Transparent,
                    ),
                blendMode = BlendMode.DstIn,
            )
        }
