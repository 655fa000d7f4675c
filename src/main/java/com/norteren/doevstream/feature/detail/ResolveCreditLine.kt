/*
 * Finds a credit line for a title and writes it into the view state, taking it from the meta
 * description first and asking the enabled addons only when that gives null.
 */
package com.norteren.doevstream.feature.detail

import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.model.creditLine
import com.norteren.doevstream.core.network.model.fetchAddonCredit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

internal suspend fun DetailViewModel.resolveCreditLine(
    enabled: List<AddonEntity>, meta: Ref.ObjectRef<MetaFull>, type: String, id: String,
) {
        // An addon whose manifest JSON fails to parse is skipped rather than failing the lookup.
        val bases = enabled.mapNotNull { e ->
            runCatching { gson.fromJson(e.manifestJson, AddonManifest::class.java) }.getOrNull()
                ?.let { e.manifestUrl to it }
        }
        val credit = creditLine(listOf(meta.element?.description)) ?: fetchAddonCredit(service, bases, type, id)
        // Written only while loadedId still equals id, so a result for an earlier title is
        // dropped.
        if (credit != null && loadedId == id) _state.update { it.copy(creditLine = credit) }
}
