/*
 * Shows a full-screen dimmed overlay for picking a child's age from 3 to 12 on a grid of circular
 * cells, with a cancel button below. Ages are split into rows of five, so the grid has two rows,
 * and the cancel button acts as one more row with a single column. Each cell has a FocusRequester
 * from a remembered grid and an AgeGridKeyHandler that moves focus, using frAt and rowSize to map
 * the row past the grid to cancel. Clicking a cell calls onAgeSelected with its age, while cancel
 * and the system back action both call onCancel.
 */
package com.norteren.doevstream.tv.ui.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.components.dpad
import com.norteren.doevstream.tv.ui.theme.TvColors
import kotlinx.coroutines.delay

/**
 * Dialogo per la scelta dell'eta (3-12) con griglia navigabile col d-pad
 * e pulsante di annullamento sotto la griglia.
 */
private val ages = (3..12).toList()
/**
 * Ten ages chunked by five give two rows of five; frAt, rowSize and the initial-focus arithmetic
 * all depend on this layout.
 */
private val ageRows = ages.chunked(5)

@Composable
fun TvAgeSetupDialog(
    currentAge: Int?,
    onAgeSelected: (Int) -> Unit,
    onCancel: () -> Unit
) {
    // Requesters mirror the shape of ageRows, so ageFRs[row][col] is the cell showing
    // ageRows[row][col]; remember keeps the same instances across recompositions.
    val ageFRs = remember { ageRows.map { list -> list.map { FocusRequester() } } }
    val cancelFR = remember { FocusRequester() }
    // righe della griglia + riga del pulsante annulla
    val totalRows = ageRows.size + 1

    // A back press dismisses the dialog the same way as the cancel button.
    BackHandler { onCancel() }

    // Runs once when the dialog enters composition; the short delay lets the first layout attach
    // the requesters before focus is requested.
    LaunchedEffect(Unit) {
        delay(100)
        // Index of currentAge in ages, or 0 when it is null or outside 3–12. For example, age 8
        // gives index 5, which is row 1, column 0 after dividing by 5, while null or 15 falls back
        // to the cell for 3.
        val target = currentAge?.let { ages.indexOf(it).takeIf { idx -> idx >= 0 } } ?: 0
        // requestFocus on a requester that is not yet attached throws; the catch lets the dialog
        // open without initial focus.
        try {
            ageFRs[target / 5][target % 5].requestFocus()
        } catch (e: Exception) {
        }
    }

    // Black at 85% alpha dims the whole screen behind the centered card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(460.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF1A1A1A), RoundedCornerShape(16.dp))
                .border(1.dp, Color.White.copy(alpha = 0.15f), RoundedCornerShape(16.dp))
                .padding(36.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.kids_age_title),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.kids_age_ranges),
                fontSize = 13.sp,
                color = Color.White.copy(alpha = 0.6f),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(24.dp))

            ageRows.forEachIndexed { row, rowAges ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.Top
                ) {
                    rowAges.forEachIndexed { col, age ->
                        var focused by remember { mutableStateOf(false) }
                        val selected = currentAge != null && age == currentAge
                        // Selection takes priority over focus for the fill, so a selected cell
                        // stays brand red when focused. Focus is then shown only by the 3 dp white
                        // border, against 2 dp when merely selected and none otherwise.
                        val bg = when {
                            selected -> TvColors.BrandRed
                            focused -> Color.White.copy(alpha = 0.2f)
                            else -> Color.White.copy(alpha = 0.08f)
                        }
                        // Each cell gets its own AgeGridKeyHandler with its row and column and the
                        // shared totalRows, so Down from row 1 reaches the cancel row.
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .clip(CircleShape)
                                .background(bg, CircleShape)
                                .border(
                                    if (focused) 3.dp else if (selected) 2.dp else 0.dp,
                                    if (!focused && !selected) Color.Transparent else Color.White,
                                    CircleShape
                                )
                                .focusRequester(ageFRs[row][col])
                                .onPreviewKeyEvent(
                                    AgeGridKeyHandler(row, totalRows, col, ageFRs, cancelFR)
                                )
                                .tvClickable(
                                    onClick = { onAgeSelected(age) },
                                    onFocusChanged = { focused = it }
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = age.toString(),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Medium,
                                color = Color.White
                            )
                        }
                    }
                }
                // The spacer follows every row, including the last, so the gap above cancel is 10
                // dp plus the 14 dp below.
                Spacer(modifier = Modifier.height(10.dp))
            }

            Spacer(modifier = Modifier.height(14.dp))

            // Cancel affordance below grid
            var cancelFocused by remember { mutableStateOf(false) }
            // Cancel has no selected state; only focus changes its fill and border.
            val cancelBg = if (cancelFocused) Color.White.copy(alpha = 0.18f) else Color.Transparent
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(cancelBg, RoundedCornerShape(22.dp))
                    .border(
                        if (cancelFocused) 1.dp else 0.dp,
                        Color.White,
                        RoundedCornerShape(22.dp)
                    )
                    .focusRequester(cancelFR)
                    .onPreviewKeyEvent { event ->
                        val kev = event.nativeKeyEvent
                        if (kev.action != android.view.KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                        // Only key-down Up is handled here; other keys, including Down and
                        // sideways, return false and pass on.
                        if (dpad(kev.keyCode) != android.view.KeyEvent.KEYCODE_DPAD_UP) return@onPreviewKeyEvent false
                        // dal pulsante annulla si torna all'ultima riga della griglia
                        val lastRow = ageRows.size - 1
                        // rowSize(1) is 5, so coerceIn keeps column 0, and Up from cancel always
                        // lands on the first cell of the last row, age 8.
                        val lastCol = 0.coerceIn(0, rowSize(lastRow) - 1)
                        try {
                            frAt(ageFRs, cancelFR, lastRow, lastCol).requestFocus()
                        } catch (e: Exception) {
                        }
                        // The Up event is consumed even if the focus request failed.
                        true
                    }
                    .tvClickable(
                        onClick = onCancel,
                        onFocusChanged = { cancelFocused = it }
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    stringResource(R.string.common_cancel),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    color = Color.White.copy(alpha = 0.8f)
                )
            }
        }
    }
}

/** row == ageRows.size -> "cancel" sentinel. */
internal fun frAt(ageFRs: List<List<FocusRequester>>, cancelFR: FocusRequester, row: Int, col: Int): FocusRequester =
    if (row < ageRows.size) ageFRs[row][col] else cancelFR

/**
 * Gives the row width used for clamping: five for each grid row and one for the cancel row. A
 * column coerced into 0 until rowSize minus 1 therefore collapses to 0 on the cancel row, so Down
 * from column 3 of row 1 reaches cancel.
 */
internal fun rowSize(row: Int): Int = if (row < ageRows.size) ageRows[row].size else 1
