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

    @Test
    fun theKeyUpOfAPressThatMovedTheFocusIsNoClick() {
        val clicks = mutableListOf<String>()
        val activity = Screen.launch(ComponentActivity::class.java)
        activity.setContent {
            val first = remember { FocusRequester() }
            val second = remember { FocusRequester() }
            LaunchedEffect(Unit) { first.requestFocus() }
            Column {
                // Like the playback list: OK's key-down opens something and moves the focus on.
                Box(
                    Modifier.size(40.dp).focusRequester(first)
                        .onPreviewKeyEvent { if (it.nativeKeyEvent.action == 0) second.requestFocus(); false }
                        .tvClickable(onClick = { clicks += "first" }),
                )
                Box(Modifier.size(40.dp).focusRequester(second).tvClickable(onClick = { clicks += "second" }))
            }
        }
        Screen.settle(activity)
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
        val activity = Screen.launch(ComponentActivity::class.java)
        activity.setContent {
            val first = remember { FocusRequester() }
            val second = remember { FocusRequester() }
            LaunchedEffect(Unit) { first.requestFocus() }
            Column {
                // Like a Favorites row that a long press removes: the focus moves on while OK is still held.
                Box(
                    Modifier.size(40.dp).focusRequester(first)
                        .onPreviewKeyEvent { if (it.nativeKeyEvent.repeatCount > 0) second.requestFocus(); false }
                        .tvClickable(onClick = { clicks += "first" }),
                )
                Box(Modifier.size(40.dp).focusRequester(second).tvClickable(onClick = { clicks += "second" }))
            }
        }
        Screen.settle(activity)
        // The key's repeats and its release reach the second control, which takes no press from them.
        Screen.press(activity, "LONGOK")
        Screen.settle(activity)
        assertEquals(emptyList<String>(), clicks)
    }
}
