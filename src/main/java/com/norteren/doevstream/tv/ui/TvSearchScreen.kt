/*
 * Builds a D-pad driven TV search screen with an on-screen keyboard, a drum-style list below it,
 * and a four-column poster grid on the right, all fed by TvSearchViewModel. Key presses append or
 * delete characters through the view model, and each query change triggers a short debounced
 * searchDirect call. The drum shows localized genre categories while the query is blank and search
 * suggestions otherwise. The grid shows search results or browse items and asks for more browse
 * items when scrolled to the end. TvSearchScreen owns every FocusRequester and hands each panel
 * exit callbacks, so focus moves between keyboard, drum, grid and top nav bar by explicit requests
 * rather than geometric focus search.
 */
package com.norteren.doevstream.tv.ui

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.norteren.doevstream.core.network.LocalizedContent
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.theme.LocalHazeState
import com.norteren.doevstream.core.ui.tour.PageTour
import com.norteren.doevstream.core.ui.tour.TourDevice
import com.norteren.doevstream.core.ui.tour.tourTarget
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.components.dpad
import com.norteren.doevstream.tv.ui.components.rememberTvKeyPressAnimation
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.home.TvTab
import com.norteren.doevstream.tv.ui.home.TvTopNavBar
import com.norteren.doevstream.tv.ui.home.tvSearchTourSteps
import com.norteren.doevstream.tv.ui.search.TvSearchViewModel
import com.norteren.doevstream.tv.ui.search.remoteKeyboardInput
import com.norteren.doevstream.tv.ui.theme.TvGlassStyles
import com.norteren.doevstream.tv.ui.theme.tvGlass
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Highest slot index the selector highlight can reach before the list itself scrolls, so the
 * highlight moves over slots 0 to 2 and lastValidOffset in TvSuggestionsList subtracts three rows.
 */
private const val CYLINDER_SELECTOR_SLOT = 2

/**
 * Seven rows: row 0 holds two keys and every other row six, a shape that keyFRs in TvSearchScreen
 * repeats exactly. The value " " is routed to appendSpace and "\b" to backspace by the onValue
 * handler in TvSearchScreen.
 */
private val KEY_ROWS: List<List<KeyDef>> = listOf(
    // Row 0: space + backspace
    listOf(KeyDef("_", " "), KeyDef("\u232b", "\b")),
    "abcdef".map { KeyDef(it.toString(), it.toString()) },
    "ghijkl".map { KeyDef(it.toString(), it.toString()) },
    "mnopqr".map { KeyDef(it.toString(), it.toString()) },
    "stuvwx".map { KeyDef(it.toString(), it.toString()) },
    "yz1234".map { KeyDef(it.toString(), it.toString()) },
    "567890".map { KeyDef(it.toString(), it.toString()) },
)

// API genre key to its label resource
private val CATEGORY_KEYS: List<Pair<String, Int>> = listOf(
    "Action" to R.string.tv_cat_action,
    "Adventure" to R.string.tv_cat_adventure,
    "Animation" to R.string.tv_cat_animation,
    "Biography" to R.string.tv_cat_biography,
    "Comedy" to R.string.tv_cat_comedy,
    "Crime" to R.string.tv_cat_crime,
    "Documentary" to R.string.tv_cat_documentary,
    "Drama" to R.string.tv_cat_drama,
    "Family" to R.string.tv_cat_family,
    "Fantasy" to R.string.tv_cat_fantasy,
    "Film-Noir" to R.string.tv_cat_film_noir,
    "History" to R.string.tv_cat_history,
    "Horror" to R.string.tv_cat_horror,
    "Music" to R.string.tv_cat_music,
    "Musical" to R.string.tv_cat_musical,
    "Mystery" to R.string.tv_cat_mystery,
    "Romance" to R.string.tv_cat_romance,
    "Sci-Fi" to R.string.tv_cat_sci_fi,
    "Short" to R.string.tv_cat_short,
    "Sport" to R.string.tv_cat_sport,
    "Superhero" to R.string.tv_cat_superhero,
    "Thriller" to R.string.tv_cat_thriller,
    "War" to R.string.tv_cat_war,
    "Western" to R.string.tv_cat_western,
)

