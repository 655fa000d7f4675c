package com.norteren.doevstream.core.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.focus.FocusRequester

/**
 * Remembers a focus index that survives recomposition and configuration changes.
 */
@Composable
fun rememberFocusIndex(initial: Int = 0): MutableIntState =
    rememberSaveable { mutableIntStateOf(initial) }

/** Remembers a [FocusRequester] bound to a single focusable element. */
@Composable
fun rememberTvFocusRequester(): FocusRequester = remember { FocusRequester() }
