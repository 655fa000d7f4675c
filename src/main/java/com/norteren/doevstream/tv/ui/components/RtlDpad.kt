/*
 * Global RTL flag read by dpad; volatile, so writes are visible across threads.
 */
package com.norteren.doevstream.tv.ui.components

object RtlDpad {
    @Volatile var rtl: Boolean = false
}
