package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.LiveSource

/**
 * One row in the wheel: a plain source, or a *group* when [groupKey] is set. The key combines the
 * source key and the group key.
 */
data class SourceEntry(val source: LiveSource, val groupKey: String?, val title: String) {
    /**
     * A plain source ends in an empty group part, e.g. "abc|".
     */
    val key: String get() = "${source.key}|${groupKey ?: ""}"
    val isGroup: Boolean get() = groupKey != null
}
