package com.norteren.doevstream.feature.iptv.handoff

/** Un TV en espera de transferencia, con su código. */
data class WaitingTv(val row: HandoffSessionRow, val code: String)
