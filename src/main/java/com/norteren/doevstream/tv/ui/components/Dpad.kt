/*
 * Swaps left and right D-pad codes while RtlDpad.rtl is true.
 */
package com.norteren.doevstream.tv.ui.components

fun dpad(code: Int): Int = if (RtlDpad.rtl) when (code) { 21 -> 22; 22 -> 21; else -> code } else code
