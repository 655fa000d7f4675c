/*
 * Keeps a user's encrypted sync record in a Supabase Postgrest table and converts between the
 * table's DTOs and SyncRow. get reads the row filtered on the user id, insert creates one and
 * returns it as stored, update replaces the ciphertext only while the stored version matches the
 * caller's, and delete removes the user's rows. KdfParams travel as a JSON object built with
 * SyncCrypto's Json instance, so encoding and decoding share the same settings.
 */
package com.norteren.doevstream.feature.iptv.sync

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * [SyncStore] backed by the `device_vault` table. Reads, updates and
 * deletes filter on [userId].
 */
internal class SupabaseSyncStore(
    private val supabase: SupabaseClient,
    private val userId: String,
) : SyncStore {
    private val table = "device_vault"
    /**
     * get, insert and update all request this one column list, so each response decodes into
     * RowDto the same way.
     */
    private val cols = listOf("kdf", "kdf_params", "salt", "key_check", "ciphertext", "version")
        .joinToString(",")
    private val json = SyncCrypto.json

    private fun RowDto.toRow(): SyncRow = SyncRow(
        params = json.decodeFromJsonElement(KdfParams.serializer(), kdfParams),
        salt = salt,
        keyCheck = keyCheck,
        ciphertext = ciphertext,
        version = version,
    )

    private fun KdfParams.toJson(): JsonObject =
        json.encodeToJsonElement(KdfParams.serializer(), this).jsonObject

    override suspend fun get(): SyncRow? {
        val rows = supabase.from(table).select(Columns.raw(cols)) {
            filter { eq("user_id", userId) }
        }.decodeList<RowDto>()
        // Returns null when the user has no row yet.
        return rows.firstOrNull()?.toRow()
    }

    override suspend fun insert(
        params: KdfParams,
        salt: String,
        keyCheck: String,
        ciphertext: String,
    ): SyncRow? = runCatching {
        // Any failure of the request or the decoding yields null.
        val rows = supabase.from(table)
            .insert(listOf(InsertDto(params.kdf, params.toJson(), salt, keyCheck, ciphertext))) {
                // Requesting the columns makes the response carry the inserted row, which first()
                // reads; an empty list would throw there and come back as null.
                select(Columns.raw(cols))
            }.decodeList<RowDto>()
        rows.first().toRow()
    }.getOrNull()

    override suspend fun update(
        expectedVersion: Long,
        ciphertext: String,
        salt: String?,
        keyCheck: String?,
        params: KdfParams?,
    ): SyncRow? {
        // Only non-null arguments become columns, so a null salt, keyCheck or params leaves the
        // stored value untouched, while params always writes kdf and kdf_params together.
        val body = buildMap<String, JsonElement> {
            put("ciphertext", JsonPrimitive(ciphertext))
            salt?.let { put("salt", JsonPrimitive(it)) }
            keyCheck?.let { put("key_check", JsonPrimitive(it)) }
            params?.let {
                put("kdf", JsonPrimitive(it.kdf))
                put("kdf_params", it.toJson())
            }
        }
        val rows = supabase.from(table).update(JsonObject(body)) {
            select(Columns.raw(cols))
            filter {
                eq("user_id", userId)
                // If another writer has changed version since the caller read it, no row matches,
                // the list is empty and update returns null.
                eq("version", expectedVersion)
            }
        }.decodeList<RowDto>()
        return rows.firstOrNull()?.toRow()
    }

    override suspend fun delete() {
        supabase.from(table).delete {
            filter { eq("user_id", userId) }
        }
    }
}
