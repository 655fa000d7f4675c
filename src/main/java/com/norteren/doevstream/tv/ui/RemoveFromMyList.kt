/*
 * Removes the current title from a profile's synced list. A failed Result's message is logged
 * instead of being rethrown.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.SafeLog

suspend fun removeFromMyList(
    model: TvDetailViewModel,
    profileId: String,
) {
    val result = model.myListSyncRepo.remove(profileId, model.contentId)
    if (result.isFailure) {
        SafeLog.e("MyListSync", "Remove failed: ${result.exceptionOrNull()?.message}")
    }
}
