package com.norteren.doevstream.feature.iptv.sync

/** Armazenamento da linha de sync. `update` recebe a versão esperada. */
interface SyncStore {
    suspend fun get(): SyncRow?
    suspend fun insert(params: KdfParams, salt: String, keyCheck: String, ciphertext: String): SyncRow?
    /**
     * expectedVersion is the version the caller last read. salt, keyCheck and params are optional.
     */
    suspend fun update(
        expectedVersion: Long,
        ciphertext: String,
        salt: String? = null,
        keyCheck: String? = null,
        params: KdfParams? = null,
    ): SyncRow?
    suspend fun delete()
}
