/*
 * Draws one cell of a lazy color-picker grid as a 40dp filled circle with a one-line label under
 * it. Each item pairs a color Int, read as ARGB by Color(Int), with a string resource id. The cell
 * compares the color to currentColor to choose the border and label styling. Tapping anywhere in
 * the cell runs a ColorRowClickAction, which reports the color and then closes the dialog held in
 * showDialog.
 */
package com.norteren.doevstream.feature.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.core.ui.theme.DoevRed

class ColorRowItem(
    private val items: List<Pair<Int, Int>>,
    private val currentColor: Int,
    private val onColorSelected: (Int) -> Unit,
    private val showDialog: MutableState<Boolean>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Each pair is (color value, string resource id); an index outside items throws.
        val (colorValue, labelRes) = items[index]
        val isSelected = colorValue == currentColor
        // Selection is checked first, so a selected color 0 still gets the 2dp DoevRed ring and
        // not the 30% outline.
        val borderMod = when {
            isSelected -> Modifier.border(
                2.dp,
                DoevRed,
                CircleShape,
            )
            // Color 0 has zero alpha, so the circle's fill draws nothing; a 30% white ring,
            // stronger than the 15% default, keeps its outline visible.
            colorValue == 0 -> Modifier.border(
                1.dp,
                Color.White.copy(
                    alpha = 0.3f,
                ),
                CircleShape,
            )
            else -> Modifier.border(
                1.dp,
                Color.White.copy(
                    alpha = 0.15f,
                ),
                CircleShape,
            )
        }
        // Keyed on the callback and the color, so recompositions reuse the same handler instance;
        // showDialog is not a key, so the handler keeps the state object it was first built with.
        val onClick = remember(onColorSelected, colorValue) {
            ColorRowClickAction(
                onColorSelected
                    = onColorSelected,
                colorValue = colorValue,
                showDialog = showDialog,
            )
        }
        Column(
            modifier = Modifier
                .clickable(
                    onClick = onClick,
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The clip and the background share CircleShape, and the border is chained last so it
            // draws over the fill.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(
                        Color(colorValue),
                        CircleShape,
                    )
                    .then(borderMod),
            )
            Spacer(modifier = Modifier.height(4.dp))
            // A selected label turns DoevRed and the others use 70% white; maxLines = 1 keeps
            // every label one line high.
            Text(
                text = stringResource(labelRes),
                color = if (isSelected) DoevRed else Color.White.copy(alpha = 0.7f),
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}
