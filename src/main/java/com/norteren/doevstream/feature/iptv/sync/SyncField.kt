/*
 * Declares two distinct integer constants, PASS as 0 and CONFIRM as 1.
 */
package com.norteren.doevstream.feature.iptv.sync

object SyncField {
    const val PASS = 0
    const val CONFIRM = 1
}
