package com.norteren.doevstream.tv.ui.theme

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Process-wide set of keys that currently hold the backdrop motion. */
object TvBackdropMotion {
    private val _holds = MutableStateFlow<Set<String>>(emptySet())
    val holds: StateFlow<Set<String>> = _holds.asStateFlow()

    /** Adds [key] to the holds when [on], removes it otherwise. */
    fun hold(key: String, on: Boolean) {
        // Holds are a set, so holding one key twice is undone by a single release. Removing an
        // absent key changes nothing.
        _holds.value = if (on) _holds.value + key else _holds.value - key
    }
}