/**
 * One fixed row height drives the drum column height, its scroll offset and the selector highlight
 * offset, so all three stay aligned.
 */
private val CYLINDER_ITEM_HEIGHT = 34.dp

// Glow halo layers: size relative to the key, and alpha
private val HALO_LAYERS: List<Pair<Float, Float>> = listOf(
    1f to 0.008f,
    0.8f to 0.025f,
    0.62f to 0.055f,
    0.5f to 0.11f,
    0.44f to 0.2f,
    0.4f to 0.3f,
)

/**
 * Extends RowScope so the caller can give each key a weight. It stacks three layers: a glow halo,
 * the focusable key face, and a canvas for the press burst.
 */
@Composable
private fun RowScope.KeyboardKey(
    def: KeyDef,
    focusRequester: FocusRequester,
    shape: Shape,
    scale: Float,
    onValue: (String) -> Unit,
    onFocus: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    // Fades the halo to 0.85 alpha within 100 ms when the key gains focus, and back to 0 when it
    // loses focus.
    val glowAlpha = remember { Animatable(0f) }
    val burstAnim = remember { Animatable(0f) }
    var isFocused by remember { mutableStateOf(false) }
    // Scale values from this press animation drive both the halo layer and the key face, so they
    // shrink and bounce together.
    val press = rememberTvKeyPressAnimation(scale, isFocused)
    LaunchedEffect(isFocused) { glowAlpha.animateTo(if (isFocused) 0.85f else 0f, tween(100)) }

    // Plays the shared press animation and the burst together whenever the key is clicked.
    fun triggerPress() {
        press.triggerPress()
        scope.launch {
            // Snapping to 0 first restarts the burst from the beginning on a rapid second press.
            // The final snap back to 0 hides the burst, because the canvas skips drawing below
            // 0.005.
            burstAnim.snapTo(0f)
            burstAnim.animateTo(1f, tween(420, easing = LinearOutSlowInEasing))
            burstAnim.snapTo(0f)
        }
    }

    Box(modifier.fillMaxHeight(), contentAlignment = Alignment.Center) {
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // Scaling the halo layer by 2.5 pushes the glow past the key bounds. With
                    // spreads from 0.4 to 1, the drawn rectangles span 1.0 to 2.5 key sizes at
                    // rest.
                    scaleX = press.scaleXAnim.value * 2.5f
                    scaleY = press.scaleYAnim.value * 2.5f
                    alpha = glowAlpha.value
                },
        ) {
            Canvas(Modifier.fillMaxSize()) {
                val cx = size.width / 2f
                val cy = size.height / 2f
                val radius = 5.dp.toPx()
                // Layers run from largest and faintest to smallest and brightest, all centred, so
                // their alpha stacks up toward the middle of the key.
                for ((spread, alpha) in HALO_LAYERS) {
                    val w = size.width * spread
                    val h = size.height * spread
                    drawRoundRect(
                        color = Color.White.copy(alpha = alpha),
                        topLeft = Offset(cx - w / 2f, cy - h / 2f),
                        size = Size(w, h),
                        cornerRadius = CornerRadius(radius, radius),
                    )
                }
            }
        }
        // The focus requester sits on the key face, so moveTo in TvSearchKeyboard focuses the
        // visible key. Reporting focus through onFocus keeps the parent's row and column in sync
        // however focus arrives.
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { press.applyTo(this) }
                .background(Color(if (isFocused) 0xFF2C3142 else 0xFF262A36), shape)
                .border(1.dp, Color.White.copy(alpha = if (isFocused) 0.9f else 0.18f), shape)
                .focusRequester(focusRequester)
                .tvClickable(
                    onClick = {
                        onValue(def.value)
                        triggerPress()
                    },
                    onFocusChanged = {
                        isFocused = it
                        if (it) onFocus()
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(def.display, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
        // Press burst: an expanding ring plus eight sparks
        Canvas(Modifier.fillMaxSize()) {
            // At rest the progress is 0, so nothing is drawn.
            val progress = burstAnim.value
            if (progress < 0.005f) return@Canvas
            val cx = size.width / 2f
            val cy = size.height / 2f
            val minDim = size.minDimension
            // The ring grows from 0.25 to 1.75 times the shorter side while its alpha falls from
            // 0.95 to 0 and its stroke thins from 4 dp to 1 dp. At progress 0.5 the radius is 1.0
            // times minDim, alpha is 0.475 and the stroke is 2.5 dp.
            drawCircle(
                color = Color.White.copy(alpha = ((1f - progress) * 0.95f).coerceAtLeast(0f)),
                radius = (progress * 1.5f + 0.25f) * minDim,
                center = Offset(cx, cy),
                style = Stroke(width = ((1f - 0.75f * progress) * 4f).dp.toPx().coerceAtLeast(0.5f)),
            )
            val travel = minDim * 1f
            for (i in 0 until 8) {
                // Eight sparks sit 45 degrees apart, offset by 22.5 so none lies on an axis. They
                // fly out up to one minDim and fade to zero at progress 2/3, before the ring is
                // gone.
                val angle = i * 45f + 22.5f
                val sparkAlpha = (1f - progress * 1.5f).coerceIn(0f, 1f)
                if (sparkAlpha <= 0f) continue
                val rad = Math.toRadians(angle.toDouble())
                drawCircle(
                    color = Color.White.copy(alpha = sparkAlpha),
                    radius = ((1f - progress * 0.5f) * 4.5f).dp.toPx(),
                    center = Offset(
                        cos(rad).toFloat() * progress * travel + cx,
                        sin(rad).toFloat() * progress * travel + cy,
                    ),
                )
            }
        }
    }
}

/**
 * A poster card in a four-column grid. The index alone determines whether the card is in the first
 * row or first column, so the divisor 4 must match GridCells.Fixed(4) in TvSearchScreen.
 */
@Composable
private fun SearchGridCard(
    item: ContentItem,
    index: Int,
    focusRequester: FocusRequester?,
    onContentClick: (String, String) -> Unit,
    onLeftFromFirstCol: () -> Unit,
    onUpFromFirstRow: () -> Unit,
) {
    var isFocused by remember { mutableStateOf(false) }
    val fallbackFocusRequester = remember { FocusRequester() }
    // The fallback requester applies only when the caller passes null.
    val cardFocusRequester = focusRequester ?: fallbackFocusRequester
    val focusBorder = if (isFocused) {
        Modifier.border(
            1.5.dp,
            Brush.verticalGradient(
                0f to Color.White.copy(alpha = 0.6f),
                1f to Color.White.copy(alpha = 0.15f),
            ),
            RoundedCornerShape(8.dp),
        )
    } else {
        Modifier
    }
    Box(
        Modifier
            .aspectRatio(0.74f)
            .clip(RoundedCornerShape(8.dp))
            .then(focusBorder)
            .focusRequester(cardFocusRequester)
            .onFocusChanged { isFocused = it.isFocused }
            .onPreviewKeyEvent { keyEvent ->
                val event = keyEvent.nativeKeyEvent
                // Only key-down events are handled, and key-ups pass through untouched.
                if (event.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                when (dpad(event.keyCode)) {
                    // Index 3 gives row 0, so Up calls onUpFromFirstRow and consumes the event.
                    // Index 5 gives row 1, so the event returns false and normal focus search
                    // moves up inside the grid.
                    KeyEvent.KEYCODE_DPAD_UP -> if (index / 4 == 0) {
                        onUpFromFirstRow()
                        true
                    } else {
                        false
                    }
                    // Left leaves the grid only from cards 0, 4, 8 and so on. Any other card lets
                    // focus search move to its left neighbour.
                    KeyEvent.KEYCODE_DPAD_LEFT -> if (index % 4 == 0) {
                        onLeftFromFirstCol()
                        true
                    } else {
                        false
                    }
                    else -> false
                }
            }
            .tvClickable(
                onClick = { onContentClick(item.type, item.id) },
                onFocusChanged = {},
                clickLabel = stringResource(
                    com.norteren.doevstream.core.ui.R.string.card_open_action,
                    item.name,
                ),
                contentDescription = item.name,
            ),
    ) {
        // The poster is preferred, and the background image is used when the poster is null.
        AsyncImage(
            model = item.poster ?: item.background,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * Keeps no position of its own: row and col come from the caller and are updated through
 * onKeyPress. Every D-pad direction is handled here, so movement follows the key grid, and all
 * four directions are consumed, even Left at column 0, so focus cannot drift out sideways.
 */
@Composable
private fun TvSearchKeyboard(
    rows: List<List<FocusRequester>>,
    row: Int,
    col: Int,
    scale: Float,
    onKeyPress: (Int, Int) -> Unit,
    onValue: (String) -> Unit,
    onExitDown: () -> Unit,
    onExitRight: () -> Unit,
    onExitUp: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The letter grid keeps its layout in right-to-left locales
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        val shape = RoundedCornerShape(10.dp)
        Column(
            modifier.onPreviewKeyEvent { keyEvent ->
                val event = keyEvent.nativeKeyEvent
                if (event.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false

                // The new position is reported before focus is requested. The key's own onFocus
                // then reports the same position again.
                fun moveTo(targetRow: Int, targetCol: Int) {
                    onKeyPress(targetRow, targetCol)
                    rows[targetRow][targetCol].requestFocus()
                }

                // Row 0 has two keys, each as wide as three keys of the rows below
                when (dpad(event.keyCode)) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Going up from row 1 folds six columns onto the two wide keys: columns 0
                        // to 2 reach space and columns 3 to 5 reach backspace. For example, column
                        // 4 maps to 4 / 3 = 1. Up from row 0 leaves to the top nav.
                        if (row == 0) onExitUp() else moveTo(row - 1, if (row == 1) col / 3 else col)
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Going down from row 0 spreads back out: backspace at column 1 lands on
                        // row 1, column 3. Down from the last row hands focus to the suggestion
                        // drum.
                        if (row == rows.lastIndex) onExitDown() else moveTo(row + 1, if (row == 0) col * 3 else col)
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (col > 0) moveTo(row, col - 1)
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // Right from the last key of any row, including backspace in row 0, moves
                        // focus to the first grid card.
                        if (col < rows[row].lastIndex) moveTo(row, col + 1) else onExitRight()
                        true
                    }
                    else -> false
                }
            },
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Keys come from KEY_ROWS and requesters from rows with the same indices, so the two
            // must have the same shape to avoid an index error.
            KEY_ROWS.forEachIndexed { rowIndex, keys ->
                Row(
                    Modifier.fillMaxWidth().weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    keys.forEachIndexed { colIndex, k ->
                        KeyboardKey(
                            def = k,
                            focusRequester = rows[rowIndex][colIndex],
                            shape = shape,
                            scale = scale,
                            onValue = onValue,
                            onFocus = { onKeyPress(rowIndex, colIndex) },
                            modifier = Modifier.weight(if (rowIndex == 0) 3f else 1f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * One focusable box holds the whole drum, and selection is internal: selectedIndex = listOffset +
 * selectorSlot. D-pad Up and Down move the highlight first and scroll second. Rows tilt, shrink
 * and fade with distance from the highlight. A blank query lists categories, and any other query
 * lists suggestions.
 */
@Composable
private fun TvSuggestionsList(
    query: String,
    suggestions: List<ContentItem>,
    focusRequesters: List<FocusRequester>,
    onRightFromItem: () -> Unit,
    onCategorySelected: (String) -> Unit,
    onContentSelected: (ContentItem) -> Unit,
    onItemFocused: (String) -> Unit = {},
    localizedTitles: Map<String, LocalizedContent> = emptyMap(),
    modifier: Modifier = Modifier,
) {
    // content is null for category rows, which is how openSelected tells a category from a
    // suggestion.
    data class RowEntry(val display: String, val apiKey: String, val content: ContentItem?)

    val rows: List<RowEntry> = if (query.isBlank()) {
        CATEGORY_KEYS.map { (apiKey, labelRes) -> RowEntry(stringResource(labelRes), apiKey, null) }
    } else {
        suggestions.map { RowEntry(it.name, it.name, it) }
    }
    // selectorSlot is the highlight's visible position from 0 to 2, and listOffset is how many
    // rows have scrolled off the top.
    var selectorSlot by remember { mutableIntStateOf(0) }
    var listOffset by remember { mutableIntStateOf(0) }
    // With 24 categories this is 21, so offset 21 plus slot 2 reaches index 23, the last row.
    // Lists shorter than three rows never scroll.
    val lastValidOffset = max(0, rows.size - 3)
    // A new query starts the drum again at its first row.
    LaunchedEffect(query) {
        selectorSlot = 0
        listOffset = 0
    }
    val animatedListOffset by animateFloatAsState(listOffset.toFloat(), tween(200), label = "drumListOffset")
    val animatedSelectorSlot by animateFloatAsState(selectorSlot.toFloat(), tween(200), label = "drumSelectorSlot")
    val selectedIndex = listOffset + selectorSlot
    var isFocused by remember { mutableStateOf(false) }
    val suggestionScale by animateFloatAsState(if (isFocused) 1.4f else 1f, tween(200), label = "suggestionScale")
    // Only category rows are reported, and only while the drum has focus. The effect reruns on
    // focus gain as well as on selection change.
    LaunchedEffect(selectedIndex, isFocused) {
        if (isFocused && query.isBlank() && selectedIndex < rows.size) {
            onItemFocused(rows[selectedIndex].apiKey)
        }
    }
    val density = LocalDensity.current.density
    // Down can move the slot past the last row when there are fewer than three rows, so the index
    // is bounds-checked before opening. An empty list opens nothing.
    val openSelected: () -> Unit = {
        if (selectedIndex < rows.size) {
            val entry = rows[selectedIndex]
            if (entry.content != null) onContentSelected(entry.content) else onCategorySelected(entry.apiKey)
        }
    }
    val selectedDisplay = rows.getOrNull(selectedIndex)?.display
    // Only the first requester is attached, and the parent focuses the drum through it.
    val focusModifier = if (focusRequesters.isNotEmpty()) Modifier.focusRequester(focusRequesters[0]) else Modifier

    // Clipping keeps tilted and offset rows from drawing outside the drum's area.
    BoxWithConstraints(
        modifier
            .clipToBounds()
            .graphicsLayer { clip = true }
            .then(focusModifier)
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .onPreviewKeyEvent { keyEvent ->
                val event = keyEvent.nativeKeyEvent
                if (event.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                when (dpad(event.keyCode)) {
                    // Enter and D-pad centre both open the selected row.
                    KeyEvent.KEYCODE_ENTER -> {
                        openSelected()
                        true
                    }
                    // Scrolling comes before moving the highlight. With slot 2 and offset 5, Up
                    // gives offset 4 while the slot stays. At slot 0 and offset 0 the event is not
                    // consumed, so focus search can move up out of the drum.
                    KeyEvent.KEYCODE_DPAD_UP -> when {
                        listOffset > 0 -> {
                            listOffset--
                            true
                        }
                        selectorSlot > 0 -> {
                            selectorSlot--
                            true
                        }
                        else -> false
                    }
                    // The highlight moves down to slot 2 first, then the list scrolls. At the end
                    // the key is still consumed, so focus stays in the drum.
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (selectorSlot < CYLINDER_SELECTOR_SLOT) {
                            selectorSlot++
                        } else if (listOffset < lastValidOffset) {
                            listOffset++
                        }
                        true
                    }
                    // Left is swallowed so focus stays in the drum.
                    KeyEvent.KEYCODE_DPAD_LEFT -> true
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        onRightFromItem()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER -> {
                        openSelected()
                        true
                    }
                    else -> false
                }
            }
            .semantics {
                // Exposes the selected row's text and an open action to accessibility services.
                if (selectedDisplay != null) contentDescription = selectedDisplay
                onClick {
                    openSelected()
                    true
                }
            },
    ) {
        val viewportPx = constraints.maxHeight
        val layoutDensity = LocalDensity.current
        // Shifts an over-tall drum back to the top of the viewport
        val centerOffsetPx = max(
            0,
            (with(layoutDensity) { (rows.size * CYLINDER_ITEM_HEIGHT).toPx() }.toInt() - viewportPx) / 2,
        )
        // requiredHeight makes the column taller than the viewport and centres it there, and
        // centerOffsetPx cancels that centring. For example, 24 rows of 34 dp give 816 dp, so in a
        // 300 dp viewport the offset is 258 dp. The column then moves up one row height per unit
        // of animatedListOffset.
        Column(
            Modifier
                .fillMaxWidth()
                .requiredHeight(CYLINDER_ITEM_HEIGHT * rows.size)
                .offset {
                    IntOffset(0, centerOffsetPx - (CYLINDER_ITEM_HEIGHT.toPx() * animatedListOffset).toInt())
                },
        ) {
            rows.forEachIndexed { index, entry ->
                val relative = index - animatedListOffset - animatedSelectorSlot
                val isSelected = index == selectedIndex
                val distance = abs(relative)
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(CYLINDER_ITEM_HEIGHT)
                        .graphicsLayer {
                            // Each row of distance adds 8 degrees of tilt, 8% shrink (floored at
                            // 0.1) and 18% fade. At distance 2 the row is tilted 16 degrees,
                            // scaled 0.84 and drawn at alpha 0.64.
                            rotationX = relative * 8f
                            val itemScale = (1f - 0.08f * distance).coerceAtLeast(0.1f)
                            scaleX = itemScale
                            scaleY = itemScale
                            alpha = (1f - distance * 0.18f).coerceAtLeast(0f)
                            // Tying camera distance to screen density keeps the perspective of the
                            // tilt similar across screens.
                            cameraDistance = density * 12f
                        }
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    Column(Modifier.padding(start = 16.dp)) {
                        // A localized name keyed by the item id replaces the suggestion name when
                        // one exists.
                        val title = entry.content?.let { localizedTitles[it.id]?.name } ?: entry.display
                        Text(
                            title,
                            color = Color.White,
                            fontSize = (13f * (if (isSelected) suggestionScale else 1f)).sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        val year = entry.content?.year
                        if (year != null) {
                            Text(
                                year,
                                color = Color.White.copy(alpha = 0.5f),
                                fontSize = (11f * (if (isSelected) suggestionScale else 1f)).sp,
                            )
                        }
                    }
                }
            }
        }
        // Selector highlight
        Box(
            Modifier
                .fillMaxWidth()
                .offset(y = animatedSelectorSlot * CYLINDER_ITEM_HEIGHT)
                .height(CYLINDER_ITEM_HEIGHT)
                .padding(horizontal = 8.dp, vertical = 2.dp)
                .background(
                    if (isFocused) Color.White.copy(alpha = 0.14f) else Color.Transparent,
                    RoundedCornerShape(8.dp),
                )
                .then(
                    if (isFocused) {
                        // Fill and border appear only while the drum has focus, so an unfocused
                        // drum shows no selection.
                        Modifier.border(1.dp, Color.White.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                    } else {
                        Modifier
                    },
                ),
        )
    }
}

/**
 * Collects view-model state, runs the debounced search, restores focus on entry, and lays out the
 * keyboard and drum beside the results grid, with the top nav bar overlaid.
 */
@Composable
fun TvSearchScreen(
    onContentClick: (String, String) -> Unit,
    onBack: () -> Unit = {},
    onTabSelected: ((TvTab) -> Unit)? = null,
    tabs: List<TvTab> = TvTab.entries,
    onLeftEdge: () -> Unit = {},
    viewModel: TvSearchViewModel = hiltViewModel(),
) {
    data class KbPos(val row: Int, val col: Int)

    val state by viewModel.state.collectAsState()
    val wobble by viewModel.wobbleIntensity.collectAsState()
    val activeProfile by viewModel.activeProfile.collectAsState()
    val topNavFocus = remember { FocusRequester() }
    // Updated by the nav bar's focus callback and read by the back handler.
    var navBarFocused by remember { mutableStateOf(false) }

    // Back moves focus to the top nav first; from there it leaves the screen
    BackHandler {
        if (navBarFocused) {
            onBack()
        } else {
            // requestFocus throws if the requester is not attached to a node, and any such
            // exception is swallowed here and in the other focus helpers.
            try {
                topNavFocus.requestFocus()
            } catch (_: Exception) {
            }
        }
    }
    val hazeState = LocalHazeState.current

    // Each query change cancels this effect and starts it again. Typing therefore searches only
    // after a 200 ms pause, while a blank query is sent straight away.
    LaunchedEffect(state.query) {
        val query = state.query
        if (query.isBlank()) {
            viewModel.searchDirect("")
        } else {
            delay(200)
            viewModel.searchDirect(query)
        }
    }

    // The keyboard column takes 20% of the screen width, for example 192 dp on a 960 dp wide
    // screen.
    val keyboardWidth = LocalConfiguration.current.screenWidthDp * 0.2f
    val topNavTabsFocus = remember { FocusRequester() }
    val topNavActionsFocus = remember { FocusRequester() }
    // Mirrors KEY_ROWS: two requesters for row 0 and six for each of rows 1 to 6.
    val keyFRs = remember { List(7) { r -> List(if (r == 0) 2 else 6) { FocusRequester() } } }
    val suggestionFRs = remember { List(10) { FocusRequester() } }
    val gridState = rememberLazyGridState()
    val scope = rememberCoroutineScope()
    val firstCardFR = remember { FocusRequester() }
    // Requesters are created lazily per card index, with index 0 always mapped to firstCardFR.
    val cardFRs = remember { mutableMapOf<Int, FocusRequester>() }
    // Saveable state keeps the index across state restoration, so the entry effect below can
    // return focus to the card that was opened.
    var openedIndex by rememberSaveable { mutableStateOf(-1) }
    // The starting position is the first letter key.
    var pos by remember { mutableStateOf(KbPos(1, 0)) }

    fun cardFR(index: Int): FocusRequester =
        if (index == 0) firstCardFR else cardFRs.getOrPut(index) { FocusRequester() }

    // Returns focus to the card that was opened, otherwise to the first letter key
    LaunchedEffect(Unit) {
        delay(50)
        val index = openedIndex
        openedIndex = -1
        if (index >= 0) {
            try {
                gridState.scrollToItem(index)
                delay(50)
                cardFR(index).requestFocus()
                return@LaunchedEffect
            } catch (_: Exception) {
            }
        }
        try {
            keyFRs[1][0].requestFocus()
        } catch (_: Exception) {
        }
    }

    val focusSuggestions: () -> Unit = {
        try {
            suggestionFRs[0].requestFocus()
        } catch (_: Exception) {
        }
    }
    // The grid is lazy, so scrolling to item 0 first ensures the first card is composed before
    // focus is requested.
    val focusFirstCard: () -> Unit = {
        scope.launch {
            try {
                gridState.scrollToItem(0)
                firstCardFR.requestFocus()
            } catch (_: Exception) {
            }
        }
    }

    // Text typed on a hardware or remote keyboard is fed into the same onQueryChange path.
    Box(Modifier.fillMaxSize().remoteKeyboardInput(state.query, viewModel::onQueryChange)) {
        Box(Modifier.fillMaxSize().tvGlass(hazeState, TvGlassStyles.regular, RectangleShape))
        // The top padding leaves room for the nav bar drawn over the top of this box.
        Row(Modifier.fillMaxSize().padding(top = 52.dp)) {
            Column(
                Modifier
                    .padding(start = 24.dp)
                    .width(keyboardWidth.dp)
                    .fillMaxHeight()
                    .tourTarget("tv_search_keyboard"),
            ) {
                PageTour("tv_search", TourDevice.TV, remember { tvSearchTourSteps() })
                // Movement within the keyboard updates pos, which is passed back in as row and col
                // for the next key event.
                TvSearchKeyboard(
                    rows = keyFRs,
                    row = pos.row,
                    col = pos.col,
                    scale = wobble,
                    onKeyPress = { r, c -> pos = KbPos(r, c) },
                    onValue = { v ->
                        when (v) {
                            " " -> viewModel.appendSpace()
                            "\b" -> viewModel.backspace()
                            else -> viewModel.appendChar(v)
                        }
                    },
                    onExitDown = focusSuggestions,
                    onExitRight = focusFirstCard,
                    onExitUp = {
                        try {
                            topNavFocus.requestFocus()
                        } catch (_: Exception) {
                        }
                    },
                    modifier = Modifier.fillMaxWidth().weight(1f),
                )
                // Choosing a category only moves focus to the grid. Its key was already sent to
                // onCategoryFocused while it was highlighted.
                TvSuggestionsList(
                    query = state.query,
                    suggestions = state.suggestions,
                    focusRequesters = suggestionFRs,
                    onRightFromItem = focusFirstCard,
                    onCategorySelected = { focusFirstCard() },
                    onContentSelected = { item -> onContentClick(item.type, item.id) },
                    onItemFocused = viewModel::onCategoryFocused,
                    localizedTitles = state.localizedTitles,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen),
                )
            }
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen),
            ) {
                // Maps a browse header that is a genre key to its label resource, with the raw
                // header used as a fallback.
                val categoryLabels = remember { CATEGORY_KEYS.toMap() }
                val header = when {
                    state.query.isNotBlank() -> stringResource(R.string.tv_search_results_for, state.query)
                    state.browseHeader == "Popular" -> stringResource(R.string.tv_search_popular)
                    else -> categoryLabels[state.browseHeader]?.let { stringResource(it) } ?: state.browseHeader
                }
                Text(
                    header,
                    modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 12.dp),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                val items = if (state.query.isNotBlank()) state.searchResults else state.browseItems
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    // The empty message waits until the finished search matches the current query,
                    // so it is not shown during the debounce window.
                    if (state.query.isNotBlank() && !state.isLoadingSearch && items.isEmpty() &&
                        state.searchedQuery.trim() == state.query.trim()
                    ) {
                        Text(
                            stringResource(
                                com.norteren.doevstream.feature.search.R.string.search_no_results,
                                state.query,
                            ),
                            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
                            color = Color(0xFFB3B3B3),
                            fontSize = 16.sp,
                        )
                    }
                    // Two rows of four poster cards
                    val gridHeight = (maxWidth - 48.dp - 36.dp) / 4f / 0.74f * 2f + 12.dp + 8.dp
                    // Keyed on item count and paging flags, the collector restarts with fresh
                    // values. It asks for more browse items only when the query is blank and the
                    // last visible index has reached the last item.
                    LaunchedEffect(items.size, state.hasMoreBrowse, state.isLoadingMoreBrowse) {
                        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
                            .collect { lastVisible ->
                                if (state.query.isBlank() && state.hasMoreBrowse &&
                                    !state.isLoadingMoreBrowse && lastVisible >= items.lastIndex
                                ) {
                                    viewModel.loadMoreBrowse()
                                }
                            }
                    }
                    // With a 700 dp width, each card is (700 − 48 − 36) / 4 = 154 dp wide and 154
                    // / 0.74 ≈ 208 dp tall. Two rows plus 12 dp spacing and 8 dp come to about 436
                    // dp. 48 is two 24 dp paddings, and 36 is three 12 dp gaps.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(4),
                        modifier = Modifier.height(gridHeight).fillMaxWidth(),
                        state = gridState,
                        contentPadding = PaddingValues(horizontal = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        itemsIndexed(items) { index, item ->
                            SearchGridCard(
                                item = item,
                                index = index,
                                focusRequester = cardFR(index),
                                onContentClick = { type, id ->
                                    openedIndex = index
                                    onContentClick(type, id)
                                },
                                onLeftFromFirstCol = focusSuggestions,
                                onUpFromFirstRow = {
                                    try {
                                        topNavFocus.requestFocus()
                                    } catch (_: Exception) {
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }

        TvTopNavBar(
            TvTab.Home,
            {},
            {},
            topNavTabsFocus,
            topNavActionsFocus,
            false,
            {
                // This callback resets the keyboard position and focuses the first letter key.
                pos = KbPos(1, 0)
                try {
                    keyFRs[1][0].requestFocus()
                } catch (_: Exception) {
                }
            },
            onLeftEdge,
            {},
            {},
            false,
            true,
            false,
            topNavFocus,
            { navBarFocused = it },
            onTabSelected ?: { _: TvTab -> onBack() },
            activeProfile,
            visibleTabs = tabs,
            modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter),
        )
    }
}
