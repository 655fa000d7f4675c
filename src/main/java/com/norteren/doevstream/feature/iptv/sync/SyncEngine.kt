package com.norteren.doevstream.feature.iptv.sync

import java.util.Base64
import kotlinx.serialization.json.JsonElement

/**
 * Optimistic-version CAS loop over [SyncStore] + [SyncCrypto] + [SyncMerge].
 *
 * Assertions:
 *  - a conflict re-reads/re-decrypts/re-merges instead of overwriting the newer row;
 *  - N consecutive conflicts throw [SyncConflictException] — it NEVER silently overwrites;
 *  - a read whose key does not match the stored key check (bad master password) throws
 *    [WrongKeyException] — never a blind overwrite with the wrong key;
 *  - no synced copy (read → null) is an error here; first sync goes through [create].
 */
class SyncEngine(
    private val store: SyncStore,
    private val userId: String,
    private val sectionMerge: (
        remote: Map<String, JsonElement?>,
        local: Map<String, JsonElement?>,
        now: Long,
    ) -> Map<String, JsonElement?> = { _, _, _ -> emptyMap() },
) {
    /** Typed subdocs via [SyncMerge], opaque extra sections via [sectionMerge]; a null section is removed. */
    private fun mergeAll(remote: SyncDoc, local: SyncDoc): SyncDoc {
        val now = System.currentTimeMillis()
        val typed = SyncMerge.merge(remote, local, now)
        val sections = sectionMerge(remote.extra, local.extra, now)
        if (sections.isEmpty()) return typed
        val merged = typed.extra.toMutableMap()
        for ((k, v) in sections) {
            if (v == null) merged.remove(k) else merged[k] = v
        }
        return typed.copy(extra = merged)
    }

    /**
     * One optimistic attempt at a time, up to [maxTries] re-reads. Returns the merged
     * [SyncDoc] with the stored version on success; fails when there is no synced copy,
     * throws on a wrong key, [SyncConflictException] when every attempt raced.
     */
    suspend fun sync(key: ByteArray, local: SyncDoc, maxTries: Int = 5): Pair<SyncDoc, Long> {
        // A maxTries of zero or less never reads the row and throws SyncConflictException
        // immediately.
        repeat(maxTries) {
            val row = store.get() ?: error("no synced copy")
            // The key is checked before decrypting, so a wrong master password fails here as
            // WrongKeyException and nothing is written.
            if (!SyncCrypto.checkKey(key, userId, row.keyCheck)) throw WrongKeyException()
            val remote = SyncCrypto.decrypt(key, userId, row.version, row.ciphertext)
            val merged = mergeAll(remote, local)
            // Local adds nothing when merging it gives the same result as merging an empty doc;
            // skipping the write keeps the version from being bumped.
            if (merged == mergeAll(remote, SyncDoc())) {
                // nothing new: leave the row untouched
                return merged to row.version
            }
            // The ciphertext is bound to the version it will be stored under, matching how decrypt
            // is called with row.version.
            val ct = SyncCrypto.encrypt(key, userId, row.version + 1, merged)
            // The update applies only while the row is still at row.version; null means another
            // writer got there first.
            val ok = store.update(row.version, ct)
            if (ok != null) return merged to ok.version
            // lost the race: retry from a fresh read
        }
        throw SyncConflictException()
    }

    /** First-sync create with the client's real salt + KDF params. */
    suspend fun create(
        key: ByteArray,
        salt: ByteArray,
        params: KdfParams,
        local: SyncDoc,
    ): Boolean {
        // The first row starts at version 1; a null insert result is reported as false.
        val ct = SyncCrypto.encrypt(key, userId, 1, local)
        return store.insert(params, Base64.getEncoder().encodeToString(salt), SyncCrypto.keyCheck(key, userId), ct) != null
    }

    /**
     * Change-master-password re-key: read under the old key, re-encrypt the stored doc under
     * the new key with the new salt/key_check at version+1 through the same CAS loop;
     * wrong old key aborts with [WrongKeyException] before anything is written.
     */
    suspend fun rekey(
        oldKey: ByteArray,
        newKey: ByteArray,
        newSalt: ByteArray,
        params: KdfParams,
        maxTries: Int = 5,
    ): Long {
        repeat(maxTries) {
            val row = store.get() ?: error("no synced copy")
            if (!SyncCrypto.checkKey(oldKey, userId, row.keyCheck)) throw WrongKeyException()
            val doc = SyncCrypto.decrypt(oldKey, userId, row.version, row.ciphertext)
            // The stored doc is carried over as is, with no local merge.
            val ct = SyncCrypto.encrypt(newKey, userId, row.version + 1, doc)
            // Salt, key check and KDF params change in the same conditional write as the
            // ciphertext, so they never fall out of step.
            val ok = store.update(row.version, ct, Base64.getEncoder().encodeToString(newSalt), SyncCrypto.keyCheck(newKey, userId), params)
            if (ok != null) return ok.version
        }
        throw SyncConflictException()
    }
}
