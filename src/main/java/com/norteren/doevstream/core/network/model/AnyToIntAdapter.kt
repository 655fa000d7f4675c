package com.norteren.doevstream.core.network.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Lenient int field: a mistyped or unparseable value becomes null rather than failing the whole
 * parse.
 */
class AnyToIntAdapter : TypeAdapter<Int?>() {
    override fun write(out: JsonWriter, value: Int?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value)
        }
    }

    override fun read(reader: JsonReader): Int? {
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            JsonToken.NUMBER -> {
                // toIntOrNull: values that don't fit an Int become null instead of failing.
                reader.nextString().toIntOrNull()
            }
            JsonToken.STRING -> {
                // Strings such as "1080p": keep only the digits and parse the
                // first four of them, so "1440 144p" parses as 1440.
                reader.nextString().filter { it.isDigit() }.take(4).toIntOrNull()
            }
            else -> {
                // Arrays, objects and booleans are consumed so the reader stays aligned on the
                // next field.
                reader.skipValue()
                null
            }
        }
    }
}
