/*
 * Defines three embed modes: ChannelLive, VideoId and DirectUrl.
 */
package com.norteren.doevstream.feature.livetv.youtube

enum class EmbedMode { ChannelLive, VideoId, DirectUrl }
