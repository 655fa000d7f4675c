/*
 * Shows a TV page for one person. While the person's info loads it shows a spinner, if no details
 * arrive it shows an error message, and otherwise it shows a scrollable column with a profile
 * image, a focusable info card and up to two credit rows, movies first and then TV shows. All data
 * comes from the view model's state, and loading starts from an effect keyed on personId. DPAD
 * navigation is driven by local state: activeRowIndex picks the active row, three FocusRequesters
 * move focus between the info card and the rows' first cards, and infoBottomPx together with the
 * scroll state lets DPAD down reveal an expanded biography before focus leaves the card. Small
 * private helpers build the label rows, the age, the birth date and the department name.
 */
package com.norteren.doevstream.tv.ui.cast

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.animateScrollBy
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.tour.TourDevice
import com.norteren.doevstream.core.ui.tour.PageTour
import com.norteren.doevstream.feature.home.HomeContentRow
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.home.TvContentRowSection
import com.norteren.doevstream.tv.ui.home.tvCastTourSteps
import com.norteren.doevstream.tv.ui.theme.TvColors
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.launch

/**
 * Full-screen person detail for TV; onMovieClick receives the clicked card's type and id from
 * either credit row, and onDismiss is called when the system back action is handled.
 */
@Composable
fun TvCastDetailScreen(
    personId: Int,
    onDismiss: () -> Unit,
    onMovieClick: (type: String, id: String) -> Unit,
    vm: TvCastDetailViewModel = hiltViewModel(),
) {
    val state by vm.state.collectAsState()

    // The last argument is true only once state.isLoadingInfo is false, so it flips when the info
    // request finishes.
    PageTour(
        "tv_cast",
        TourDevice.TV,
        remember { tvCastTourSteps() },
        !state.isLoadingInfo,
    )
    // Keyed on personId, so a new id triggers a fresh load while recomposition for the same id
    // does not.
    LaunchedEffect(personId) { vm.loadForPerson(personId) }
    BackHandler { onDismiss() }

    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    val moviesFocusRequester = remember { FocusRequester() }
    val tvFocusRequester = remember { FocusRequester() }
    val infoFocusRequester = remember { FocusRequester() }
    var infoFocused by remember { mutableStateOf(false) }
    // Keyed on personId so a different person always starts with a collapsed biography.
    var bioExpanded by remember(personId) { mutableStateOf(false) }
    // Bottom edge of the info row in pixels, written after each layout pass; it starts at 0 until
    // the first layout reports it.
    var infoBottomPx by remember { mutableIntStateOf(0) }
    // Reset per person so the first DPAD down from the info card only activates a row rather than
    // jumping straight into one.
    var activeRowIndex by remember(personId) { mutableIntStateOf(-1) } // -1 = none, otherwise index of the active content row

    val hasMovies = state.movieItems.isNotEmpty()
    val hasTv = state.tvItems.isNotEmpty()

    // requestFocus throws if the requester is not attached yet, for example during the first
    // frames; the failure is ignored and focus simply stays put.
    val focusInfo: () -> Unit = {
        try {
            infoFocusRequester.requestFocus()
        } catch (e: Exception) {
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(TvColors.Background)) {
        when {
            state.isLoadingInfo -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        color = TvColors.BrandRed,
                    )
                }
            }
            state.details == null -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = stringResource(R.string.cast_load_error),
                        color = TvColors.TextSecondary,
                        fontSize = 14.sp,
                    )
                }
            }
            else -> {
                // The preceding branch handles a null details value, so the assertion holds here.
                val details = state.details!!

                // Runs when the details branch first enters composition and again if personId
                // changes, putting initial focus on the info card.
                LaunchedEffect(personId) { focusInfo() }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                        .padding(start = 48.dp, top = 44.dp, end = 48.dp, bottom = 32.dp),
                ) {
                    Row(
                        modifier = Modifier
                            .onGloballyPositioned { coords ->
                                // Bottom edge of the info row, used to reveal an expanded biography
                                infoBottomPx = coords.positionInParent().y.toInt() + coords.size.height
                            },
                    ) {
                        AsyncImage(
                            model = TmdbService.profileUrl(details.profilePath),
                            contentDescription = details.name,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .width(220.dp)
                                .height(320.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(Color.White.copy(alpha = 0.08f)),
                        )
                        Spacer(modifier = Modifier.width(32.dp))
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(8.dp))
                                .border(
                                    2.dp,
                                    if (infoFocused) Color.White.copy(alpha = 0.7f) else Color.Transparent,
                                    RoundedCornerShape(8.dp),
                                )
                                .focusRequester(infoFocusRequester)
                                .onPreviewKeyEvent { keyEvent ->
                                    // DPAD down: reveal the rest of an expanded biography first, then move into the rows
                                    if (keyEvent.nativeKeyEvent.action != KeyEvent.ACTION_DOWN ||
                                        keyEvent.nativeKeyEvent.keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                                    ) {
                                        return@onPreviewKeyEvent false
                                    }
                                    // Pixels of the info row still below the visible area: its
                                    // bottom edge minus the current viewport bottom (height plus
                                    // scroll offset). For example, a bottom of 1500 with viewport
                                    // 1000 and offset 200 leaves 300.
                                    val remaining = infoBottomPx - (scrollState.viewportSize + scrollState.value)
                                    // Each press scrolls at most half a viewport. With remaining
                                    // 300 and a 1000px viewport it scrolls 300; with remaining 800
                                    // it scrolls 500, so a second press is needed. The event is
                                    // consumed, so focus stays on the card meanwhile.
                                    if (bioExpanded && remaining > 0) {
                                        scope.launch {
                                            scrollState.animateScrollBy(
                                                min(remaining, scrollState.viewportSize / 2).toFloat(),
                                            )
                                        }
                                        return@onPreviewKeyEvent true
                                    }
                                    val activeRow = activeRowIndex
                                    // The first press below the card only marks row 0 as active
                                    // when any row exists; no requester is asked for focus in this
                                    // branch.
                                    if (activeRow < 0) {
                                        if (hasMovies || hasTv) activeRowIndex = 0
                                    } else {
                                        // Index 0 means the movies row when movies exist;
                                        // otherwise the TV row, which takes index 0 when there are
                                        // no movies. The last fallback returns movies, or null
                                        // when neither list has items.
                                        val current = if (hasMovies && activeRowIndex == 0) {
                                            moviesFocusRequester
                                        } else if (hasTv) {
                                            tvFocusRequester
                                        } else {
                                            if (hasMovies) moviesFocusRequester else null
                                        }
                                        if (current != null) {
                                            try {
                                                current.requestFocus()
                                            } catch (e: Exception) {
                                            }
                                        }
                                    }
                                    // Every DPAD down key-down reaching this handler is consumed,
                                    // so the default focus search never moves focus out of the
                                    // card on its own.
                                    true
                                }
                                .tvClickable(
                                    onClick = { bioExpanded = !bioExpanded },
                                    onFocusChanged = { focused ->
                                        infoFocused = focused
                                        if (focused) {
                                            // Gaining focus scrolls back to the top so the whole
                                            // card is visible again after returning from the rows.
                                            scope.launch { scrollState.animateScrollTo(0) }
                                        }
                                    },
                                )
                                .padding(12.dp),
                        ) {
                            Text(
                                text = details.name,
                                color = Color.White,
                                fontSize = 34.sp,
                                fontWeight = FontWeight.Bold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                            )
                            // Blank or missing departments are skipped entirely, spacer included.
                            details.knownForDepartment?.takeIf { it.isNotBlank() }?.let { dept ->
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = departmentLabel(dept).uppercase(),
                                    color = TvColors.TextMeta,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    letterSpacing = 1.5.sp,
                                )
                            }
                            Spacer(modifier = Modifier.height(16.dp))
                            InfoField(stringResource(R.string.cast_born).uppercase(), formatBirthDate(details.birthday))
                            InfoField(stringResource(R.string.cast_age).uppercase(), formatAge(details.birthday, details.deathday))
                            // A null or blank place of birth falls back to the unknown string.
                            InfoField(stringResource(R.string.cast_from).uppercase(), details.placeOfBirth?.takeIf { it.isNotBlank() } ?: stringResource(R.string.common_unknown))
                            // Height is not part of the shown details, so this row always shows
                            // the not-available text.
                            InfoField(stringResource(R.string.cast_height).uppercase(), stringResource(R.string.common_not_available))
                            // Shows at most the first three alternative names joined by ", ", or
                            // an em dash when the list is empty.
                            InfoField(stringResource(R.string.cast_aka).uppercase(), details.alsoKnownAs.take(3).takeIf { it.isNotEmpty() }?.joinToString(", ") ?: "—")
                            details.biography?.takeIf { it.isNotBlank() }?.let { bio ->
                                Spacer(modifier = Modifier.height(16.dp))
                                // Collapsed to four lines with an ellipsis; clicking the card
                                // toggles bioExpanded and lifts the limit, which grows the info
                                // row and changes infoBottomPx.
                                Text(
                                    text = bio,
                                    color = Color.White.copy(alpha = 0.82f),
                                    fontSize = 15.sp,
                                    lineHeight = 20.sp,
                                    maxLines = if (bioExpanded) Int.MAX_VALUE else 4,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    when {
                        state.isLoadingRows -> {
                            Box(
                                modifier = Modifier.fillMaxWidth().height(80.dp),
                                contentAlignment = Alignment.CenterStart,
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(28.dp).padding(start = 0.dp),
                                    color = TvColors.BrandRed,
                                )
                            }
                        }
                        // With both lists empty, nothing is drawn below the spacer.
                        !hasMovies && !hasTv -> Unit
                        else -> {
                            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                                if (hasMovies) {
                                    // The boolean flags and the empty onLoadMore mean this row is
                                    // built from the already loaded list with no further paging.
                                    TvContentRowSection(
                                        row = HomeContentRow(stringResource(R.string.cast_movies), state.movieItems, false, false, false),
                                        isActive = activeRowIndex == 0,
                                        onCardClick = { item -> onMovieClick(item.type, item.id) },
                                        onLoadMore = {},
                                        firstCardFocusRequester = moviesFocusRequester,
                                        onNavigateUp = focusInfo,
                                        onNavigateDown = if (hasTv) {
                                            { activeRowIndex = 1 }
                                        } else {
                                            // With no TV row below it, the movies row receives no
                                            // down handler.
                                            null
                                        },
                                    )
                                }
                                if (hasTv) {
                                    // Active at index 1 when a movies row sits above it, otherwise
                                    // at index 0.
                                    TvContentRowSection(
                                        row = HomeContentRow(stringResource(R.string.cast_tv_shows), state.tvItems, false, false, false),
                                        isActive = activeRowIndex == (if (hasMovies) 1 else 0),
                                        onCardClick = { item -> onMovieClick(item.type, item.id) },
                                        onLoadMore = {},
                                        firstCardFocusRequester = tvFocusRequester,
                                        onNavigateUp = if (hasMovies) {
                                            { activeRowIndex = 0 }
                                        } else {
                                            // Without a movies row, moving up from TV shows
                                            // returns focus directly to the info card.
                                            focusInfo
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Label and value on one line; the label takes a fixed 230dp column with a trailing colon, so
 * values line up, and long values are cut to one ellipsized line.
 */
@Composable
private fun InfoField(label: String, value: String) {
    // Label/value pair
    Row(modifier = Modifier.padding(vertical = 2.dp)) {
        Text(
            text = "$label:",
            color = TvColors.TextMeta,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.width(230.dp),
        )
        Text(
            text = value,
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 13.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Age in whole years from an ISO yyyy-MM-dd birthday to the death date, or to today if there is
 * none. For example, birth 1950-06-15 and death 2020-06-14 give 69, shown through the at-death
 * string.
 */
@Composable
private fun formatAge(birthday: String?, deathday: String?): String {
    // A missing or unparseable birthday yields the unknown string instead of throwing.
    val birth = birthday?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        ?: return stringResource(R.string.common_unknown)
    // An unparseable death date becomes null, so the age is measured to today as if none were
    // given.
    val death = deathday?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    val years = Period.between(birth, death ?: LocalDate.now()).years
    // A birthday after the end date gives negative years, which are reported as unknown.
    if (years < 0) return stringResource(R.string.common_unknown)
    return if (death != null) stringResource(R.string.cast_age_at_death, years) else years.toString()
}

/**
 * Parses an ISO birthday and formats it in the default locale's long date style, for example "June
 * 15, 1950" in US English; missing or bad input gives the unknown string.
 */
@Composable
private fun formatBirthDate(birthday: String?): String {
    val date = birthday?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        ?: return stringResource(R.string.common_unknown)
    return date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(Locale.getDefault()))
}

/**
 * Maps exact, case-sensitive department names to localized strings; any other value is returned
 * unchanged.
 */
@Composable
private fun departmentLabel(department: String): String = when (department) {
    "Acting" -> stringResource(R.string.dept_acting)
    "Directing" -> stringResource(R.string.dept_directing)
    "Writing" -> stringResource(R.string.dept_writing)
    "Production" -> stringResource(R.string.dept_production)
    "Crew" -> stringResource(R.string.dept_crew)
    "Art" -> stringResource(R.string.dept_art)
    "Camera" -> stringResource(R.string.dept_camera)
    "Sound" -> stringResource(R.string.dept_sound)
    "Editing" -> stringResource(R.string.dept_editing)
    "Visual Effects" -> stringResource(R.string.dept_visual_effects)
    "Costume & Make-Up" -> stringResource(R.string.dept_costume)
    "Lighting" -> stringResource(R.string.dept_lighting)
    "Creator" -> stringResource(R.string.dept_creator)
    else -> department
}
