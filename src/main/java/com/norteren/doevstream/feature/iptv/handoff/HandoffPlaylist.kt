/*
 * Serializable record describing one playlist carried through a handoff.
 */
package com.norteren.doevstream.feature.iptv.handoff

import com.norteren.doevstream.feature.iptv.data.PlaylistSecret
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts JSON that omits any key.
 */
@Serializable
data class HandoffPlaylist(
  val v: Int = 1,
  val name: String = "",
  val secret: PlaylistSecret? = null,
  val syncKey: String? = null,
  val ext: String? = null,
  val extPayload: String? = null,
)
