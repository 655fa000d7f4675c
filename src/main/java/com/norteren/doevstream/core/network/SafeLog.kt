package com.norteren.doevstream.core.network

import android.util.Log
import java.security.MessageDigest
import java.util.Locale

/**
 * Thin wrapper around [android.util.Log] that redacts URLs, email
 * addresses and UUIDs before they reach Logcat, replacing them with
 * short hashes so repeated values still correlate.
 */
object SafeLog {

    // URL: a scheme, `://`, then everything up to whitespace, a quote,
    // a bracket or a few other delimiters.
    private val URL = Regex("""\b[a-zA-Z][a-zA-Z0-9+.\-]{1,15}://[^\s'"<>()\[\]{}|\\^`]+""")

    // Email addresses: local-part + @ + dotted domain with a 2+ char TLD.
    private val EMAIL = Regex("""[A-Za-z0-9._%+\-]+@[A-Za-z0-9.\-]+\.[A-Za-z]{2,}""")

    // UUIDs in 8-4-4-4-12 hyphenated form, case-insensitive, not part of
    // a longer hex sequence.
    private val UUID = Regex(
        """(?<![0-9a-fA-F])[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}(?![0-9a-fA-F])""",
    )

    // First 4 bytes of the SHA-256 digest as 8 hex chars.
    private fun hash8(s: String): String {
        // A new digest is created per call because MessageDigest instances are not thread-safe and
        // logging may run on any thread.
        val d = MessageDigest.getInstance("SHA-256").digest(s.toByteArray(Charsets.UTF_8))
        // Formatting a Byte with %02x treats it as unsigned, so each byte gives exactly two hex
        // chars.
        return d.take(4).joinToString("") { "%02x".format(it) }
    }

    private fun redactOne(url: String): String {
        // Keep only scheme and authority; path, query and fragment are
        // replaced by a hash of the whole URL.
        val sep = url.indexOf("://")
        val scheme = url.substring(0, sep)
        val rest = url.substring(sep + 3)
        val pathStart = rest.indexOfFirst { it == '/' || it == '?' || it == '#' }
        if (pathStart < 0) return url // bare host (e.g. "https://host") — already minimal
        if (rest.substring(pathStart) == "/") return url // root path — already minimal
        val authority = rest.substring(0, pathStart)
        return "$scheme://$authority/…#${hash8(url)}"
    }

    /**
     * Combined redaction pass used by every SafeLog overload: emails
     * first, then URLs, then bare UUIDs.
     */
    fun redact(text: String?): String {
        // Null becomes an empty string; empty input is returned unchanged.
        if (text == null || text.isEmpty()) return text ?: ""
        var result: String = text
        // Each contains() check skips a regex pass when its required character is absent.
        if (result.contains('@')) {
            // Emails go first, so an address inside a URL that redactOne keeps whole (bare host or
            // root path) is still hashed.
            result = EMAIL.replace(result) {
                // Lowercased so case variants of one address share a hash.
                val email = it.value.lowercase(Locale.ROOT)
                "email#${hash8(email)}"
            }
        }
        if (result.contains("://")) {
            result = URL.replace(result) { redactOne(it.value) }
        }
        // UUIDs in a URL path were already folded into the URL hash.
        if (result.contains('-')) {
            result = UUID.replace(result) {
                "uuid#${hash8(it.value.lowercase(Locale.ROOT))}"
            }
        }
        return result
    }

    /**
     * Redacted [msg], followed by the redacted stack trace of [tr] when
     * one is given.
     */
    private fun withThrowable(msg: String?, tr: Throwable?): String {
        if (tr == null) return redact(msg)
        // The stack trace is redacted too, since exception messages can carry URLs, emails or
        // UUIDs.
        return redact(msg) + "\n" + redact(Log.getStackTraceString(tr))
    }

    // Thin delegation with the `android.util.Log` call shape; every
    // string flows through the redaction seam.
    fun v(tag: String?, msg: String): Int = Log.v(tag, redact(msg))
    fun d(tag: String?, msg: String): Int = Log.d(tag, redact(msg))
    fun i(tag: String?, msg: String): Int = Log.i(tag, redact(msg))
    fun w(tag: String?, msg: String): Int = Log.w(tag, redact(msg))
    fun e(tag: String?, msg: String): Int = Log.e(tag, redact(msg))

    fun v(tag: String?, msg: String?, tr: Throwable?): Int = Log.v(tag, withThrowable(msg, tr))
    fun d(tag: String?, msg: String?, tr: Throwable?): Int = Log.d(tag, withThrowable(msg, tr))
    fun i(tag: String?, msg: String?, tr: Throwable?): Int = Log.i(tag, withThrowable(msg, tr))
    fun w(tag: String?, msg: String?, tr: Throwable?): Int = Log.w(tag, withThrowable(msg, tr))
    fun e(tag: String?, msg: String?, tr: Throwable?): Int = Log.e(tag, withThrowable(msg, tr))

    // Single-arg Throwable overload: logs only the redacted stack trace.
    fun w(tag: String?, tr: Throwable?): Int = Log.w(tag, withThrowable(null, tr))
}
