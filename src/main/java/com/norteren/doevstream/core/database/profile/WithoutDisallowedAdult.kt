package com.norteren.doevstream.core.database.profile

import com.google.gson.Gson
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.network.ContentPolicy
import com.norteren.doevstream.core.network.model.AddonManifest

private val manifestGson = Gson()

/**
 * The add-ons this build may show: when [ContentPolicy.adultAllowed] is off, add-ons whose
 * manifest declares `behaviorHints.adult` are left out. A manifest that can't be read is kept.
 */
fun List<AddonEntity>.withoutDisallowedAdult(): List<AddonEntity> {
    if (ContentPolicy.adultAllowed) return this
    return filterNot { addon ->
        runCatching { manifestGson.fromJson(addon.manifestJson, AddonManifest::class.java) }
            .getOrNull()?.behaviorHints?.adult == true
    }
}
