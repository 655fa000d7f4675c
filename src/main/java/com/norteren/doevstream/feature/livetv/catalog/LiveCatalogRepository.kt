package com.norteren.doevstream.feature.livetv.catalog

import android.content.Context
import android.content.SharedPreferences
import com.norteren.doevstream.core.network.SafeLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * Live TV channel catalog. It is read from the bundled asset copy, which works
 * offline. A newer remote copy that passes validation replaces it. The remote
 * copy is fetched in the background at most every 12h. Any failure is ignored
 * and the bundled copy keeps serving.
 */
class LiveCatalogRepository(private val context: Context) {

    @Volatile private var cached: LiveCatalog? = null
    private val mutex = Mutex()
    /**
     * SupervisorJob keeps one failed refresh from cancelling later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile private var refreshing = false

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("live_catalog", Context.MODE_PRIVATE)
    }
    // Baixa o remoto escolhido para o cache local (maybeRefresh) e releitura
    // na próxima inicialização (loadSaved).
    private val remoteFile: File by lazy { File(context.filesDir, "live/channels_remote.json") }

    suspend fun catalog(): LiveCatalog {
        cached?.let { current ->
            maybeRefresh(current)
            return current
        }

        return mutex.withLock {
            // Rechecked under the lock so concurrent first callers load from disk only once.
            cached ?: withContext(Dispatchers.IO) {
                choose(loadBundled(), loadSaved())
            }.also { cached = it }
        }.also {
            maybeRefresh(it)
        }
    }

    // Timeboxed fetch capped at MAX_BYTES; null on a non-200 response or an oversized body.
    private fun fetch(url: String): String? {
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = 5000; c.readTimeout = 8000; c.instanceFollowRedirects = true
        c.setRequestProperty("Accept", "application/json")
        try {
            if (c.responseCode != 200) return null
            // This is -1 when the length is unknown, which passes here and leaves the cap to the
            // read loop.
            if (c.contentLengthLong > MAX_BYTES) return null
            val bytes = c.inputStream.use { input ->
                val buffer = ByteArrayOutputStream()
                val temp = ByteArray(16 * 1024)
                while (true) {
                    val read = input.read(temp)
                    if (read < 0) break
                    buffer.write(temp, 0, read)
                    // Returns from fetch itself, since use is inline; the stream is closed and
                    // finally still disconnects.
                    if (buffer.size() > MAX_BYTES) return null
                }
                buffer.toByteArray()
            }
            return String(bytes, Charsets.UTF_8)
        } finally { c.disconnect() }
    }

    private fun loadBundled(): LiveCatalog = runCatching {
        context.assets.open(BUNDLED_ASSET).bufferedReader().use { parse(it.readText()) }
    }.onFailure { err ->
        SafeLog.w("LiveCatalog", "bundled catalog unreadable: ${err.message}")
    }.getOrElse { LiveCatalog() }

    private fun loadSaved(): LiveCatalog? = if (!remoteFile.exists()) null
        else runCatching { parse(remoteFile.readText()) }.getOrNull()

    private fun maybeRefresh(current: LiveCatalog) {
        val now = System.currentTimeMillis()
        if (refreshing) return
        // A missing key reads as 0, so the first call on a fresh install always attempts a
        // refresh.
        val last = prefs.getLong("last_try", 0)
        // At most one attempt every 12h. The app works from the bundled copy in
        // the meantime.
        if (now - last < REFRESH_MS) return
        refreshing = true
        // The time is stored before the fetch, so a failed or rejected attempt also waits the full
        // 12h before the next try.
        prefs.edit().putLong("last_try", now).apply()
        scope.launch {
            try {
                val text = fetch(remoteUrl(now)) ?: return@launch
                val remote = runCatching { parse(text) }.getOrNull()
                if (remote == null || !isValid(remote)) {
                    SafeLog.w("LiveCatalog", "remote catalog ignored (invalid)"); return@launch
                }
                // Recomputes "newest wins" at save time and revalidates, so an
                // older remote body cannot replace the current catalog.
                if (choose(current, remote) !== remote) return@launch
                remoteFile.parentFile?.mkdirs()
                // The body goes to a temp file first and is then renamed, so loadSaved never reads
                // a half-written channels_remote.json.
                val tmp = File(remoteFile.parentFile, "channels_remote.tmp")
                tmp.writeText(text)
                // Some file systems refuse to rename onto an existing file, so the old copy is
                // deleted and the rename retried.
                if (!tmp.renameTo(remoteFile)) { remoteFile.delete(); tmp.renameTo(remoteFile) }
                // Swap the in-memory copy so the new catalog applies from the
                // next call to catalog().
                cached = remote
                SafeLog.i("LiveCatalog", "remote catalog saved (updated ${remote.updated}), used from the next page open")
            } catch (err: Exception) {
                SafeLog.w("LiveCatalog", "remote catalog not loaded: ${err.javaClass.simpleName}")
            } finally {
                refreshing = false
            }
        }
    }

    companion object {
        const val REMOTE_CATALOG_ENABLED = true
        const val REMOTE_CATALOG_URL = "https://downloads.example/live/channels.json"
        const val BUNDLED_ASSET = "live/channels.json"
        /**
         * 12 × 3,600,000 = 43,200,000 ms.
         */
        const val REFRESH_MS = 12L * 60 * 60 * 1000
        /**
         * 524,288 bytes.
         */
        const val MAX_BYTES = 512 * 1024
        /**
         * Unknown keys are ignored, so added fields in the remote file do not fail parsing.
         */
        val json = Json { ignoreUnknownKeys = true; isLenient = true }
        private val YT = Regex("UC[A-Za-z0-9_-]{22}")
        private val DAY = Regex("\\d{4}-\\d{2}-\\d{2}")

