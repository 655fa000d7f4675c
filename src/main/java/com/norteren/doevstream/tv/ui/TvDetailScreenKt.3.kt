package com.norteren.doevstream.tv.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.norteren.doevstream.tv.ui.components.tvClickable

@Composable
private fun AddonChipItem(
    chip: TvDetailViewModel.AddonChip,
    index: Int, focusRequester: FocusRequester?, isActive: Boolean = false, isReordering: Boolean,
    onNavigateUp: () -> Unit, onNavigateDown: () -> Unit = {},
    onClick: () -> Unit, onLongClick: () -> Unit, onConfirmMove: () -> Unit,
    onMoveLeft: () -> Unit, onMoveRight: () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    val amber = Color(0xFFFFC107)
    val borderColor by animateColorAsState(
        targetValue = if (isReordering) amber else if (isFocused) Color.White else Color.White.copy(alpha = 0.35f),
        animationSpec = tween(120),
        label = "chip_border"
    )
    val bgColor by animateColorAsState(
        targetValue = if (isReordering) amber.copy(alpha = 0.28f) else if (isFocused) Color.White.copy(
            alpha = 0.22f
        ) else Color.White.copy(alpha = 0.08f),
        animationSpec = tween(120),
        label = "chip_bg"
    )

    val focusModifier = if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier
    val refocusRequester = remember { FocusRequester() }

    // Keep focus on the chip while it changes position during reordering.
    LaunchedEffect(index) {
        // The effect also runs on first composition, but it only asks for focus while reordering.
        if (isReordering) {
            // requestFocus can throw if the requester is not attached yet. Failing leaves focus
            // where it was.
            try {
                refocusRequester.requestFocus()
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    Box(
        Modifier.size(20.dp).clip(CircleShape).background(bgColor).border(
            width = if (isReordering) 3.dp else if (isFocused) 2.dp else 1.dp, color = borderColor, shape = CircleShape
        ).then(focusModifier).focusRequester(refocusRequester).onPreviewKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            when {
                // While reordering, Left/Right are consumed so the chip moves and focus stays put.
                isReordering && event.key == Key.DirectionLeft -> { onMoveLeft(); true }
                isReordering && event.key == Key.DirectionRight -> { onMoveRight(); true }
                // Up is consumed only on the active chip. Other chips let focus move normally.
                isActive && event.key == Key.DirectionUp -> { onNavigateUp(); true }
                // Down runs the callback but returns false, so focus still moves down as usual.
                event.key == Key.DirectionDown -> { onNavigateDown(); false }
                else -> false
            }
        }.tvClickable(
            { if (isReordering) onConfirmMove() else onClick() },
            { if (!isReordering) onLongClick() },
            { isFocused = it }
        ),
        contentAlignment = Alignment.Center
    ) {
        if (!chip.logo.isNullOrBlank()) {
            AsyncImage(
                model = chip.logo,
                contentDescription = chip.name,
                modifier = Modifier.fillMaxSize().clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            Text(
                text = chip.name.firstOrNull()?.uppercaseChar()?.toString() ?: "?", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun AutoSizeSummaryText(
    text: String,
    maxLines: Int,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Keyed on text, so a new summary starts again at 15sp and stays hidden until it fits.
    var fontSize by remember(text) { mutableStateOf(15.sp) }
    var readyToDraw by remember(text) { mutableStateOf(false) }
    
    Text(
        text = text,
        // Hidden until the font size has been shrunk to fit.
        modifier = modifier.drawWithContent { if (readyToDraw) drawContent() },
        color = color,
        fontSize = fontSize,
        lineHeight = fontSize * 1.45f,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        onTextLayout = { result ->
            if (result.hasVisualOverflow) {
                // Each overflowing layout shrinks the font by 0.5sp and lays out again, so going
                // from 15sp to the 11sp floor takes at most 8 passes. At the floor the text is
                // shown with an ellipsis.
                if (fontSize.value > 11f) {
                    fontSize = (fontSize.value - 0.5f).sp
                } else {
                    readyToDraw = true
                }
            } else {
                readyToDraw = true
            }
        }
    )
}
