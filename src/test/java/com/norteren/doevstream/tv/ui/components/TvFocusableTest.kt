package com.norteren.doevstream.tv.ui.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import com.norteren.doevstream.start.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TvFocusableTest {

    @After
    fun close() = Screen.close()

    /**
     * Two controls, the first focused; a key event on the first that [movesOn] picks hands the focus
     * to the second. Clicks are listed by control.
     */
    private fun twoControls(clicks: MutableList<String>, movesOn: (android.view.KeyEvent) -> Boolean): ComponentActivity {
        val activity = Screen.launch(ComponentActivity::class.java)
        activity.setContent {
            val first = remember { FocusRequester() }
            val second = remember { FocusRequester() }
            LaunchedEffect(Unit) { first.requestFocus() }
            Column {
                Box(
                    Modifier.size(40.dp).focusRequester(first)
                        .onPreviewKeyEvent { if (movesOn(it.nativeKeyEvent)) second.requestFocus(); false }
                        .tvClickable(onClick = { clicks += "first" }),
                )
                Box(Modifier.size(40.dp).focusRequester(second).tvClickable(onClick = { clicks += "second" }))
            }
        }
        Screen.settle(activity)
        return activity
    }

    @Test
    fun theKeyUpOfAPressThatMovedTheFocusIsNoClick() {
        val clicks = mutableListOf<String>()
        // Like the playback list: OK's key-down opens something and moves the focus on.
        val activity = twoControls(clicks) { it.action == 0 }
        Screen.press(activity, "OK")
        Screen.settle(activity)
        assertEquals(emptyList<String>(), clicks)
        // A whole press on the control that has the focus is a click.
        Screen.press(activity, "OK")
        assertEquals(listOf("second"), clicks)
    }

    @Test
    fun aHeldKeyWhoseControlLeftTheFocusClicksNothingWhereTheFocusWent() {
        val clicks = mutableListOf<String>()
        // Like a Favorites row that a long press removes: the focus moves on while OK is still held.
        val activity = twoControls(clicks) { it.repeatCount > 0 }
        // The key's repeats and its release reach the second control, which takes no press from them.
        Screen.press(activity, "LONGOK")
        Screen.settle(activity)
        assertEquals(emptyList<String>(), clicks)
    }
}
