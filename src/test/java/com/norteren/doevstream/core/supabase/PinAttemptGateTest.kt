/*
 * Drives PinAttemptGate with a clock held in a field, so lockouts are crossed by advancing time
 * instead of waiting.
 */
package com.norteren.doevstream.core.supabase

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinAttemptGateTest {

    private var clock = 0L
    /**
     * The lambda reads clock on each call, so a test's changes apply at once.
     */
    private val gate = PinAttemptGate { clock }

    @Test
    fun fiveWrongPinsLockForThirtySecondsThenTheRightPinOpens() {
        repeat(4) { assertEquals(PinEntryResult.Incorrect, gate.attempt("0000", "1234")) }
        // The fifth wrong PIN starts a 30-second cooldown.
        assertEquals(PinEntryResult.CoolingDown(30), gate.attempt("0000", "1234"))
        // During the cooldown even the right PIN is not checked.
        clock += 29_500
        // At 29.5 s, 500 ms remain and are reported as 1, so seconds round up.
        assertEquals(PinEntryResult.CoolingDown(1), gate.attempt("1234", "1234"))
        clock += 500
        // At exactly 30 s the cooldown is over.
        assertEquals(PinEntryResult.Correct, gate.attempt("1234", "1234"))
    }

    @Test
    fun eachFurtherLockoutDoublesUntilTheRightPinResetsIt() {
        repeat(5) { gate.attempt("0000", "1234") }
        clock += 30_000
        repeat(4) { assertEquals(PinEntryResult.Incorrect, gate.attempt("0000", "1234")) }
        // The second lockout lasts 60 s, twice the first.
        assertEquals(PinEntryResult.CoolingDown(60), gate.attempt("0000", "1234"))
        clock += 60_000
        assertEquals(PinEntryResult.Correct, gate.attempt("1234", "1234"))
        repeat(4) { gate.attempt("0000", "1234") }
        // After the correct PIN, five wrong tries lock for 30 s again.
        assertEquals(PinEntryResult.CoolingDown(30), gate.attempt("0000", "1234"))
    }
}
