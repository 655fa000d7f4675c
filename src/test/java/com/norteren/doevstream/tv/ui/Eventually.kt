package com.norteren.doevstream.tv.ui

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (where view models work) until [check] holds, failing after 15 s. */
fun eventually(check: () -> Boolean) {
    val until = System.currentTimeMillis() + 15_000
    while (!check()) {
        assertTrue("condition not reached in 15 s", System.currentTimeMillis() < until)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}
