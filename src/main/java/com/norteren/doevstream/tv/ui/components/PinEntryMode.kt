package com.norteren.doevstream.tv.ui.components

/** What the PIN pad is for: the first entry of a new PIN, its confirmation, or checking a PIN. */
enum class PinEntryMode { SET_ENTER, SET_CONFIRM, VERIFY }
