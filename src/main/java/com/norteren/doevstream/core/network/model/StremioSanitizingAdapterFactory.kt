/*
 * Plugs the sanitizer into Gson. For the listed DTO classes it wraps the adapter Gson would
 * otherwise use, lets that adapter parse normally, and then passes the result through sanitize.
 * Writing is left unchanged. A read can yield null for a rejected meta or subtitle, which is why
 * the list-holding responses filter out nulls.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Sanitizes Stremio DTOs at the Gson boundary.
 */
class StremioSanitizingAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null lets Gson fall back to other factories for every other type.
        if (type.rawType !in HANDLED) return null

        // getDelegateAdapter skips this factory, so fetching the underlying adapter does not
        // recurse back into this wrapper.
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                delegate.write(out, value)
            }

            @Suppress("UNCHECKED_CAST")
            override fun read(`in`: JsonReader): T? =
                delegate.read(`in`)?.let { sanitize(it) as T }
        }
    }

    private companion object {
        val HANDLED = setOf(
            AddonManifest::class.java,
            CatalogDefinition::class.java,
            ExtraDefinition::class.java,
            CatalogResponse::class.java,
            MetaPreview::class.java,
            MetaFull::class.java,
            Episode::class.java,
            StreamResponse::class.java,
            StreamObject::class.java,
            SubtitleResponse::class.java,
            Subtitle::class.java
        )
    }
}
