package com.norteren.doevstream.feature.livetv

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.ui.R as UiR
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.util.AppStrings
import com.norteren.doevstream.feature.home.CatalogRepository
import com.norteren.doevstream.feature.home.LiveChannelPlayability
import com.norteren.doevstream.feature.home.toContentItem
import com.norteren.doevstream.feature.livetv.apps.FreeAppLauncher
import com.norteren.doevstream.feature.livetv.catalog.FreeApp
import com.norteren.doevstream.feature.livetv.catalog.LiveCatalog
import com.norteren.doevstream.feature.livetv.catalog.LiveCatalogRepository
import com.norteren.doevstream.feature.livetv.marks.ChannelMark
import com.norteren.doevstream.feature.livetv.marks.LiveMarksRepository
import com.norteren.doevstream.feature.livetv.player.LiveAddonPlayback
import com.norteren.doevstream.feature.livetv.youtube.YouTubeLiveRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Type strings that count as Live TV content.
 */
private val LIVE_TV_TYPES = listOf("channel", "tv")

/**
 * State for the live channel guide: its sources (favourites, recently watched, built-in free channels,
 * installed apps and live-TV add-ons), the channels of the selected source and what is playing.
 *
 * Add-on catalogs are loaded only when a source needs them ([selectSource]).
 */
