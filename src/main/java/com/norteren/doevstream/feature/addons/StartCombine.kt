package com.norteren.doevstream.feature.addons

/**
 * Pairs [enabled] with [profileId].
 */
private fun combineEnabledWithProfileId(
    enabled: Boolean,
    profileId: String,
): Pair<Boolean, String> = enabled to profileId
