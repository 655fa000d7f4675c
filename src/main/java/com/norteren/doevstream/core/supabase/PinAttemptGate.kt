package com.norteren.doevstream.core.supabase

import android.os.SystemClock
import java.security.MessageDigest

/** The outcome of one PIN attempt. */
sealed interface PinEntryResult {
    data object Correct : PinEntryResult
    data object Incorrect : PinEntryResult
    /** Attempts are locked; nothing was checked. */
    data class CoolingDown(val secondsRemaining: Long) : PinEntryResult
}

/**
 * Limits guessing of a PIN: after [MAX_FAILURES] wrong attempts in a row, attempts are refused
 * for a cooldown that doubles with every further lockout (30 s, 60 s, ... up to 10 min). A
 * correct PIN resets the count and the cooldown length. [now] is the clock, in milliseconds.
 */
class PinAttemptGate(
    private val now: () -> Long = { SystemClock.elapsedRealtime() },
) {
    private var failures = 0
    private var lockouts = 0
    private var lockedUntil = 0L

    fun attempt(pin: String, expectedPin: String): PinEntryResult {
        val t = now()
        if (t < lockedUntil) {
            // Rounded up, so 0.2 s left still shows as 1 s.
            return PinEntryResult.CoolingDown((lockedUntil - t + 999) / 1000)
        }
        // Compared in constant time, so the time taken tells nothing about the digits.
        val matches = MessageDigest.isEqual(pin.toByteArray(), expectedPin.toByteArray())
        if (matches) {
            failures = 0
            lockouts = 0
            lockedUntil = 0L
            return PinEntryResult.Correct
        }
        failures++
        if (failures < MAX_FAILURES) return PinEntryResult.Incorrect
        failures = 0
        val cooldownMs = (BASE_COOLDOWN_MS shl lockouts.coerceAtMost(5)).coerceAtMost(MAX_COOLDOWN_MS)
        lockouts++
        lockedUntil = t + cooldownMs
        return PinEntryResult.CoolingDown(cooldownMs / 1000)
    }

    private companion object {
        const val MAX_FAILURES = 5
        const val BASE_COOLDOWN_MS = 30_000L
        const val MAX_COOLDOWN_MS = 600_000L
    }
}
