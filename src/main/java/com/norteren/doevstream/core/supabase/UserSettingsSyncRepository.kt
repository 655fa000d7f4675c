/*
 * Exposes the user's local settings as one reactive `RemoteUserSettings` and moves settings rows
 * between this device and the `user_settings` table by profile. `localSettings` merges many
 * preference flows into one value: five feed the top-level columns and a starter `data` blob, five
 * more add timing and toggle entries, and background playback is added last. `pull` reads the row
 * for a profile, and `push` upserts one, stamped with the signed-in user's id. When a push fails
 * for a network or transient reason, the same row is serialized into the sync queue for a later
 * retry.
 */
package com.norteren.doevstream.core.supabase

import com.norteren.doevstream.core.database.datastore.AppPreferences
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Syncs the user-tunable settings with the `user_settings` table, one row per profile.
 *
 * A row carries the structured top-level columns (`app_locale`, `subtitle_language`,
 * `autoplay_next`, ...) plus a `data` JSON blob with the player and UI preferences.
 */
class UserSettingsSyncRepository(
    private val supabase: SupabaseClient,
    private val authRepo: AuthRepository,
    private val syncQueue: SyncQueueRepository,
    private val prefs: AppPreferences,
) {
    /**
     * Shared by `pull`, `push` and the queued retry entry, so all three always address the same
     * table.
     */
    private val table = "user_settings"

    /**
     * Keys of the `data` blob entries written by `localSettings`.
     */
    companion object {
        const val KEY_NEXT_POPUP = "next_popup_seconds"
        const val KEY_COUNTDOWN = "autoplay_countdown_seconds"
        const val KEY_SEEK_STEP = "seek_step_seconds"
        const val KEY_PREFER_LANGUAGE_STREAMS = "prefer_language_streams"
        const val KEY_SHOW_LIVE_TV_TAB = "show_live_tv_tab"
        const val KEY_BACKGROUND_PLAY = "background_play"

        /** The seconds-valued slider settings. */
        val TIMING_KEYS = listOf(KEY_NEXT_POPUP, KEY_COUNTDOWN, KEY_SEEK_STEP)
    }

    /**
     * Throws `IllegalStateException` when nobody is signed in; inside `push`, `runCatching` turns
     * this into a failed `Result`.
     */
    private fun requireUserId(): String = authRepo.currentUserId ?: error("Not authenticated")

    /**
     * The local settings a push is built from: the top-level columns plus a `data` blob holding
     * autoplay previews, preferred quality, the in-player timings, the language-stream and
     * Live-TV-tab toggles and background playback.
     */
    fun localSettings(): Flow<RemoteUserSettings> {
        // The typed `combine` overloads take at most five flows, so the preferences are split into
        // two groups of five and joined below.
        val columns = combine(
            prefs.appLocale,
            prefs.subtitleLanguage,
            prefs.autoplayNext,
            prefs.autoplayPreviews,
            prefs.preferredQuality,
        ) { locale, subtitleLanguage, autoplayNext, autoplayPreviews, preferredQuality ->
            RemoteUserSettings(
                appLocale = locale,
                subtitleLanguage = subtitleLanguage,
                autoplayNext = autoplayNext,
                data = buildJsonObject {
                    put("autoplay_previews", autoplayPreviews)
                    put("preferred_quality", preferredQuality)
                },
            )
        }
        val blob = combine(
            prefs.nextPopupSeconds,
            prefs.autoplayCountdownSeconds,
            prefs.seekStepSeconds,
            prefs.preferLanguageStreams,
            prefs.showLiveTvTab,
        ) { nextPopup, countdown, seekStep, preferLanguage, showLiveTv ->
            mapOf(
                KEY_NEXT_POPUP to JsonPrimitive(nextPopup),
                KEY_COUNTDOWN to JsonPrimitive(countdown),
                KEY_SEEK_STEP to JsonPrimitive(seekStep),
                KEY_PREFER_LANGUAGE_STREAMS to JsonPrimitive(preferLanguage),
                KEY_SHOW_LIVE_TV_TAB to JsonPrimitive(showLiveTv),
            )
        }
        // Map `+` keeps the right-hand value on duplicate keys, and a null `data` counts as empty.
        // A change to any of the eleven preferences emits a fresh, complete settings value.
        return columns
            .combine(blob) { remote, timing ->
                remote.copy(data = JsonObject((remote.data ?: emptyMap()) + timing))
            }
            .combine(prefs.backgroundPlay) { remote, background ->
                remote.copy(
                    data = JsonObject((remote.data ?: emptyMap()) + (KEY_BACKGROUND_PLAY to JsonPrimitive(background))),
                )
            }
    }

    /**
     * Returns success(null) when the profile has no row yet, and wraps query or decoding errors in
     * the `Result`.
     */
    suspend fun pull(profileId: String): Result<RemoteUserSettings?> = runCatching {
        supabase.from(table).select {
            filter { eq("profile_id", profileId) }
        }.decodeList<RemoteUserSettings>().firstOrNull()
    }

    /**
     * `onConflict = "profile_id"` replaces the profile's existing row rather than adding a second
     * one.
     */
    suspend fun push(profileId: String, settings: RemoteUserSettings): Result<Unit> = runCatching {
        supabase.from(table).upsert(
            listOf(settings.copy(userId = requireUserId(), profileId = profileId)),
        ) { onConflict = "profile_id" }
        // Makes the block return `Unit` instead of the upsert's own result.
        Unit
    }.onFailure { e ->
        // Transient failures are queued for a later retry.
        if (e.isNetworkOrTransient()) {
            // The user id is read again here; if nobody is signed in, nothing is queued. The
            // caller still gets the failed `Result` even after the row is queued.
            authRepo.currentUserId?.let { userId ->
                val row = settings.copy(userId = userId, profileId = profileId)
                syncQueue.enqueue(
                    "upsert",
                    table,
                    syncJson.encodeToString(RemoteUserSettings.serializer(), row),
                )
            }
        }
    }
}
