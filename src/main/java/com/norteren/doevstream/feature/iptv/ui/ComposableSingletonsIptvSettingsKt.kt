package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.Composable

/** Renders a [Btn] with its default options. */
internal val plainButton: @Composable (String, Boolean, () -> Unit) -> Unit =
    { t, a, on -> Btn(t, a, onClick = on) }
