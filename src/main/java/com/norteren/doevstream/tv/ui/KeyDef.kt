package com.norteren.doevstream.tv.ui

/** One key of the search keyboard: the label it shows and the text it types. */
internal data class KeyDef(val display: String, val value: String)
