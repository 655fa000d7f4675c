package com.norteren.doevstream.feature.iptv.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.feature.iptv.data.ChannelRow
import com.norteren.doevstream.feature.iptv.data.CountryCount
import com.norteren.doevstream.feature.iptv.data.IptvFirstScreen
import com.norteren.doevstream.feature.iptv.data.IptvIntegrity
import com.norteren.doevstream.feature.iptv.data.IptvRepository
import com.norteren.doevstream.feature.iptv.data.IptvSnapshot
import com.norteren.doevstream.feature.iptv.data.IptvWarmup
import com.norteren.doevstream.feature.iptv.data.ProgrammeEntity
import com.norteren.doevstream.feature.iptv.sync.IptvSyncRepository
import com.norteren.doevstream.feature.livetv.ChannelPayload
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LivePlayerHost
import com.norteren.doevstream.feature.livetv.NowPlaying
import com.norteren.doevstream.feature.livetv.Programme
import com.norteren.doevstream.feature.livetv.YouTubeLiveInfo
import com.norteren.doevstream.feature.livetv.marks.LiveMarksRepository
import com.norteren.doevstream.feature.livetv.player.LiveAddonPlayback
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

/**
 * IPTV tab ViewModel. Filters the local catalogue by country → group → channel and
 * plays through the shared [LiveAddonPlayback].
 */
