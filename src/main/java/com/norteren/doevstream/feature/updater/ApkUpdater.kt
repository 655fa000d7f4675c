/*
 * Downloads an app update into a cache folder, verifies it, and passes it to the platform
 * PackageInstaller. download streams the release URL into update-<versionCode>.apk while hashing
 * it, and keeps the file only when both the byte count and the SHA-256 hex match the release. Each
 * caught failure deletes the partial file and maps the cause to a DownloadResult. install copies
 * the file into a full-install session and commits it, and the outcome arrives as a broadcast to
 * InstallStatusReceiver. canInstall and permissionIntents cover the unknown-sources permission,
 * and cleanup empties the same folder.
 */
package com.norteren.doevstream.feature.updater

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.provider.Settings
import com.norteren.doevstream.core.network.SafeLog
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

private const val TAG = "AppUpdate"

/**
 * Downloads a release file into the cache, checks it against the manifest (size and sha-256),
 * and hands it to the system's PackageInstaller.
 */
class ApkUpdater(private val context: Context) {

    /**
     * The getter builds a new File on each use. download creates the folder with mkdirs, and
     * cleanup copes with it being absent because listFiles then returns null.
     */
    private val dir: File get() = File(context.cacheDir, "updates")

    /**
     * connectTimeout and readTimeout throw SocketTimeoutException, which is neither of the two
     * network cases caught below. A stalled connect or read therefore ends in the general
     * IOException branch as Interrupted.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /** Drops files of earlier downloads. */
    fun cleanup() {
        // File.delete removes files and empty folders only. A subfolder that still holds files
        // stays.
        dir.listFiles()?.forEach { it.delete() }
    }

    /**
     * Downloads [release], reporting (done, total) bytes to [onProgress]. The file is kept only
     * when its size and sha-256 match the manifest.
     */
    suspend fun download(release: AppRelease, onProgress: (Long, Long) -> Unit): DownloadResult =
        withContext(Dispatchers.IO) {
            dir.mkdirs()
            // The check uses the manifest's size, not Content-Length, against the free space of
            // the updates folder, and runs before any request is made.
            if (!hasRoomFor(release.sizeBytes, dir.usableSpace)) {
                return@withContext DownloadResult.NoSpace(release.sizeBytes)
            }
            // The name depends only on versionCode, so retrying the same release truncates and
            // rewrites the earlier file.
            val file = File(dir, "update-${release.versionCode}.apk")
            val digest = MessageDigest.getInstance("SHA-256")
            try {
                val request = Request.Builder().url(release.url).build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@withContext DownloadResult.Failed
                    val body = response.body
                    // contentLength is -1 when the server does not announce a length. In that
                    // case, and for 0, the progress total falls back to the manifest size.
                    val total = body.contentLength().takeIf { it > 0 } ?: release.sizeBytes
                    var done = 0L
                    body.byteStream().use { input ->
                        file.outputStream().use { out ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                // Cancellation is checked once per chunk of up to 64 KiB. A
                                // cancelled job throws here and leaves the loop.
                                ensureActive()
                                val read = input.read(buffer)
                                if (read < 0) break
                                out.write(buffer, 0, read)
                                digest.update(buffer, 0, read)
                                done += read
                                // More bytes than announced: stop, the file cannot match.
                                if (done > release.sizeBytes) break
                                // The callback runs on the IO dispatcher, not the main thread. It
                                // is skipped for the chunk that pushes done past the manifest
                                // size.
                                onProgress(done, total)
                            }
                        }
                    }
                    // Each byte becomes two lowercase hex digits, and negative bytes render as 80
                    // to ff, giving 64 characters. The comparison below is case-sensitive.
                    val sha = digest.digest().joinToString("") { "%02x".format(it) }
                    // A short stream (done below size), an overlong one stopped after exceeding
                    // size, and wrong content all end as BadFile with the file removed.
                    if (done != release.sizeBytes || sha != release.sha256) {
                        SafeLog.w(TAG, "download does not match the release ($done bytes)")
                        file.delete()
                        DownloadResult.BadFile
                    } else {
                        DownloadResult.Ok(file)
                    }
                }
            } catch (e: UnknownHostException) {
                file.delete()
                DownloadResult.NoNetwork
            } catch (e: ConnectException) {
                file.delete()
                DownloadResult.NoNetwork
            } catch (e: IOException) {
                file.delete()
                DownloadResult.Interrupted
            }
        }

    /** Whether this app may start package installs (the "unknown sources" permission). */
    fun canInstall(): Boolean = context.packageManager.canRequestPackageInstalls()

    /**
     * Writes [file] into a PackageInstaller session and commits it; the result arrives at
     * [InstallStatusReceiver]. False when the session could not be opened or written.
     */
    suspend fun install(file: File): Boolean = withContext(Dispatchers.IO) {
        val installer = context.packageManager.packageInstaller
        // -1 means no session exists yet, so the catch abandons a session only after createSession
        // has returned its id.
        var sessionId = -1
        try {
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            // The total size is declared up front so the installer can reserve space before the
            // bytes are written.
            params.setSize(file.length())
            sessionId = installer.createSession(params)
            installer.openSession(sessionId).use { session ->
                session.openWrite("base.apk", 0, file.length()).use { out ->
                    file.inputStream().use { it.copyTo(out) }
                    // fsync forces the written bytes to storage before the session is committed.
                    session.fsync(out)
                }
                // The session id as request code keeps a separate PendingIntent per session.
                // FLAG_MUTABLE lets the installer add its status extras to the broadcast.
                val status = PendingIntent.getBroadcast(
                    context,
                    sessionId,
                    Intent(context, InstallStatusReceiver::class.java).setPackage(context.packageName),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
                )
                session.commit(status.intentSender)
            }
            true
        } catch (e: Exception) {
            SafeLog.w(TAG, "installer session failed: ${e.javaClass.simpleName}")
            // A failing abandon is swallowed, so the caller still gets false.
            if (sessionId >= 0) runCatching { installer.abandonSession(sessionId) }
            false
        }
    }

    /** Screens where the install permission can be granted, most specific first. */
    fun permissionIntents(): List<Intent> = listOf(
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}")),
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES),
        Intent(Settings.ACTION_SECURITY_SETTINGS),
    ).map { it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
}
