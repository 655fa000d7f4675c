package com.norteren.doevstream.feature.updater

import com.norteren.doevstream.core.network.SafeLog
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/** Where every platform's `latest.json` lives. */
const val LATEST_JSON_URL = "https://downloads.app.example/latest.json"

private const val TAG = "AppUpdate"

/** Fetches a small text document and decodes it loosely. Null on any failure. */
fun fetchText(client: OkHttpClient, url: String, maxBytes: Long = 256 * 1024L): String? = runCatching {
    // no-cache makes caches revalidate, so a newly published release is seen at once.
    val request = Request.Builder().url(url).header("Cache-Control", "no-cache").build()
    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) return@runCatching null
        val body = response.body
        // contentLength is -1 when unknown, so this rejects only declared oversize bodies; the
        // read below catches the rest.
        if (body.contentLength() > maxBytes) return@runCatching null
        // Reading one byte past the limit detects an oversize body: 256 KiB + 1 bytes read means
        // too large.
        val text = body.byteStream().readNBytesCompat(maxBytes + 1)
        if (text.size > maxBytes) null else String(text, Charsets.UTF_8)
    }
}.onFailure { SafeLog.w(TAG, "latest.json not available: ${it.javaClass.simpleName}") }.getOrNull()

/** The client used for `latest.json`: short timeouts. */
fun manifestClient(): OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(5, TimeUnit.SECONDS)
    .readTimeout(8, TimeUnit.SECONDS)
    .callTimeout(12, TimeUnit.SECONDS)
    .build()

/** Streams [input] through sha-256 and returns the lowercase hex digest. */
fun sha256Hex(input: InputStream): String {
    val digest = MessageDigest.getInstance("SHA-256")
    val buffer = ByteArray(64 * 1024)
    while (true) {
        val read = input.read(buffer)
        if (read < 0) break
        digest.update(buffer, 0, read)
    }
    // Two lowercase hex digits per byte give 64 characters, the same form the manifest's sha256 is
    // checked against.
    return digest.digest().joinToString("") { "%02x".format(it) }
}

/** Reads up to [limit] bytes. Never over-allocates on a hostile stream. */
private fun InputStream.readNBytesCompat(limit: Long): ByteArray {
    val out = ByteArrayOutputStream()
    val buffer = ByteArray(8 * 1024)
    var remaining = limit
    while (remaining > 0) {
        val read = read(buffer, 0, remaining.coerceAtMost(buffer.size.toLong()).toInt())
        if (read < 0) break
        out.write(buffer, 0, read)
        remaining -= read
    }
    return out.toByteArray()
}

/** True when the installed certificates are known and equal the downloaded ones. */
fun certsMatch(installed: Set<String>, downloaded: Set<String>): Boolean =
    installed.isNotEmpty() && installed == downloaded

fun hasRoomFor(sizeBytes: Long, freeBytes: Long): Boolean {
    // A 1/10 margin with a 20 MiB floor.
    val margin = maxOf(sizeBytes / 10, 20L * 1024 * 1024)
    return freeBytes >= sizeBytes + margin
}
