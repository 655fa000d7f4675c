package com.norteren.doevstream.feature.settings

/**
 * The Trakt link as the settings screens draw it. While [isAuthenticating], [userCode] (once
 * Trakt gave one) is shown with [verifyUrl] and counts down from [expiresIn] seconds.
 */
data class TraktAuthState(
    val isConnected: Boolean = false,
    val isAuthenticating: Boolean = false,
    val userCode: String? = null,
    val verifyUrl: String? = null,
    val expiresIn: Int? = null,
    val error: String? = null,
)
