package com.norteren.doevstream.feature.livetv

/**
 * Type strings that count as Live TV content.
 */
private val LIVE_TV_TYPES = listOf("channel", "tv")
