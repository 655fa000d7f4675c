package com.norteren.doevstream.feature.iptv.data

import android.content.Context
import android.util.Xml
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.room.withTransaction
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.feature.iptv.R
import com.norteren.doevstream.feature.iptv.parse.AdultFilter
import com.norteren.doevstream.feature.iptv.parse.CountryDetector
import com.norteren.doevstream.feature.iptv.parse.IptvKeys
import com.norteren.doevstream.feature.iptv.parse.M3uParser
import com.norteren.doevstream.feature.iptv.parse.XmltvParser
import com.norteren.doevstream.feature.iptv.sync.SyncLedger
import com.norteren.doevstream.feature.iptv.work.IptvRefreshRules
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The IPTV store: saved playlists (records in [db], credentials in [vault]), their channels and
 * guide. A refresh imports a playlist into a new generation and switches the record to it only
 * when the import is complete, so readers always see one whole generation.
 *
 * Writes that touch a playlist's rows run under [mutex]; local changes are stamped in [ledger]
 * for vault sync, changes applied from sync are not.
 */
class IptvRepository(
    private val context: Context,
    internal val db: IptvDatabase,
    internal val vault: IptvVault,
    internal val ledger: SyncLedger,
) {
    val dao: IptvDao = db.dao()

    internal val mutex = Mutex()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    private val _busy = MutableStateFlow<Set<String>>(emptySet())

    /** Ids of the playlists being imported right now. */
    val busy: StateFlow<Set<String>> = _busy.asStateFlow()

    /** Set while an IPTV channel plays; background refreshes wait for it to clear. */
    val playing = AtomicBoolean(false)

    val playlists: Flow<List<PlaylistEntity>> = dao.playlists()

    /** Whether any playlist serves channels; follows the database once first read. */
    val hasChannels: State<Boolean> by lazy {
        val state = mutableStateOf(false)
        scope.launch { dao.channelCount().collect { state.value = it > 0 } }
        state
    }

    fun countries(adult: Boolean): Flow<List<CountryCount>> = dao.countries(adult)

    fun groups(country: String, adult: Boolean): Flow<List<GroupCount>> = dao.groups(country, adult)

    /** Channels of one group; with no group chosen yet the list is empty. */
    fun channels(country: String, group: String?, adult: Boolean): Flow<List<ChannelRow>> =
        if (group == null) flowOf(emptyList()) else dao.channels(country, group, adult)

    /**
     * Programmes for many channels at once, keyed by the CHANNEL's key (not its tvg
     * id): two channels may share an id, each with its own guide list, so they must
     * not overwrite each other.
     *
     * Queries are scoped per playlist, since an id can repeat across playlists, and
     * the ids are sent in chunks of 400.
     */
    suspend fun programmes(
        channels: List<ChannelRow>,
        fromMs: Long,
        toMs: Long,
    ): HashMap<String, List<ProgrammeEntity>> {
        val result = HashMap<String, List<ProgrammeEntity>>()
        // Channels without an epgRef never get an entry.
        val withId = channels.filter { it.epgRef != null }
        for ((playlistId, group) in withId.groupBy { it.playlistId }) {
            val byRef = group.groupBy { it.epgRef!! }
            for (chunk in byRef.keys.chunked(400)) {
                val byId = dao.programmes(playlistId, chunk, fromMs, toMs)
                    .groupBy { it.channelRef }
                for ((ref, rows) in byId) {
                    // One ref may feed several channels, and each gets the same list. A ref with
                    // no programmes leaves its channels absent rather than empty.
                    byRef[ref]?.forEach { result[it.key] = rows }
                }
            }
        }
        return result
    }

    /**
     * Playable links for a channel and the User-Agent its playlist asks for. An Xtream channel
     * also offers its other container (`.ts` ↔ `.m3u8`) as a fallback.
     */
    suspend fun streamUrls(key: String): Pair<List<String>, String?> {
        val channel = dao.channel(key) ?: return emptyList<String>() to null
        val secret = vault.secret(channel.playlistId)
        val urls = if (secret?.kind == "xtream") {
            listOfNotNull(channel.stream, otherContainer(channel.stream))
        } else {
            listOf(channel.stream)
        }
        return urls.distinct() to secret?.userAgent
    }

    fun secretOf(id: String): PlaylistSecret? = vault.secret(id)

    /** Every saved playlist with its credentials (null when the vault lost them). */
    suspend fun playlistDetails(): List<Pair<PlaylistEntity, PlaylistSecret?>> =
        dao.playlistsNow().map { it to vault.secret(it.id) }

    fun defaultName(type: String): String = context.getString(
        if (type == "xtream") R.string.iptv_type_xtream else R.string.iptv_type_m3u,
    )

    suspend fun add(input: PlaylistInput, syncing: Boolean = false): Pair<String, RefreshResult?> {
        // The id comes from the trimmed URL, or the lowercased host plus trimmed username, so
        // re-adding the same source reuses one id; the password is not part of it.
        val (id, secret, type) = when (input) {
            is PlaylistInput.M3u -> Triple(
                IptvKeys.playlistHash(input.url.trim()),
                PlaylistSecret(
                    kind = "m3u",
                    m3uUrl = input.url.trim(),
                    epgUrl = input.epgUrl?.trim()?.ifEmpty { null },
                    userAgent = input.userAgent?.trim()?.ifEmpty { null },
                ),
                "m3u",
            )

            is PlaylistInput.Xtream -> {
                // An unparseable server returns an empty id with Failed("server") before anything
                // is stored.
                val creds = XtreamClient.normalise(input.server)
                    ?: return "" to RefreshResult.Failed("server")
                Triple(
                    IptvKeys.playlistHash("xtream:" + creds.host.lowercase() + "|" + input.username.trim()),
                    PlaylistSecret(
                        kind = "xtream",
                        server = creds.toString(),
                        username = input.username.trim(),
                        password = input.password,
                        epgUrl = input.epgUrl?.trim()?.ifEmpty { null },
                        userAgent = input.userAgent?.trim()?.ifEmpty { null },
                    ),
                    "xtream",
                )
            }
        }

        // Store the extra XMLTV URLs with the playlist, reusing whatever the
        // vault already holds when this call didn't pass any.
        val extras = IptvIntegrity.cleanEpgUrls(input.extraEpgUrls)
            .ifEmpty { vault.secret(id)?.extraEpgUrls.orEmpty() }
        vault.putSecret(id, secret.copy(extraEpgUrls = extras))

        // Tentative EPG availability before any data is fetched.
        val existing = dao.playlist(id)
        // An existing record keeps its other fields; a blank name falls back to the stored name,
        // then the default.
        val record = (existing ?: PlaylistEntity(id = id, name = "", kind = type, hasEpg = false))
            .copy(
                name = input.name.trim().ifEmpty { existing?.name ?: defaultName(type) },
                kind = type,
                hasEpg = secret.epgUrl != null || type == "xtream" || extras.isNotEmpty(),
            )
        dao.upsertPlaylist(record)
        // Not recorded when applying a synced change.
        if (!syncing) ledger.touch(id)
        // The refresh runs only after the secret and the record are both saved.
        return id to refresh(id, true)
    }

    suspend fun rename(id: String, name: String, syncing: Boolean = false) {
        val clean = name.trim().ifEmpty { return }
        mutex.withLock {
            val p = dao.playlist(id) ?: return
            dao.upsertPlaylist(p.copy(name = clean))
        }
        if (!syncing) ledger.touch(id)
    }

    suspend fun remove(id: String, syncing: Boolean = false) {
        if (!syncing) ledger.touch(id, true)
        // The secret is removed only after the transaction commits, under the same lock.
        mutex.withLock { db.withTransaction { deletePlaylistData(id) }; vault.removeSecret(id) }
    }

    /**
     * Drops everything a playlist produced — channels, programmes and EPG names —
     * and the record itself.
     */
    private suspend fun deletePlaylistData(id: String) {
        // Dependent rows go first and the playlist record last.
        dao.deleteChannels(id)
        dao.deleteProgrammes(id)
        dao.deleteEpgNames(id)
        dao.deletePlaylist(id)
    }

    /** Takes credentials that came through sync and re-imports the playlist with them. */
    suspend fun replaceSecretFromSync(id: String, secret: PlaylistSecret): RefreshResult {
        vault.putSecret(id, secret)
        return refresh(id, true)
    }

    fun extraEpgUrls(id: String): List<String> = vault.secret(id)?.extraEpgUrls.orEmpty()

    /** Saves the playlist's extra XMLTV guides and reloads its guide. */
    suspend fun setExtraEpgUrls(id: String, urls: List<String>): RefreshResult {
        val secret = vault.secret(id) ?: return RefreshResult.Failed("missing")
        vault.putSecret(id, secret.copy(extraEpgUrls = IptvIntegrity.cleanEpgUrls(urls)))
        ledger.touch(id)
        return refresh(id, true)
    }

    /**
     * Imports the playlist's channels and guide when [force] is set or its refresh is due
     * ([IptvRefreshRules]); otherwise reports what is stored.
     */
    suspend fun refresh(id: String, force: Boolean = false): RefreshResult = withContext(Dispatchers.IO) {
        val p = dao.playlist(id) ?: return@withContext RefreshResult.Failed("missing")
        val now = System.currentTimeMillis()
        if (!force && !IptvRefreshRules.isDue(p, now)) {
            return@withContext RefreshResult.Ok(p.channelCount, p.programmeCount, 0)
        }
        _busy.update { it + id }
        try {
            mutex.withLock { import(id, now) }
        } finally {
            _busy.update { it - id }
        }
    }

    private suspend fun import(id: String, now: Long): RefreshResult {
        // Read again under the lock: the playlist may have gone while this call waited.
        val p = dao.playlist(id) ?: return RefreshResult.Failed("missing")
        val secret = vault.secret(id) ?: return fail(p, "missing")
        val gen = IptvIntegrity.nextGen(p.gen, dao.maxChannelGen(id))
        val channels = try {
            importChannels(id, gen, secret)
        } catch (e: XtreamClient.AuthException) {
            return fail(p, "login")
        } catch (e: IOException) {
            SafeLog.w(TAG, "channels not loaded: ${e.javaClass.simpleName}")
            return fail(p, "network")
        } catch (e: IllegalArgumentException) {
            return fail(p, "server")
        } catch (e: IllegalStateException) {
            return fail(p, "server")
        }
        if (channels.count == 0) return fail(p, "empty")
        // The new generation goes live in one write; the old one is dropped after.
        val live = p.copy(
            gen = gen,
            channelCount = channels.count,
            refreshedAt = now,
            lastError = null,
            hasEpg = channels.guideUrls.isNotEmpty(),
        )
        dao.upsertPlaylist(live)
        dao.deleteOtherChannelGens(id, gen)
        dao.deleteDuplicateKeys()
        val guide = importGuide(live, channels.guideUrls, secret.userAgent, now)
        // Links the new channels to whichever guide is now stored, fresh or kept.
        dao.linkEpg(id)
        dao.pruneProgrammes(now - IptvFirstScreen.GUIDE_BEFORE_MS)
        val elapsed = System.currentTimeMillis() - now
        SafeLog.i(TAG, "playlist refreshed: ${channels.count} channels, $guide programmes in $elapsed ms")
        return RefreshResult.Ok(channels.count, guide ?: live.programmeCount, elapsed)
    }

    /** Records the failure on the playlist and drops whatever the failed import left behind. */
    private suspend fun fail(p: PlaylistEntity, reason: String): RefreshResult {
        dao.deleteOtherChannelGens(p.id, p.gen)
        dao.upsertPlaylist(p.copy(lastError = reason))
        return RefreshResult.Failed(reason)
    }

    private class Imported(val count: Int, val guideUrls: List<String>)

    /** Loads the channel list into generation [gen]; returns the count and the guide sources. */
    private fun importChannels(id: String, gen: Int, secret: PlaylistSecret): Imported {
        val seen = HashSet<String>()
        val batch = ArrayList<ChannelEntity>(BATCH)
        var position = 0
        fun add(
            name: String, logo: String?, country: String?, group: String?,
            tvgId: String?, tvgName: String?, stream: String,
        ) {
            batch += ChannelEntity(
                playlistId = id,
                gen = gen,
                key = importChannelsUniqueKey(id, seen, tvgId, name),
                name = name,
                logo = logo,
                country = CountryDetector.detect(country, group).orEmpty(),
                groupName = CountryDetector.cleanGroup(group),
                adult = AdultFilter.isAdult(group, name),
                tvgId = tvgId?.trim()?.ifEmpty { null },
                epgName = IptvKeys.epgName(tvgName ?: name),
                stream = stream,
                position = position++,
            )
            if (batch.size >= BATCH) { dao.insertChannelsNow(batch); batch.clear() }
        }
        val extras = IptvIntegrity.cleanEpgUrls(secret.extraEpgUrls)
        val guideUrls = if (secret.kind == "xtream") {
            val client = XtreamClient(
                http,
                secret.server ?: error("no server"),
                secret.username.orEmpty(),
                secret.password.orEmpty(),
                secret.userAgent,
            )
            val ext = client.login()
            val categories = client.categories()
            client.liveStreams { s ->
                val group = s.categoryId?.let { categories[it] }
                add(s.name, s.icon, null, group, s.epgChannelId, null, client.liveUrl("${s.streamId}.$ext"))
            }
            listOf(secret.epgUrl ?: client.xmltvUrl()) + extras
        } else {
            fetch(secret.m3uUrl ?: error("no url"), secret.userAgent) { input ->
                M3uParser.parse(BufferedReader(InputStreamReader(input, Charsets.UTF_8))) { e ->
                    add(e.name, e.logo, e.country, e.group, e.tvgId, e.tvgName, e.url)
                }
            }
            listOfNotNull(secret.epgUrl) + extras
        }
        if (batch.isNotEmpty()) dao.insertChannelsNow(batch)
        return Imported(position, guideUrls)
    }

    private fun importChannelsUniqueKey(id: String, seen: HashSet<String>, slug: String?, title: String): String {
        val base = IptvKeys.channelKey(id, slug, title)
        var key = base
        var n = 1
        // Collisions get numbered suffixes, base, base+1, base+2; seen is mutated.
        while (!seen.add(key)) key = "$base+${n++}"
        return key
    }

    /**
     * Loads the XMLTV guides into a new programme generation. The first URL is the playlist's
     * own guide, whose channel ids are used as they are (lowercased); the others are extra
     * guides, whose ids are kept apart per source. Returns the programme count, or null when
     * no guide could be read (the stored one is kept).
     */
    private suspend fun importGuide(p: PlaylistEntity, urls: List<String>, userAgent: String?, now: Long): Int? {
        if (urls.isEmpty()) return null
        val epgGen = IptvIntegrity.nextGen(p.epgGen, dao.maxProgrammeGen(p.id))
        val from = now - IptvFirstScreen.GUIDE_BEFORE_MS
        val to = now + GUIDE_KEEP_MS
        // Name → channel ref; the first source to name a channel wins.
        val names = LinkedHashMap<String, String>()
        var kept = 0
        var read = 0
        urls.forEachIndexed { index, url ->
            fun ref(channelId: String) =
                if (index == 0) channelId.lowercase() else IptvIntegrity.extraRef(index - 1, channelId)
            val batch = ArrayList<ProgrammeEntity>(BATCH)
            try {
                fetch(url, userAgent) { input ->
                    val parser = Xml.newPullParser()
                    parser.setInput(input, null)
                    kept += XmltvParser.parse(
                        parser, from, to,
                        { channelId, displayNames ->
                            val r = ref(channelId)
                            names.putIfAbsent(IptvIntegrity.idName(channelId), r)
                            for (n in displayNames) {
                                IptvKeys.epgName(n).takeIf { it.isNotEmpty() }?.let { names.putIfAbsent(it, r) }
                            }
                        },
                        { pr ->
                            batch += ProgrammeEntity(
                                playlistId = p.id,
                                gen = epgGen,
                                channelRef = ref(pr.channel),
                                startMs = pr.startMs,
                                stopMs = pr.stopMs,
                                title = pr.title,
                                subTitle = pr.subTitle,
                                description = pr.description,
                                episode = pr.episode,
                                rating = pr.rating,
                                icon = pr.icon,
                            )
                            if (batch.size >= BATCH) { dao.insertProgrammesNow(batch); batch.clear() }
                        },
                    )
                }
                if (batch.isNotEmpty()) dao.insertProgrammesNow(batch)
                read++
            } catch (e: Exception) {
                SafeLog.w(TAG, "guide ${index + 1} not loaded: ${e.javaClass.simpleName}")
            }
        }
        if (read == 0) {
            // Nothing readable: drop the partial generation and keep the stored guide.
            dao.deleteOtherProgrammeGens(p.id, p.epgGen)
            dao.upsertPlaylist(p.copy(lastError = "epg"))
            return null
        }
        dao.deleteEpgNames(p.id)
        dao.insertEpgNamesNow(names.map { (name, ref) -> EpgNameEntity(p.id, name, ref) })
        dao.upsertPlaylist(
            p.copy(epgGen = epgGen, programmeCount = kept, epgRefreshedAt = now, hasEpg = true),
        )
        dao.deleteOtherProgrammeGens(p.id, epgGen)
        return kept
    }

    /** Downloads [url] and hands its body, unpacked when gzip, to [read]. */
    private fun <T> fetch(url: String, userAgent: String?, read: (InputStream) -> T): T {
        val request = Request.Builder().url(url)
        userAgent?.let { request.header("User-Agent", it) }
        http.newCall(request.build()).execute().use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            val body = BufferedInputStream(r.body.byteStream())
            body.mark(2)
            val gzip = body.read() == 0x1f && body.read() == 0x8b
            body.reset()
            return read(if (gzip) GZIPInputStream(body) else body)
        }
    }

    private fun otherContainer(url: String): String? = when {
        url.endsWith(".ts") -> url.removeSuffix(".ts") + ".m3u8"
        url.endsWith(".m3u8") -> url.removeSuffix(".m3u8") + ".ts"
        else -> null
    }

    companion object {
        private const val TAG = "IptvRepository"
        private const val BATCH = 500

        /** How far ahead imported programmes reach, so the guide outlives one refresh period. */
        private const val GUIDE_KEEP_MS = 48 * 60 * 60_000L
    }
}
