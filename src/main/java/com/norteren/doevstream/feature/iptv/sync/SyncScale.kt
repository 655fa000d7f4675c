package com.norteren.doevstream.feature.iptv.sync

import androidx.compose.ui.unit.TextUnit

/** Escala tipográfica. */
class SyncScale(val title: TextUnit, val body: TextUnit, val small: TextUnit)
