package com.norteren.doevstream.feature.iptv.sync

/** Linha de sync: o blob cifrado. */
data class SyncRow(
    val params: KdfParams,
    val salt: String,
    val keyCheck: String,
    val ciphertext: String,
    val version: Long,    // versão para concorrência otimista
)