        // A remote catalog is used only if it validates and is at least as new
        // as the bundled one.
        fun choose(bundled: LiveCatalog, remote: LiveCatalog?): LiveCatalog =
            if (remote != null && isValid(remote) && remote.updated >= bundled.updated) remote else bundled

        // Strict on shape and caps: an empty or malformed remote file must never
        // shrink what is playable.
        fun isValid(c: LiveCatalog): Boolean {
            // DAY enforces zero-padded yyyy-MM-dd, which makes the plain string comparison in
            // choose match date order.
            if (c.schema != 1 || !DAY.matches(c.updated)) return false
            val groups = c.free.groups
            if (groups.isEmpty() || groups.any { it.id.isBlank() }) return false
            val channels = groups.flatMap { it.channels }
            // Inclusive, so 10 and 300 channels both pass.
            if (channels.size !in 10..300) return false
            if (channels.any { it.id.isBlank() || it.name.isBlank() || !YT.matches(it.youtube) }) return false
            // Each YouTube channel id may appear only once across all groups.
            if (channels.map { it.youtube }.toSet().size != channels.size) return false
            // every app needs an id, a name and at least one package
            if (c.apps.isEmpty() || c.apps.any {
                it.id.isBlank() || it.name.isBlank() || (it.phonePackage == null && it.tvPackage == null)
            }) return false
            return true
        }

        fun parse(text: String): LiveCatalog = json.decodeFromString(LiveCatalog.serializer(), text)
        fun parseAffiliates(text: String): AffiliateCatalog =
            json.decodeFromString(AffiliateCatalog.serializer(), text)
        /**
         * Formatted in UTC with a fixed locale, so the query changes once per UTC day on every
         * device.
         */
        fun remoteUrl(nowMs: Long): String {
            val day = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).apply {
                timeZone = java.util.TimeZone.getTimeZone("UTC")
            }.format(java.util.Date(nowMs))
            return "$REMOTE_CATALOG_URL?d=$day"
        }

    }
}
