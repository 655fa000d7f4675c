package com.norteren.doevstream.core.supabase

import android.os.SystemClock
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Coalesces concurrent loads of the same key and caches a non-null value for
 * [ttlMs].
 *
 * Thread-safe; state lives per instance. A null result or a failure is never
 * cached: waiting callers get [fallback] and the entry is dropped. [now] is the
 * clock the TTL is measured against.
 */
class ShortLivedReads<T>(
    private val ttlMs: Long,
    private val now: () -> Long = { SystemClock.elapsedRealtime() },
) {
    class Entry<T>(
        val at: Long,
        val value: CompletableDeferred<T?>,
    )

    private val mutex = Mutex()
    private val entries = HashMap<String, Entry<T>>()

    /** Returns the cached value for [key], or runs [load] once and shares it. */
    suspend fun get(key: String, fallback: T, load: suspend () -> T?): T {
        // Exactly one caller per key owns the deferred and runs [load], whether
        // the cache entry is absent or expired: a miss or an expiry replaces the
        // entry and takes ownership; concurrent callers within the TTL await the
        // same deferred.
        val (entry, owned) = mutex.withLock {
            val current = entries[key]
            // An entry is fresh while its age is below ttlMs: with ttlMs 5000 and at 1000, a call
            // at 6000 reloads.
            if (current != null && now() - current.at < ttlMs) {
                current to false
            } else {
                val fresh = Entry<T>(now(), CompletableDeferred())
                entries[key] = fresh
                fresh to true
            }
        }
        if (owned) {
            val loaded = try {
                load()
            } catch (t: Throwable) {
                // Complete before rethrowing so callers awaiting this deferred get fallback
                // instead of suspending forever.
                entry.value.complete(null)
                mutex.withLock { if (entries[key]?.value === entry.value) entries.remove(key) }
                throw t
            }
            if (loaded == null) {
                mutex.withLock {
                    // Only remove our own entry; an invalidate followed by a new load may already
                    // have replaced it.
                    if (entries[key]?.value === entry.value) entries.remove(key)
                }
            }
            // Completed after the removal, so a null reaches only callers already waiting, as
            // fallback.
            entry.value.complete(loaded)
        }
        return entry.value.await() ?: fallback
    }

    suspend fun invalidate(key: String) {
        mutex.withLock { entries.remove(key) }
    }

    suspend fun clear() {
        mutex.withLock { entries.clear() }
    }
}
