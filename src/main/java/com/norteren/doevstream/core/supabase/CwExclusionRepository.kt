package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
private data class CwExclusionRow(
    @SerialName("user_id") val userId: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("title_id") val titleId: String,
    @SerialName("excluded_at") val excludedAt: String,
)

/**
 * Titles a profile hid from Continue Watching, kept in `cw_exclusions` (one row per profile and
 * title). Both calls throw on failure, so callers change their local state only after the server
 * took the change.
 */
class CwExclusionRepository(
    private val supabase: SupabaseClient,
) {
    private val table = "cw_exclusions"

    private fun requireUserId(): String =
        supabase.auth.currentUserOrNull()?.id ?: error("Not authenticated")

    suspend fun addExclusion(profileId: String, titleId: String) {
        val row = CwExclusionRow(requireUserId(), profileId, titleId, Instant.now().toString())
        // Hiding an already hidden title again moves its time forward.
        supabase.from(table).upsert(row) { onConflict = "profile_id,title_id" }
    }

    suspend fun removeExclusion(profileId: String, titleId: String) {
        val userId = requireUserId()
        supabase.from(table).delete {
            filter {
                eq("user_id", userId)
                eq("profile_id", profileId)
                eq("title_id", titleId)
            }
        }
    }
}
