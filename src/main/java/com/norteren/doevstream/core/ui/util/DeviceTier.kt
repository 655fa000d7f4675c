package com.norteren.doevstream.core.ui.util

import android.app.ActivityManager
import android.content.Context

/**
 * Central source of truth for the Low-tier decision.
 * Keeps the classification pure so it is unit-testable.
 */
object DeviceTier {

    /** Memory class, in megabytes, below which a device is treated as low-memory. */
    const val LOW_MEMORY_CLASS_MB = 192

    /**
     * Returns `true` when the device should be treated as a low-tier device.
     *
     * Uses [ActivityManager.isLowRamDevice] together with a [ActivityManager.getMemoryClass]
     * threshold. Returns `false` when no [ActivityManager] is available.
     */
    fun isLowTier(context: Context): Boolean {
        // A missing or differently typed service yields null here, and the device then counts as
        // not low-tier.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return false
        // The memory threshold is strict: a memory class of 192 is not low-tier, but 128 is. A
        // true isLowRamDevice makes the device low-tier regardless of memory class.
        return isLowTier(am.isLowRamDevice, am.memoryClass)
    }

    /**
     * Pure Low-tier classification given the two observed device-health facts.
     *
     * A device is Low-tier when the OS reports a low-RAM device ([isLowRamDevice]) OR its
     * app [memoryClassMb] is below [LOW_MEMORY_CLASS_MB]. Extracted so the decision is
     * unit-testable without constructing an [ActivityManager].
     */
    fun isLowTier(isLowRamDevice: Boolean, memoryClassMb: Int): Boolean =
        isLowRamDevice || memoryClassMb < LOW_MEMORY_CLASS_MB
}
