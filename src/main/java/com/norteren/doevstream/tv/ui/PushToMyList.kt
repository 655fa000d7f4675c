/*
 * Sends the current title's id, type, name and poster to the synced list for a profile. A failed
 * Result is only logged and not rethrown.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.model.MetaFull

suspend fun pushToMyList(
    model: TvDetailViewModel,
    profileId: String,
    meta: MetaFull,
) {
    val result = model.myListSyncRepo.push(profileId, model.contentId, model.contentType, meta.name, meta.poster)
    if (result.isFailure) {
        SafeLog.e("MyListSync", "Push failed: ${result.exceptionOrNull()?.message}")
    }
}
