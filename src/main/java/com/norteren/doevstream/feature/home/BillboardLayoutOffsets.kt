package com.norteren.doevstream.feature.home

import androidx.compose.ui.unit.Dp

/**
 * lazyColumnTopPad repeats fadeHeight's 24dp as a literal, so changing one in
 * rememberBillboardLayoutOffsets means changing both.
 */
data class BillboardLayoutOffsets(
    val billboardTop: Dp,
    /** Y position where the hero card ends and the fade starts. */
    val cardBottom: Dp,
    /** Height of the fade below the card. */
    val fadeHeight: Dp,
    /** Top padding applied to the LazyColumn content.
     *  = cardBottom + fadeHeight + 8.dp.
     */
    val lazyColumnTopPad: Dp,
    /** Top offset used when there is no billboard (same as billboardTop). */
    val noBillboardTopPad: Dp,
    /** Vertical center of the billboard card.
     *  = billboardTop + 8.dp + 0.5 * cardWidth.
     */
    val cardCenter: Dp,
)
