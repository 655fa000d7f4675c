/*
 * Exposes TalkBack status to Compose as a Boolean that updates when it changes. The accessibility
 * manager is fetched once per context and seeds a state holder, and a touch-exploration listener
 * keeps that state current while the composable is on screen.
 */
package com.norteren.doevstream.core.ui.util

import android.content.Context
import android.view.accessibility.AccessibilityManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.mutableStateOf

/**
 * Whether Android TalkBack (screen reader) is currently on. Watches the system's
 * touch-exploration state so the value updates when TalkBack is toggled.
 */
@Composable
fun rememberTalkBackOn(): Boolean {
    val context = LocalContext.current
    val accessibility = remember(context) {
        context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
    }
    // A null manager gives false, and false stays, since no listener is then attached.
    val on = remember(accessibility) {
        mutableStateOf(accessibility?.isTouchExplorationEnabled == true)
    }
    DisposableEffect(accessibility) {
        val listener = AccessibilityManager.TouchExplorationStateChangeListener { enabled -> on.value = enabled }
        accessibility?.addTouchExplorationStateChangeListener(listener)
        // Without removal, the listener would keep writing to state after this composable leaves.
        onDispose { accessibility?.removeTouchExplorationStateChangeListener(listener) }
    }
    // Reading the value here makes callers recompose when the listener changes it.
    return on.value
}
