package com.norteren.doevstream.feature.iptv.handoff

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** Text sizes and padding for the handoff screen, one set per form factor. */
class HandoffScale private constructor(
  val body: TextUnit,
  val small: TextUnit,
  val code: TextUnit,
  val pad: Int,
) {
  /**
   * Private constructor: these two are the only scales. pad is a bare Int, not Dp.
   */
  companion object {
    val Phone = HandoffScale(body = 16.sp, small = 13.sp, code = 36.sp, pad = 16)

    val Panel = HandoffScale(body = 9.sp, small = 8.sp, code = 22.sp, pad = 6)
  }
}