class IptvViewModel(
    internal val context: Context,
    internal val repo: IptvRepository,
    private val marks: LiveMarksRepository,
    prefs: AppPreferences,
    service: StremioAddonService,
    private val sync: IptvSyncRepository,
    /** Read-ahead snapshot (see [IptvWarmup]) — present whenever the tab was warmed. */
    warmup: IptvWarmup,
) : ViewModel(), LivePlayerHost {

    override val playback: LiveAddonPlayback = LiveAddonPlayback(context, service, viewModelScope)

    /**
     * True only when the preference is on and the device supports picture-in-picture.
     */
    val backgroundPlay: StateFlow<Boolean> =
        prefs.backgroundPlay
            .map { it && context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // ---- Filter / catalogue state ---------------------------------------------------
    private val warm: IptvSnapshot? = warmup.take()

    /** Rows of every channel built so far, by key — used by [loadEpg]. */
    private val rowsByKey = HashMap<String, ChannelRow>()

    override val youTubeInfos: StateFlow<Map<String, YouTubeLiveInfo>> = MutableStateFlow(emptyMap())
    private val adult: StateFlow<Boolean> =
        prefs.showAdultContent.stateIn(viewModelScope, SharingStarted.Eagerly, warm?.adult ?: false)

    private val playlistNames: StateFlow<Map<String, String>> =
        repo.playlists.map { list -> list.associate { it.id to it.name } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, warm?.playlistNames ?: emptyMap())

    val countries: StateFlow<List<CountryItem>> = adult
        .flatMapLatest { repo.countries(it) }
        .map { countryItems(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, warm?.countries?.let(::countryItems) ?: emptyList())

    internal val _country = MutableStateFlow(warm?.country)
    val selectedCountry = _country.asStateFlow()
    internal val _group = MutableStateFlow(warm?.group)
    val selectedGroup = _group.asStateFlow()

    val groups: StateFlow<List<GroupItem>> =
        combine(_country, adult) { country, adultFlag ->
            country to adultFlag
        }.flatMapLatest { (country, adultFlag) ->
            if (country == null || country == "*fav" || country == "*rec") {
                flowOf(emptyList())
            } else {
                repo.groups(country, adultFlag)
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, warm?.groups ?: emptyList())

    internal val iptvFavorites: Flow<List<String>> = marks.favorites.map { favs -> favs.map { it.key } }
    internal val iptvRecents: Flow<List<String>> = marks.recents.map { recs -> recs.map { it.key } }

    val channels: StateFlow<List<LiveChannel>> =
        combine(
            combine(_country, _group, ::Pair),
            adult,
            playlistNames,
        ) { pair, adultFlag, names ->
            Triple(pair.first, pair.second, adultFlag to names)
        }.flatMapLatest { (country, group, rest) ->
            val (adultFlag, names) = rest
            // With no country selected yet, the list is empty until the countries collector picks
            // one.
            when (country) {
                null -> flowOf(emptyList())
                "*fav" -> iptvFavorites.map { favs ->
                    byKeys(favs, adultFlag, names)
                }
                "*rec" -> iptvRecents.map { recs ->
                    byKeys(recs, adultFlag, names)
                }
                else -> repo.channels(country, group, adultFlag)
                    .map { rows -> rows.map { it.toChannel(names) } }
            }
        }
            .map { list -> IptvIntegrity.uniqueByKey(list) { it.key } }
            // Seeded with the read-ahead list so the first frame already has channels.
            .stateIn(
                viewModelScope,
                SharingStarted.Eagerly,
                warm?.let { snap ->
                    IptvIntegrity.uniqueByKey(
                        snap.channels.map { row -> row.toChannel(snap.playlistNames) },
                    ) { it.key }
                } ?: emptyList(),
            )

    val favoriteKeys: StateFlow<Set<String>> =
        marks.favorites.map { favs -> favs.map { it.key }.toSet() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /** Seeded with the read-ahead EPG. */
    private val _epg = MutableStateFlow<Map<String, List<Programme>>>(
        warm?.epg?.mapValues { (_, progs) -> progs.map { it.toProgramme() } } ?: emptyMap(),
    )
    val epg = _epg.asStateFlow()
    private var epgJob: Job? = null

    /** The channel currently playing. */
    private val _nowPlaying = MutableStateFlow<NowPlaying>(NowPlaying.None)
    override val nowPlaying: StateFlow<NowPlaying> = _nowPlaying.asStateFlow()

    init {
        // Pick the first country and group once their lists arrive.
        viewModelScope.launch {
            // This fills the selection only while it is null, so a country from the read-ahead
            // snapshot or from the user is kept.
            countries.collect { list ->
                if (list.isNotEmpty() && _country.value == null) _country.value = list.first().key
            }
        }
        viewModelScope.launch {
            groups.collect { list ->
                if (list.isNotEmpty() && _group.value == null) _group.value = list.first().groupName
            }
        }
        viewModelScope.launch {
            // Only a full (non-light) snapshot that carried programmes can stand in for the first
            // load. This captures the seeded list before collecting, so it can be compared with
            // the first emission.
            val fromReadAhead = warm?.takeIf { !it.light && it.epg.isNotEmpty() }?.let { channels.value }
            var first = true
            channels.collect { list ->
                // The read-ahead EPG already covers the seeded list: skip its reload once.
                val skip = first && list == fromReadAhead
                first = false
                if (!skip) loadEpg(list.take(EPG_EAGER))
            }
        }
        // Count a watch only when the started key is the channel currently selected.
        playback.onStarted = { key ->
            currentChannel()?.takeIf { it.key == key }?.let { marks.recordWatched(it) }
        }
        // Log how long the channel list took to become non-empty, with or without
        // the read-ahead snapshot.
        val openedAt = SystemClock.elapsedRealtime()
        viewModelScope.launch {
            // Suspends until the list is non-empty. If that never happens, nothing is logged.
            channels.first { it.isNotEmpty() }
            val ms = SystemClock.elapsedRealtime() - openedAt
            // This is true whenever a snapshot was taken, even if its EPG was not used.
            val hit = warm != null
            SafeLog.i(
                "IptvWarmup",
                "IPTV tab: channels after $ms ms (read-ahead=$hit, light=${warm?.light})",
            )
        }
    }

    /** The favourites and recents tabs follow the ordered countries; their '*' keys
     *  can't clash with a country code. */
    internal fun countryItems(list: List<CountryCount>): List<CountryItem> =
        IptvFirstScreen.orderCountries(list).map { CountryItem(it.country, it.n) } +
            listOf(
                CountryItem("*fav", 0),
                CountryItem("*rec", 0),
            )

    /** Resolve ordered [keys] (e.g. favourites) to full rows, adult-gated. */
    internal suspend fun byKeys(keys: List<String>, adultOn: Boolean, names: Map<String, String>): List<LiveChannel> {
        if (keys.isEmpty()) return emptyList()
        // The result follows the order of [keys], with duplicates removed. Keys that no longer
        // exist or that are adult-gated are dropped.
        return repo.dao.channelsByKeys(keys).filter { adultOn || !it.adult }
            .associateBy { it.key }.let { byKey -> keys.distinct().mapNotNull { k -> byKey[k]?.toChannel(names) } }
    }

    /**
     * Records the row as a side effect. loadEpg finds rows only through rowsByKey, so a channel
     * never built by this function gets no programmes.
     */
    internal fun ChannelRow.toChannel(names: Map<String, String>): LiveChannel = also { rowsByKey[key] = it }.let {
        LiveChannel(
            key = key, name = name, sourceKey = "iptv:$country", groupKey = groupName,
            provider = names[playlistId] ?: "IPTV", payload = ChannelPayload.Direct("iptv", key),
            logo = logo, subtitle = groupName,
        )
    }

    private fun ProgrammeEntity.toProgramme(): Programme = Programme(
        title,
        startMs,
        stopMs,
        listOfNotNull(subTitle, description).joinToString(" \u2014 "),
        icon,
        rating,
        episode,
    )

    // Fetches programmes for [list]; with [merge] the result is added to the existing
    // guide instead of replacing it, and the running full load is not cancelled.
    internal fun loadEpg(list: List<LiveChannel>, merge: Boolean = false) {
        // A full load cancels the previous full load but not merge loads, which are never kept in
        // epgJob.
        if (!merge) epgJob?.cancel()
        val slice = list.mapNotNull { rowsByKey[it.key] }
        val job = viewModelScope.launch {
            val now = System.currentTimeMillis()
            // From 2 h ago to 24 h ahead.
            val map = repo.programmes(slice, now - 2 * 3_600_000L, now + 86_400_000)
                .mapValues { (_, progs) -> progs.map { it.toProgramme() } }
            // A full load replaces the whole guide, which drops entries added earlier by
            // requestEpg.
            _epg.update { if (merge) it + map else map }
        }
        if (!merge) epgJob = job
    }

    /** Request programmes for the channels among [keys] that don't have them yet. */
    fun requestEpg(keys: List<String>) {
        // Only keys in the current channel list are fetched. A key already present in the guide is
        // skipped even if its programme list is empty.
        val want = channels.value
            .filter { it.key in keys && it.key !in _epg.value }
        if (want.isNotEmpty()) loadEpg(want, merge = true)
    }

    fun currentChannel(): LiveChannel? = (_nowPlaying.value as? NowPlaying.Addon)?.channel

    /**
     * This is the first match in list order, so it is the next programme only when the list is
     * sorted by start. A missing start counts as 0.
     */
    fun nextProgramme(channel: LiveChannel, atMs: Long): Programme? =
        _epg.value[channel.key]?.firstOrNull { (it.startMs ?: 0L) > atMs }

    /**
     * A programme with no end time never matches, because atMs < 0 is false for real clock times.
     */
    override fun programmeAt(channel: LiveChannel, atMs: Long): Programme? =
        _epg.value[channel.key]?.firstOrNull { (it.startMs ?: 0L) <= atMs && atMs < (it.endMs ?: 0L) }

    // ---- Actions --------------------------------------------------------------------
    fun selectCountry(key: String) {
        // Reselecting the same country keeps the group. A new country clears it so the first group
        // of that country is picked; cleared first, since the new country's groups may reach their
        // collector before this call returns.
        if (_country.value == key) return
        _group.value = null
        _country.value = key
    }
    fun selectGroup(name: String) { _group.value = name }

    fun onPageOpen(): Job = viewModelScope.launch { marks.sync(); sync.onIptvOpened() }
    fun onPause() = playback.pause()
    fun onResume() = playback.resume()
    /**
     * Clears the playing flag so the repository no longer treats IPTV as playing after this
     * ViewModel is gone.
     */
    public override fun onCleared() { repo.playing.set(false); playback.release() }

    /** Starts playback without user interaction: keeps the current channel, else the
     *  most recent IPTV channel, else (unless [recentOnly]) the first listed channel. */
    suspend fun autoStart(recentOnly: Boolean = false): LiveChannel? {
        currentChannel()?.let { return it }
        val names = playlistNames.value
        // Each recent key is looked up on its own, in recency order, until one still exists and
        // passes the adult filter.
        val recent = iptvRecents.first().firstNotNullOfOrNull { key ->
            repo.dao.channelsByKeys(listOf(key)).firstOrNull()?.takeIf { adult.value || !it.adult }
        }
        val picked = if (recent != null) {
            // This moves the filters to the recent channel so the list shows it. Because the group
            // is set here, the groups collector leaves it alone.
            _country.value = recent.country
            _group.value = recent.groupName
            recent.toChannel(names)
        } else if (recentOnly) {
            null
        } else {
            channels.value.firstOrNull()
        }
        picked?.let(::open)
        return picked
    }

    /** Plays [ch]; returns true once playback was requested. */
    fun open(ch: LiveChannel): Boolean {
        // Set before playback starts so the onStarted callback sees this channel as current and
        // records the watch.
        _nowPlaying.value = NowPlaying.Addon(ch)
        repo.playing.set(true)
        // Watches are recorded in the onStarted callback, not here.
        playback.playDirectAny(ch.key) { repo.streamUrls(ch.key) }
        return true
    }

    override fun openChannel(channel: LiveChannel): Boolean = open(channel)

    override fun step(list: List<LiveChannel>, delta: Int): LiveChannel? {
        if (list.isEmpty()) return null
        val index = list.indexOfFirst { it.key == currentChannel()?.key }
        // Worked example with 5 channels: at index 0 with delta -1, next is -1 % 5 = -1, and (5 +
        // -1) % 5 = 4 wraps to the last channel. When nothing plays or the current channel is not
        // in the list, index is -1 and playback starts at position 0.
        val next = (if (index >= 0) index + delta else 0) % list.size
        val channel = list[(list.size + next) % list.size]
        open(channel)
        return channel
    }

    fun toggleFavorite(ch: LiveChannel) = marks.toggleFavorite(ch)

    fun stopPlayback() {
        playback.stop()
        _nowPlaying.value = NowPlaying.None
        repo.playing.set(false)
    }

    companion object {
        const val SOURCE = "iptv"
        /** Channels whose programmes load up front; the rest come through [requestEpg]. */
        private const val EPG_EAGER = 120
    }
}
