/*
 * Renders a selectable vertical list in which the whole column is one focus target, so the entries
 * never take focus themselves. The caller owns the selected index: key handling only reports a new
 * index through onSelect or a pick through onPick, and the list follows once the caller passes the
 * new selectedIndex back in. A keyed effect scrolls the list whenever that index or the item count
 * changes. Each entry gets its distance from the selection and the column's focus and
 * reduced-motion flags, and draws itself from them.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A vertical picker column headed by [title]. The column takes the focus as a whole: Up/Down move
 * the selection ([onSelect]), Enter picks it ([onPick]); Up on the first entry, Down on the last,
 * Left and Right go to [onKey]. On touch a tap picks the entry. [content] draws each entry with its
 * [WheelItemState]; [label] names it for accessibility.
 */
@Composable
fun <T> LiveWheel(
    items: List<T>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    onPick: (Int) -> Unit,
    label: (T) -> String,
    modifier: Modifier = Modifier,
    title: String = "",
    itemHeight: Dp = 56.dp,
    touch: Boolean = false,
    focusRequester: FocusRequester? = null,
    onFocusChanged: (Boolean) -> Unit = {},
    onKey: (Key) -> Boolean = { false },
    content: @Composable (T, WheelItemState) -> Unit,
) {
    // Read once per composition. It chooses between a jump and an animated scroll, and every entry
    // also gets it through WheelItemState.
    val reduceMotion = rememberReduceMotion()
    val listState = rememberLazyListState()
    // True whenever the column or anything inside it holds focus, so entries can draw differently
    // when the wheel is not the active one.
    var focused by remember { mutableStateOf(false) }
    LaunchedEffect(selectedIndex, items.size) {
        if (selectedIndex in items.indices) {
            // Scrolls so the selection sits about two rows below the top, leaving context above
            // it. A selectedIndex of 5 scrolls to item 3, while 0 or 1 clamp to item 0. An index
            // outside the list skips the scroll, and so does any index on an empty list.
            val target = (selectedIndex - 2).coerceAtLeast(0)
            if (reduceMotion) listState.scrollToItem(target) else listState.animateScrollToItem(target)
        }
    }
    Column(
        modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged {
                // Uses hasFocus rather than isFocused, so the flag stays true while focus is
                // anywhere within the column.
                focused = it.hasFocus
                onFocusChanged(it.hasFocus)
            }
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Returning true consumes the key, and false lets it travel on to other handlers.
                // On a one-item list both Up and Down reach onKey, because index 0 is then both
                // the first and the last entry.
                when (event.key) {
                    Key.DirectionUp ->
                        if (selectedIndex > 0) { onSelect(selectedIndex - 1); true } else onKey(event.key)
                    Key.DirectionDown ->
                        if (selectedIndex < items.size - 1) { onSelect(selectedIndex + 1); true } else onKey(event.key)
                    Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> { onPick(selectedIndex); true }
                    Key.DirectionLeft, Key.DirectionRight -> onKey(event.key)
                    else -> false
                }
            }
            .focusable(),
    ) {
        if (title.isNotEmpty()) {
            Text(
                title,
                modifier = Modifier.padding(start = 6.dp, bottom = 6.dp),
                color = LiveColors.TextDim,
                fontSize = if (touch) 12.sp else 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
        LazyColumn(state = listState) {
            // On touch each row picks its own index when tapped, and no indication is drawn
            // because the indication argument is null. Without touch the rows take no pointer
            // input at all.
            itemsIndexed(items) { index, item ->
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(itemHeight)
                        .semantics { contentDescription = label(item) }
                        .then(
                            if (touch) Modifier.clickable(remember { MutableInteractionSource() }, null) { onPick(index) }
                            else Modifier
                        ),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The offset is signed and is zero for the selected entry: with selectedIndex
                    // 4, entry 2 gets -2f and entry 6 gets 2f. Every entry receives the same
                    // focused and reduceMotion values.
                    content(item, WheelItemState((index - selectedIndex).toFloat(), index == selectedIndex, focused, reduceMotion))
                }
            }
        }
    }
}
