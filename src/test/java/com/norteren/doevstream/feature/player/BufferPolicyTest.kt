/*
 * Checks bufferDurationsFor on both sides of LOW_MEMORY_BYTES and with the low-RAM flag. It then
 * checks that buildLoadControl returns a DefaultLoadControl whose allocator is the same object
 * held in lastAllocator.
 */
package com.norteren.doevstream.feature.player

import androidx.media3.exoplayer.DefaultLoadControl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BufferPolicyTest {

    @Test
    fun sizesThePlayerBufferByTheDevicesMemory() {
        assertEquals(50_000, bufferDurationsFor(LOW_MEMORY_BYTES, isLowRamDevice = false).maxMs)
        // One byte under the threshold already gives the 8_000 ms cap, and the low-RAM flag gives
        // it even at eight times the threshold.
        assertEquals(8_000, bufferDurationsFor(LOW_MEMORY_BYTES - 1, isLowRamDevice = false).maxMs)
        assertEquals(8_000, bufferDurationsFor(8 * LOW_MEMORY_BYTES, isLowRamDevice = true).maxMs)

        val control = buildLoadControl(RuntimeEnvironment.getApplication())
        assertTrue(control is DefaultLoadControl)
        assertSame(lastAllocator, control.allocator)
    }
}
