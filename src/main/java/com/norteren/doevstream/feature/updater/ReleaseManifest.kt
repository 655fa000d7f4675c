package com.norteren.doevstream.feature.updater

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Parses the `latest.json` manifest. Pure — no Android, no IO. */
object ReleaseManifest {

    private val SHA256 = Regex("^[0-9a-f]{64}$")

    /**
     * @return the release for [platform], or null when there is nothing usable to
     * offer. A malformed manifest is treated exactly like no manifest.
     *
     * [allowHttp] also accepts plain `http://` urls.
     */
    fun parse(json: String, platform: String, allowHttp: Boolean = false): AppRelease? {
        return try {
            // asJsonObject throws on a non-object root; the catch below turns that into null.
            val root = JsonParser.parseString(json).asJsonObject
            // Refuse a layout we do not understand rather than guess.
            if (root.int("schema") != 1) return null

            val app = root.getAsJsonObject("apps")?.getAsJsonObject(platform) ?: return null

            val versionCode = app.int("versionCode")?.takeIf { it > 0 } ?: return null
            val url = app.str("url") ?: return null
            // Only https is accepted unless [allowHttp] is set.
            if (!url.startsWith("https://") && !(allowHttp && url.startsWith("http://"))) return null
            val sha256 = app.str("sha256")?.lowercase() ?: return null
            if (!SHA256.matches(sha256)) return null
            // A non-numeric sizeBytes makes asLong throw, which the catch also turns into null;
            // zero or negative is refused.
            val sizeBytes = app.get("sizeBytes")?.takeIf { it.isJsonPrimitive }?.asLong?.takeIf { it > 0 } ?: return null

            // Non-string and blank entries are dropped; a missing whatsNew gives an empty map
            // rather than rejecting the release.
            val whatsNew = app.get("whatsNew")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()
                ?.mapNotNull { (language, value) ->
                    if (!value.isJsonPrimitive) return@mapNotNull null
                    val text = value.asString
                    if (text.isBlank()) null else language to text
                }?.toMap() ?: emptyMap()

            AppRelease(
                platform = platform,
                versionCode = versionCode,
                versionName = app.str("versionName") ?: root.str("version") ?: versionCode.toString(),
                url = url,
                sha256 = sha256,
                sizeBytes = sizeBytes,
                minVersionCode = app.int("minVersionCode")?.takeIf { it > 0 },
                whatsNew = whatsNew,
            )
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * A number written as a string, such as "5", is rejected rather than coerced.
     */
    private fun JsonObject.int(key: String): Int? =
        get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt

    private fun JsonObject.str(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
}
