package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** Body of `POST /oauth/device/code`. */
data class TraktDeviceCodeRequest(
    @SerializedName("client_id") val clientId: String,
)

/** A device code: the user types [userCode] at [verificationUrl]; the app polls every [interval] s. */
data class TraktDeviceCode(
    @SerializedName("device_code") val deviceCode: String = "",
    @SerializedName("user_code") val userCode: String = "",
    @SerializedName("verification_url") val verificationUrl: String = "",
    @SerializedName("expires_in") val expiresIn: Int = 600,
    @SerializedName("interval") val interval: Int = 5,
)

/** Body of `POST /oauth/device/token`. */
data class TraktDeviceTokenRequest(
    @SerializedName("code") val code: String,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("client_secret") val clientSecret: String,
)

/** Body of `POST /oauth/token` with a refresh token. */
data class TraktRefreshTokenRequest(
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("client_secret") val clientSecret: String,
    @SerializedName("redirect_uri") val redirectUri: String = "urn:ietf:wg:oauth:2.0:oob",
    @SerializedName("grant_type") val grantType: String = "refresh_token",
)

/** Body of `POST /oauth/revoke`. */
data class TraktRevokeRequest(
    @SerializedName("token") val token: String,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("client_secret") val clientSecret: String,
)

/** Tokens; [expiresIn] in seconds. */
data class TraktToken(
    @SerializedName("access_token") val accessToken: String = "",
    @SerializedName("refresh_token") val refreshToken: String = "",
    @SerializedName("expires_in") val expiresIn: Int = 0,
)

/** `GET /users/settings`, of which the app reads the user name. */
data class TraktUserSettings(
    @SerializedName("user") val user: TraktUser? = null,
)

data class TraktUser(
    @SerializedName("username") val username: String? = null,
)
