package com.norteren.doevstream.core.network.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads a manifest's `resources`, whose entries are either plain names ("stream") or objects
 * (`{"name": "meta", "types": [...], "idPrefixes": [...]}`), as the list of resource names.
 * Anything else in the list is skipped; a value that is not a list reads as empty.
 */
class ResourceListAdapter : TypeAdapter<List<String>>() {
    override fun write(out: JsonWriter, value: List<String>?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginArray()
        value.forEach { out.value(it) }
        out.endArray()
    }

    override fun read(reader: JsonReader): List<String> {
        if (reader.peek() != JsonToken.BEGIN_ARRAY) {
            reader.skipValue()
            return emptyList()
        }
        val names = mutableListOf<String>()
        reader.beginArray()
        while (reader.hasNext()) {
            when (reader.peek()) {
                JsonToken.STRING -> names += reader.nextString()
                JsonToken.BEGIN_OBJECT -> {
                    var name: String? = null
                    reader.beginObject()
                    while (reader.hasNext()) {
                        if (reader.nextName() == "name" && reader.peek() == JsonToken.STRING) {
                            name = reader.nextString()
                        } else {
                            reader.skipValue()
                        }
                    }
                    reader.endObject()
                    name?.takeIf { it.isNotBlank() }?.let { names += it }
                }
                else -> reader.skipValue()
            }
        }
        reader.endArray()
        return names
    }
}
