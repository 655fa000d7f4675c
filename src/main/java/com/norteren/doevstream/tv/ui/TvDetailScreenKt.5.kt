@file:JvmName("TvDetailScreenKt")

package com.norteren.doevstream.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.ui.util.catalogRowTitle
import com.norteren.doevstream.core.ui.util.runtimeText
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.theme.TvColors
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@Composable
private fun InfoZoneSynopsis(full: MetaFull, state: TvDetailViewModel.TvDetailState) {
    val oneSeason = stringResource(R.string.tv_detail_one_season)
    val seasonsCount = stringResource(R.string.tv_detail_seasons_count)
    val aired = stringResource(R.string.tv_detail_aired)
    val watchProviders = state.watchProviders
    if (watchProviders.isNotEmpty()) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            for (provider in watchProviders) {
                AsyncImage(
                    model = provider.logoUrl,
                    contentDescription = provider.name,
                    modifier = Modifier.size(24.dp).clip(RoundedCornerShape(4.dp)),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
    // Episode details apply only to series. Other types fall back to the plain title.
    val selectedEpisodeOnly = state.selectedEpisode?.takeIf { full.type == "series" }
    val episodeTitle = state.localizedName ?: full.name
    // Pads to at least two digits, so season 1 episode 5 reads "S01E05". Larger numbers are never
    // cut.
    val title = if (selectedEpisodeOnly != null) {
        episodeTitle + " S" + selectedEpisodeOnly.season.toString().padStart(2, '0') + "E" +
            selectedEpisodeOnly.episode.toString().padStart(2, '0')
    } else {
        episodeTitle
    }
    // The title shrinks one sp per layout pass until it fits, and is only drawn once it does.
    var titleFontSize by remember(title) { mutableStateOf(39.sp) }
    // Keyed on the title, so a new title restarts at 39sp and stays hidden until it is measured
    // again.
    var readyToDraw by remember(title) { mutableStateOf(false) }
    Text(
        text = title,
        modifier = Modifier.drawWithContent {
            if (readyToDraw) {
                drawContent()
            }
        },
        color = Color.White,
        fontSize = titleFontSize,
        fontWeight = FontWeight.Bold,
        lineHeight = titleFontSize * 1.1f,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        onTextLayout = { result ->
            if (result.didOverflowHeight && titleFontSize.value > 27f ||
                result.lineCount > 1 && titleFontSize.value > 30f
            ) {
                // Shrinks while the text still overflows two lines above 27sp, or still wraps
                // above 30sp. For example, a title that keeps wrapping goes from 39sp to 30sp in
                // nine passes.
                titleFontSize = (titleFontSize.value - 1f).sp
            } else {
                readyToDraw = true
            }
        }
    )
    val metaParts = buildList {
        val year = full.year
        if (year != null) {
            add(year.toInt().toString())
        }
        val genre = full.genres?.firstOrNull()
        if (genre != null) {
            add(catalogRowTitle(genre))
        }
        if (full.type == "series") {
            // Counts distinct season numbers across the videos. Videos in seasons 1, 1 and 2 give
            // 2. With no videos nothing is added.
            val seasonCount = full.videos.orEmpty().map { it.season }.distinct().size
            if (seasonCount > 0) {
                add(if (seasonCount != 1) seasonsCount.format(seasonCount) else oneSeason)
            }
        } else {
            val runtime = full.runtime?.takeIf { it.isNotBlank() }
            if (runtime != null) {
                add(runtimeText(runtime))
            }
        }
        // These two labels are always added after the other parts.
        add("HD")
        add("5.1")
    }
    if (metaParts.isNotEmpty()) {
        Text(
            text = metaParts.joinToString("  \u2022  "),
            color = TvColors.TextMeta,
            fontSize = 16.sp
        )
    }
    val imdbRating = full.imdbRating
    // The IMDb rating wins over release info. With neither, or with blank release info, no badge
    // is shown.
    val ratingText = if (imdbRating != null) {
        "\u2605  $imdbRating"
    } else {
        full.releaseInfo?.takeIf { it.isNotBlank() }
    }
    if (ratingText != null) {
        Text(
            text = ratingText,
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .background(Color.White.copy(alpha = 0.1f))
                .padding(horizontal = 8.dp, vertical = 3.dp),
            color = Color(0xFFF5C518),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
    // Recomputed only when the release string changes. The series check and the label are read
    // from the pass that first computes it.
    val airedText = remember(state.selectedEpisode?.released) {
        state.selectedEpisode?.released
            ?.takeIf { full.type == "series" }
            ?.let { released ->
                runCatching {
                    // Keeps the leading yyyy-MM-dd, so "2021-03-05T00:00:00Z" becomes "Mar 5,
                    // 2021". Text that does not parse gives null and no aired line.
                    aired + " " + LocalDate.parse(released.take(10))
                        .format(DateTimeFormatter.ofPattern("MMM d, yyyy"))
                }.getOrNull()
            }
    }
    if (airedText != null) {
        Text(
            text = airedText,
            color = Color.White.copy(alpha = 0.75f),
            fontSize = 14.sp
        )
    }
    // Uses the episode overview first, then the localized overview, then the description, skipping
    // blank ones.
    val overview = state.selectedEpisode?.overview?.takeIf { it.isNotBlank() }
        ?: state.localizedOverview?.takeIf { it.isNotBlank() }
        ?: full.description?.takeIf { it.isNotBlank() }
    if (overview != null) {
        AutoSizeSummaryText(overview, 4, Color.White.copy(alpha = 0.82f))
    }
    val creditLine = state.creditLine
    if (creditLine != null) {
        Text(
            text = creditLine,
            modifier = Modifier.padding(top = 4.dp),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
