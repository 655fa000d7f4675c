/*
 * Combines two sync documents. Playlists merge by id, higher updatedAt winning, and old tombstones
 * are pruned; private marks merge per key through mergeMarks, dropping keys left empty.
 */
package com.norteren.doevstream.feature.iptv.sync

import com.norteren.doevstream.feature.livetv.marks.ChannelMark
import com.norteren.doevstream.feature.livetv.marks.PrivateMarks

/** Merge sem - operadores da união da lista por id, do maior `updatedAt` vence; remoções são tombstones presos ao id. */
object SyncMerge {

    /** Por quanto tempo uma remoção fica como tombstone; depois é podada. */
    const val TOMBSTONE_TTL_MS: Long = 180L * 24 * 60 * 60 * 1000
    /**
     * b is read first; a later entry replaces only if strictly newer or a same-time deletion, so
     * on a full tie b's entry stays.
     */
    fun merge(a: SyncDoc, b: SyncDoc, now: Long = System.currentTimeMillis()): SyncDoc {
        val playlists = LinkedHashMap<String, SyncedPlaylist>()
        for (p in b.playlists + a.playlists) {
            val cur = playlists[p.id]
            playlists[p.id] = if (cur == null || p.updatedAt > cur.updatedAt ||
                (p.updatedAt == cur.updatedAt && p.deleted && !cur.deleted)
            ) p else cur
        }
        // TTL is 15,552,000,000 ms; a playlist deleted 181 days ago is pruned, live ones never.
        val mergedPlaylists = playlists.values
            .filterNot { it.deleted && now - it.updatedAt > TOMBSTONE_TTL_MS }
            .sortedBy { it.id }

        val marks = (a.marks.keys + b.marks.keys).associateWith { uid ->
            mergeMarks(a.marks[uid], b.marks[uid], now)
        }.filterValues { it.favorites.isNotEmpty() || it.removed.isNotEmpty() || it.recents.isNotEmpty() }

        // In Map plus, a's extra entries override b's on shared keys.
        return SyncDoc(playlists = mergedPlaylists, marks = marks, extra = b.extra + a.extra)
    }

    /**
     * Per key, newest favorite and newest removal win; a favorite must be strictly newer, so both
     * at 100 drops the favorite and keeps the tombstone.
     */
    fun mergeMarks(a: PrivateMarks?, b: PrivateMarks?, now: Long): PrivateMarks {
        val favs = HashMap<String, ChannelMark>()
        val removed = HashMap<String, Long>()
        for (side in listOfNotNull(a, b)) {
            for (f in side.favorites) if ((favs[f.key]?.at ?: Long.MIN_VALUE) < f.at) favs[f.key] = f
            for ((k, at) in side.removed) if ((removed[k] ?: Long.MIN_VALUE) < at) removed[k] = at
        }
        val favList = favs.values
            .filter { (removed[it.key] ?: Long.MIN_VALUE) < it.at }
            .sortedWith(compareBy<ChannelMark>({ it.at }, { it.key }))
        // tombstones: poda os antigos e os cuja remoção perde pro favorito
        val liveRemoved = removed
            .filter { (k, at) -> (favs[k]?.at ?: Long.MIN_VALUE) <= at && now - at <= TOMBSTONE_TTL_MS }
            .toSortedMap()
        // Newest first, ties by key; distinctBy keeps each key's newest entry, then caps at 20.
        val recentList = ((b?.recents.orEmpty() + a?.recents.orEmpty())
            .sortedWith(compareByDescending<ChannelMark> { it.at }.thenBy { it.key })
            .distinctBy { it.key })
            .take(20)
        return PrivateMarks(favList, liveRemoved, recentList)
    }
}
