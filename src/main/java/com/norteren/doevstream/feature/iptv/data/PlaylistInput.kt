package com.norteren.doevstream.feature.iptv.data

/**
 * Source details of a playlist, either an M3U link or an Xtream account.
 */
sealed interface PlaylistInput {
  val name: String
  /**
   * Null when there is no main EPG source; [extraEpgUrls] is a separate list and may still hold
   * others.
   */
  val epgUrl: String?

  /** Additional EPG sources besides [epgUrl]. */
  val extraEpgUrls: List<String>
  /** Optional user agent for this playlist's requests. */
  val userAgent: String?

  data class M3u(
    override val name: String,
    val url: String,
    override val epgUrl: String?,
    override val userAgent: String?,
    override val extraEpgUrls: List<String> = emptyList(),
  ) : PlaylistInput

  /**
   * Holds the account as server, username and password, not as a single playlist link.
   */
  data class Xtream(
    override val name: String,
    val server: String,
    val username: String,
    val password: String,
    override val epgUrl: String?,
    override val userAgent: String?,
    override val extraEpgUrls: List<String> = emptyList(),
  ) : PlaylistInput
}
