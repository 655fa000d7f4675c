package com.norteren.doevstream.feature.livetv

/** A Live TV source section with its channel groups; [provider] defaults to [title]. */
data class LiveSource(
    val key: String,
    val kind: SourceKind,
    val title: String,
    val groups: List<LiveGroup> = emptyList(),
    val provider: String = title,
    val logo: String? = null,
)
