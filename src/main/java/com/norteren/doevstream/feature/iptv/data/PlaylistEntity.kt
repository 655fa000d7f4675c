package com.norteren.doevstream.feature.iptv.data

/** Metadata for one saved playlist. */
data class PlaylistEntity(
  val id: String,
  val name: String,
  val kind: String,
  val hasEpg: Boolean,
  val gen: Int = 0,
  val epgGen: Int = 0,
  val channelCount: Int = 0,
  val programmeCount: Int = 0,
  val refreshedAt: Long = 0L,
  val epgRefreshedAt: Long = 0L,
  val lastError: String? = null,
  val addedAt: Long = System.currentTimeMillis(),
)