class LiveGuideViewModel(
    internal val context: Context,
    private val catalogRepo: LiveCatalogRepository,
    private val catalogRepository: CatalogRepository,
    private val playability: LiveChannelPlayability,
    private val marks: LiveMarksRepository,
    val youTube: YouTubeLiveRepository,
    service: StremioAddonService,
    prefs: AppPreferences,
    profiles: WatchProfileRepository,
) : ViewModel(), LivePlayerHost {

    override val playback = LiveAddonPlayback(context, service, viewModelScope)

    val backgroundPlay =
        prefs.backgroundPlay.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** True while the active profile is a kids profile; live add-ons are then hidden. */
    private val isKids = combine(prefs.activeProfileId, profiles.observeAll()) { activeId, all ->
        com.norteren.doevstream.core.common.KidsMode.isActive(activeId, all)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val catalog = MutableStateFlow<LiveCatalog?>(null)

    /** Enabled add-ons that declare a live-TV type — the add-ons whose catalogs end up in the guide. */
    private val liveAddons = combine(catalogRepository.getEnabledAddons(), isKids) { addons, kids ->
        if (kids) emptyList()
        else addons.filter { entity ->
            catalogRepository.parseManifest(entity.manifestJson)?.types?.any { it in LIVE_TV_TYPES } == true
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Per add-on channel lists, filled when a source needs that add-on. */
    internal val addonChannels = MutableStateFlow<Map<String, AddonLoad>>(emptyMap())
    private val addonJobs = mutableMapOf<String, Job>()

    internal val _selectedSource = MutableStateFlow("free")
    val selectedSource = _selectedSource.asStateFlow()

    private val _selectedGroup = MutableStateFlow<String?>(null)
    val selectedGroup = _selectedGroup.asStateFlow()

    private val _nowPlaying = MutableStateFlow<NowPlaying>(NowPlaying.None)
    override val nowPlaying = _nowPlaying.asStateFlow()

    private val _messages = MutableStateFlow<String?>(null)
    val messages = _messages.asStateFlow()

    /** Favorite keys, so each channel row can show its favourite state. */
    val favoriteKeys = marks.favorites.map { it.map { favorite -> favorite.key }.toSet() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /** Built-in free channels, with logos from the YouTube info. */
    private val freeChannels = combine(catalog, youTube.infos) { cat, infos ->
        cat?.let { buildFreeChannels(it, infos) }.orEmpty()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Channels of the installed apps, flattened into one list. */
    private val appChannels = catalog.map { it?.let(::buildAppChannels).orEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The guide sources: favourites, recently watched, built-in TV, the apps, then each add-on. */
    val sources = combine(catalog, liveAddons, addonChannels) { cat, addons, loads ->
        buildList {
            add(LiveSource("favorites", SourceKind.Favorites, str(R.string.live_src_favorites)))
            add(LiveSource("recents", SourceKind.Recents, str(R.string.live_src_recents)))
            if (cat != null) {
                add(LiveSource("free", SourceKind.Free, str(R.string.live_src_free),
                    groups = cat.free.groups.filter { it.channels.isNotEmpty() }.map { LiveGroup(it.id, groupTitle(it.id)) },
                    provider = "YouTube"))
                cat.apps.filter { FreeAppLauncher.packageFor(context, it) != null }.forEach { app ->
                    add(LiveSource(LiveKeys.app(app.id), SourceKind.App, app.name, provider = app.name))
                }
            }
            addons.forEach { entity ->
                val load = loads[entity.id]
                add(LiveSource(LiveKeys.addon(entity.id), SourceKind.Addon, entity.name,
                    groups = load?.groups.orEmpty(),
                    provider = entity.name, logo = entity.logo))
            }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Channels of the selected source, narrowed to the selected group. */
    val channels = combine(
        _selectedSource, _selectedGroup, freeChannels, appChannels, addonChannels, marks.favorites, marks.recents, liveAddons,
    ) { args ->
        val source = args[0] as String
        val group = args[1] as String?
        val free = args[2] as List<LiveChannel>
        val apps = args[3] as List<LiveChannel>
        val addons = args[4] as Map<String, AddonLoad>
        val favorites = args[5] as List<ChannelMark>
        val recents = args[6] as List<ChannelMark>
        val liveAddonEntities = args[7] as List<AddonEntity>

        val base = when {
            source == "favorites" -> resolveMarks(favorites, free, apps, addons, liveAddonEntities)
            source == "recents" -> resolveMarks(recents, free, apps, addons, liveAddonEntities)
            source == "free" -> free
            source.startsWith("app:") -> apps.filter { it.sourceKey == source }
            source.startsWith("addon:") -> addons[source.removePrefix("addon:")]?.channels.orEmpty()
            else -> emptyList()
        }
        if (group != null && source != "favorites" && source != "recents") base.filter { it.groupKey == group } else base
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val sourceLoading: StateFlow<Boolean> = combine(_selectedSource, addonChannels) { source, loads ->
        source.startsWith("addon:") && loads[source.removePrefix("addon:")]?.loading == true
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)


    /**
     * The channel shown as the guide's backdrop after leaving YouTube full screen; cleared when an
     * add-on channel starts or playback stops.
     */
    private val _guideBackdrop = MutableStateFlow<LiveChannel?>(null)
    val guideBackdrop: StateFlow<LiveChannel?> = _guideBackdrop.asStateFlow()

    val addonState get() = playback.state

    override val youTubeInfos get() = youTube.infos

    init {
        viewModelScope.launch { catalog.value = catalogRepo.catalog() }
        playback.onStarted = { key -> currentChannel()?.takeIf { it.key == key }?.let(marks::recordWatched) }
        // The selected add-on can only load once it is among the live add-ons.
        viewModelScope.launch {
            liveAddons.collect {
                val key = _selectedSource.value
                if (key.startsWith("addon:")) loadAddon(key.removePrefix("addon:"))
            }
        }
    }

    private fun groupTitle(id: String): String = when (id) {
        "news" -> str(R.string.live_group_news); "music" -> str(R.string.live_group_music)
        "nature" -> str(R.string.live_group_nature); "space" -> str(R.string.live_group_space)
        "citycams" -> str(R.string.live_group_citycams); else -> id.replaceFirstChar { it.uppercase() }
    }

    private fun str(id: Int): String = context.getString(id)

    internal fun buildAppChannels(cat: LiveCatalog): List<LiveChannel> = cat.apps
        .filter { FreeAppLauncher.packageFor(context, it) != null }
        .flatMap { app ->
            app.channels.map { channel ->
                LiveChannel(key = LiveKeys.appChannel(app.id, channel.name), name = channel.name, sourceKey = LiveKeys.app(app.id), groupKey = null, provider = app.name, payload = ChannelPayload.App(app.id, channel.name), subtitle = channel.genre)
            }
        }

    private fun buildFreeChannels(cat: LiveCatalog, yt: Map<String, YouTubeLiveInfo>): List<LiveChannel> =
        cat.free.groups.flatMap { group ->
            group.channels.map { channel ->
                LiveChannel(key = LiveKeys.youtubeChannel(channel.youtube), name = channel.name, sourceKey = "free", groupKey = group.id, provider = "YouTube · ${channel.name}", payload = ChannelPayload.YouTube(channel.youtube), logo = yt[channel.youtube]?.logoUrl, description = channel.description, subtitle = listOfNotNull(groupTitle(group.id), channel.country).filter { it.isNotBlank() }.joinToString(""))
            }
        }

    /** Resolves favourite or recent marks against the loaded channels; unloaded add-on marks are rebuilt from the mark. */
    private fun resolveMarks(
        list: List<ChannelMark>,
        free: List<LiveChannel>,
        apps: List<LiveChannel>,
        addons: Map<String, AddonLoad>,
        installed: List<AddonEntity>,
    ): List<LiveChannel> = list.mapNotNull { mark ->
        when {
            mark.key.startsWith("") -> free.firstOrNull { it.key == mark.key }
            mark.key.startsWith("app:") -> apps.firstOrNull { it.key == mark.key }
            mark.key.startsWith("addon:") -> {
                val parts = mark.key.split(*charArrayOf(), limit = 4)
                val addonId = parts.getOrNull(1) ?: return@mapNotNull null
                addons[addonId]?.channels?.firstOrNull { it.key == mark.key }
                    ?: installed.firstOrNull { it.id == addonId }?.let { entity ->
                        val type = parts.getOrNull(2) ?: return@let null
                        val itemId = parts.getOrNull(3) ?: return@let null
                        LiveChannel(
                            key = mark.key,
                            name = mark.name,
                            sourceKey = LiveKeys.addon(addonId),
                            groupKey = null,
                            provider = entity.name,
                            payload = ChannelPayload.Addon(addonId, entity.manifestUrl.removeSuffix("/manifest.json"), type, itemId),
                            logo = mark.logo,
                        )
                    }
            }
            else -> null
        }
    }

    /**
     * Loads one add-on's live-TV catalogs and publishes the list after each catalog. A failing catalog
     * is logged and skipped; premium entries are kept as locked rows in their own group.
     */
    private fun loadAddon(addonId: String) {
        val existing = addonChannels.value[addonId]
        if (existing != null && !existing.loading && existing.channels.isNotEmpty()) return
        if (addonJobs[addonId]?.isActive == true) return
        val entity = liveAddons.value.firstOrNull { it.id == addonId } ?: return
        addonJobs[addonId] = viewModelScope.launch {
            addonChannels.update { it + (addonId to AddonLoad(true, emptyList(), emptyList())) }
            val manifest = catalogRepository.parseManifest(entity.manifestJson)
            val base = entity.manifestUrl.removeSuffix("/manifest.json")
            val catalogs = manifest?.catalogs.orEmpty().filter { it.type in LIVE_TV_TYPES }
            val groups = mutableListOf<LiveGroup>()
            val channels = mutableListOf<LiveChannel>()
            val premium = mutableListOf<LiveChannel>()       // shown as locked rows
            for (catalog in catalogs) {
                try {
                    val items = catalogRepository.fetchCatalog(base, catalog.type, catalog.id).map { it.toContentItem() }
                    val split = playability.split(base, catalog.type, items)
                    val groupId = "${catalog.type}:${catalog.id}"
                    val fresh = split.playable.map { it.toChannel(entity, base, groupId, null) }
                    if (fresh.isNotEmpty()) {
                        groups += LiveGroup(groupId, catalog.name.ifBlank { entity.name })
                        fresh.forEach { ch -> if (channels.none { it.key == ch.key }) channels += ch }
                    }
                    split.premium.forEach { item ->
                        val ch = item.toChannel(entity, base, PREMIUM_GROUP, split.unlockUrls[item.id])
                        if (premium.none { it.key == ch.key }) premium += ch
                    }
                    addonChannels.update { it + (addonId to AddonLoad(true, groups.toList(), channels + premium)) }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Isolate this catalog: a failure on one never aborts the add-on's other catalogs.
                    SafeLog.w(TAG, "add-on catalog failed: ${e.javaClass.simpleName}")
                }
            }
            if (premium.isNotEmpty()) groups += LiveGroup(PREMIUM_GROUP, AppStrings.get(context, UiR.string.live_premium_row, entity.name))
            addonChannels.update { it + (addonId to AddonLoad(false, groups.toList(), channels + premium)) }
        }
    }

    private fun ContentItem.toChannel(addon: AddonEntity, base: String, group: String?, unlockUrl: String?) = LiveChannel(
        key = LiveKeys.addonChannel(addon.id, type, id),
        name = name,
        sourceKey = LiveKeys.addon(addon.id),
        groupKey = group,
        provider = addon.name,
        payload = ChannelPayload.Addon(addon.id, base, type, id, unlockUrl),
        logo = logo ?: poster,
        description = description.orEmpty(),
        subtitle = genres.firstOrNull().orEmpty(),
        image = background ?: poster,
    )

    fun selectSource(key: String, group: String? = null) {
        _selectedSource.value = key
        _selectedGroup.value = group
        // Add-on sources load on selection; favourites and recents also load the add-ons they reference.
        if (key.startsWith("addon:")) loadAddon(key.removePrefix("addon:"))
        if (key == "favorites" || key == "recents") {
            val marksNow = if (key == "favorites") marks.favorites.value else marks.recents.value
            marksNow.map { it.key }.filter { it.startsWith("addon:") }
                .map { it.split(*charArrayOf()).getOrNull(1) }.distinct()
                .forEach { if (it != null) loadAddon(it) }
        }
    }

    /** Narrows the selected source to the group [key]; null shows all of its channels. */
    fun selectGroup(key: String?) {
        _selectedGroup.value = key
    }

    /**
     * Up pressed on [channel]'s guide row: true when a row above it takes the focus, false on the
     * first row (or a channel not shown), where the focus leaves the guide.
     */
    fun onUpFor(channel: LiveChannel): Boolean = channels.value.indexOfFirst { it.key == channel.key } > 0

    /** Opens a channel. Returns true when it plays on this page; false when it was launched in an app, is locked or is not supported. */
    fun open(channel: LiveChannel, onPremium: (String) -> Unit): Boolean = when (val payload = channel.payload) {
        is ChannelPayload.Direct -> false
        is ChannelPayload.App -> {
            val app = appFor(channel)
            if (app != null) {
                val outcome = FreeAppLauncher.open(context, app, app.channels.firstOrNull { it.name == payload.slug })
                if (outcome == FreeAppLauncher.Outcome.Failed) _messages.value = context.getString(R.string.live_app_open_failed, app.name)
                else if (outcome != FreeAppLauncher.Outcome.OpenedStore) marks.recordWatched(channel)
            }
            false
        }
        is ChannelPayload.Addon -> {
            val unlockUrl = payload.unlockUrl
            if (unlockUrl != null) { onPremium(unlockUrl); false }
            else { _guideBackdrop.value = null; _nowPlaying.value = NowPlaying.Addon(channel); playback.play(channel); true }
        }
        is ChannelPayload.YouTube -> { playback.stop(); _nowPlaying.value = NowPlaying.YouTube(channel); true }
    }

    /** The catalog app behind an app channel. */
    fun appFor(channel: LiveChannel): FreeApp? {
        val payload = channel.payload as? ChannelPayload.App ?: return null
        val value = catalog.value
        return value?.apps?.firstOrNull { it.id == payload.appId }
    }

    /** Steps to the previous/next channel within [list], skipping app and premium channels. Returns the channel it moved to. */
    override fun step(list: List<LiveChannel>, delta: Int): LiveChannel? {
        val candidates = list.filter { !it.isApp && !it.isPremium }
        if (candidates.isEmpty()) return null
        val current = currentChannel()
        val index = candidates.indexOfFirst { it.key == current?.key }.let { if (it < 0) 0 else (it + delta) % candidates.size }
        val target = candidates[(index + candidates.size) % candidates.size]
        open(target) {}
        return target
    }

    /** Opens a channel; locked channels are ignored. */
    override fun openChannel(channel: LiveChannel): Boolean = open(channel) {}

    /** Like [step], but YouTube channels are skipped as well. */
    fun stepOwnPlayer(list: List<LiveChannel>, delta: Int): LiveChannel? {
        val candidates = list.filter { !it.isApp && !it.isPremium && !it.isYouTube }
        if (candidates.isEmpty()) return null
        val current = currentChannel(); val index = candidates.indexOfFirst { it.key == current?.key }
        val target = candidates[(((if (index < 0) 0 else index + delta) % candidates.size) + candidates.size) % candidates.size]
        open(target) {}
        return target
    }

    fun currentChannel(): LiveChannel? = when (val state = _nowPlaying.value) {
        is NowPlaying.YouTube -> state.channel; is NowPlaying.Addon -> state.channel; NowPlaying.None -> null
    }

    /** Starts the most recently watched playable channel when nothing is playing. */
    fun autoStartRecent(): LiveChannel? {
        if (_nowPlaying.value != NowPlaying.None) return null; val recents = marks.recents.value
        val lists = freeChannels.value + addonChannels.value.values.flatMap { it.channels } + channels.value
        val target = recents.asSequence().filterNot { it.key.startsWith("") }
            .firstNotNullOfOrNull { mark -> lists.firstOrNull { it.key == mark.key && !it.isApp && !it.isPremium } } ?: return null
        return if (open(target) {}) target else null
    }

    /** Starts a recently watched channel, else the first playable guide channel, when nothing is playing. */
    fun autoStart(): LiveChannel? {
        if (_nowPlaying.value != NowPlaying.None) return null; val shown = channels.value; val lists = freeChannels.value + addonChannels.value.values.flatMap { it.channels }
        val target = marks.recents.value.firstNotNullOfOrNull { m ->
            lists.firstOrNull { it.key == m.key && !it.isApp && !it.isPremium } ?: m.key.takeIf { it.startsWith("addon:") }?.let { k -> shown.firstOrNull { it.key == k && !it.isApp && !it.isPremium } }
        } ?: shown.firstOrNull { !it.isApp && !it.isPremium } ?: freeChannels.value.firstOrNull() ?: return null
        open(target) {}; return target
    }

    /** The list that contains [ch]: the shown channels, the free channels or its add-on's channels. */
    fun listContaining(ch: LiveChannel): List<LiveChannel>? {
        if (channels.value.any { it.key == ch.key }) return channels.value
        if (freeChannels.value.any { it.key == ch.key }) return freeChannels.value
        return addonChannels.value.values.firstOrNull { load -> load.channels.any { it.key == ch.key } }?.channels
    }

    /** Leaves YouTube full screen; the channel stays as the guide backdrop. */
    fun leaveFullscreen() { (_nowPlaying.value as? NowPlaying.YouTube)?.channel?.let { _guideBackdrop.value = it; _nowPlaying.value = NowPlaying.None } }

    fun stopPlayback() { playback.stop(); _guideBackdrop.value = null; _nowPlaying.value = NowPlaying.None }

    /** A YouTube embed reached playback for [channel]; it counts as watched. */
    override fun onYouTubePlaying(channel: LiveChannel) { marks.recordWatched(channel) }

    fun toggleFavorite(channel: LiveChannel) = marks.toggleFavorite(channel)
    /** Acknowledges a surfaced message. */
    fun messageShown() { _messages.value = null }
    fun onPause() = playback.pause(); fun onResume() = playback.resume(); public override fun onCleared() = playback.release()

    /**
     * Keeps YouTube info fresh while the page is open: after a failed refresh it retries up to three
     * times 20 s apart, otherwise it waits half an hour, syncs the marks and refreshes again.
     */
    suspend fun whilePageOpen() {
        catalog.value = catalogRepo.catalog()
        marks.sync()
        var failures = 0
        while (true) {
            if (!youTube.refresh() && ++failures < 4) {
                delay(20_000L)
            } else {
                delay(1_800_000L)
                marks.sync()
                failures = 0
            }
        }
    }

    data class AddonLoad(val loading: Boolean, val groups: List<LiveGroup>, val channels: List<LiveChannel>)

    companion object {
        private const val TAG = "LiveGuide"
        const val PREMIUM_GROUP = "premium"
    }
}
