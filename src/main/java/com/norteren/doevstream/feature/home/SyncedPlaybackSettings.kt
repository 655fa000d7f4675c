/*
 * Builds the playback settings from a synced remote settings row. autoplayNext is taken straight
 * from the row. Every other value is read from the row's data JSON through one of three typed
 * readers. Each reader returns null when the object or key is missing, the value is not a JSON
 * primitive, or its text does not parse. The caller then substitutes the matching DEFAULTS value,
 * so a single bad key affects only its own setting.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.supabase.RemoteUserSettings
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Playback-related user settings read from the synced remote user settings
 * row (autoplayNext / autoplayPreviews / preferredQuality /
 * preferLanguageStreams / showLiveTvTab / backgroundPlay / countdown /
 * popup / seek step).
 */
data class SyncedPlaybackSettings(
    val autoplayNext: Boolean,
    val autoplayPreviews: Boolean,
    val preferredQuality: String,
    val preferLanguageStreams: Boolean,
    val showLiveTvTab: Boolean,
    val backgroundPlay: Boolean,
    val nextPopupSeconds: Int,
    val autoplayCountdownSeconds: Int,
    val seekStepSeconds: Int,
) {
    companion object {
        /**
         * Only the exact text "true" or "false" is accepted, whether the value is a JSON boolean
         * or a string. Anything else, such as "yes" or 1, gives null, so the default is used.
         */
        private fun fromRowBool(ji: JsonObject?, key: String): Boolean? {
            val prim = ji?.get(key) as? JsonPrimitive ?: return null
            return when (prim.content) {
                "true" -> true
                "false" -> false
                else -> null
            }
        }

        /**
         * toIntOrNull rejects decimals such as 20.5 and values beyond Int range, so those fall
         * back to the default. A quoted "15" parses to 15.
         */
        private fun fromRowInt(ji: JsonObject?, key: String): Int? {
            val prim = ji?.get(key) as? JsonPrimitive ?: return null
            return prim.content.toIntOrNull()
        }

        // A JSON null literal yields null; quoted "null" stays a string.
        private fun fromRowStr(ji: JsonObject?, key: String): String? {
            val prim = ji?.get(key) as? JsonPrimitive ?: return null
            // Non-string primitives come back as their literal text; for example, the number 1080
            // becomes "1080".
            return if (!prim.isString && prim.content == "null") null else prim.content
        }

        /**
         * If data is null, every reader returns null, and every field except autoplayNext gets its
         * default. A blank preferred_quality is also treated as missing, so "" becomes "Auto".
         */
        fun fromRow(row: RemoteUserSettings): SyncedPlaybackSettings {
            val ji = row.data
            return SyncedPlaybackSettings(
                // `autoplayNext` comes from the row itself, not from
                // the `data` JSON.
                autoplayNext = row.autoplayNext,
                autoplayPreviews = fromRowBool(ji, KEY_AUTOPLAY_PREVIEWS) ?: DEFAULTS.autoplayPreviews,
                preferredQuality = fromRowStr(ji, KEY_PREFERRED_QUALITY)?.takeIf { it.isNotBlank() } ?: DEFAULTS.preferredQuality,
                preferLanguageStreams = fromRowBool(ji, "prefer_language_streams") ?: DEFAULTS.preferLanguageStreams,
                showLiveTvTab = fromRowBool(ji, "show_live_tv_tab") ?: DEFAULTS.showLiveTvTab,
                backgroundPlay = fromRowBool(ji, "background_play") ?: DEFAULTS.backgroundPlay,
                nextPopupSeconds = fromRowInt(ji, "next_popup_seconds") ?: DEFAULTS.nextPopupSeconds,
                autoplayCountdownSeconds = fromRowInt(ji, "autoplay_countdown_seconds") ?: DEFAULTS.autoplayCountdownSeconds,
                seekStepSeconds = fromRowInt(ji, "seek_step_seconds") ?: DEFAULTS.seekStepSeconds,
            )
        }

        // JSON keys read from the row's data. Defaults apply when a key is
        // missing or unparsable.
        const val KEY_AUTOPLAY_PREVIEWS = "autoplay_previews"
        const val KEY_PREFERRED_QUALITY = "preferred_quality"

        /**
         * fromRow never reads DEFAULTS.autoplayNext, because that field always comes from the row.
         */
        val DEFAULTS = SyncedPlaybackSettings(
            autoplayNext = true,
            autoplayPreviews = false,
            preferredQuality = "Auto",
            preferLanguageStreams = false,
            showLiveTvTab = true,
            backgroundPlay = false,
            nextPopupSeconds = 20,
            autoplayCountdownSeconds = 20,
            seekStepSeconds = 10,
        )
    }
}
