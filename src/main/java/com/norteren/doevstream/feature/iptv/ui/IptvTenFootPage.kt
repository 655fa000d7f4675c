/*
 * Renders a TV-style IPTV page with three columns. A country wheel comes first, then a group wheel
 * that is left out when the country key starts with "*", then a preview panel above an EPG guide
 * list. These sit over the playing video or a channel backdrop, and a fullscreen player is laid
 * over everything once a channel opens. Wheel picks go to the view model through selectCountry and
 * selectGroup, and its flows (countries, groups, channels, epg, nowPlaying) are collected back
 * into the layout. The focused guide row's key chooses what the preview and backdrop show. Local
 * state (fullscreen, zapList, the focus flags, lastInput) ties together D-pad focus moves, back
 * handling, PiP, lifecycle pause and resume, a one-time auto-start and a 10-second idle switch to
 * fullscreen, while the top-level helpers turn countries, groups and EPG entries into display
 * text.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.norteren.doevstream.core.ui.playback.LocalInPip
import com.norteren.doevstream.core.ui.util.SidePanelOpen
import com.norteren.doevstream.feature.iptv.R
import com.norteren.doevstream.feature.iptv.data.GroupCount
import com.norteren.doevstream.feature.iptv.parse.CountryDetector
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveExtensionHost
import com.norteren.doevstream.feature.livetv.NowPlaying
import com.norteren.doevstream.feature.livetv.Programme
import com.norteren.doevstream.feature.livetv.player.LiveAddonPlayback
import com.norteren.doevstream.feature.livetv.ui.AddonPlayerSurface
import com.norteren.doevstream.feature.livetv.ui.AutoFitText
import com.norteren.doevstream.feature.livetv.ui.ChannelBackdrop
import com.norteren.doevstream.feature.livetv.ui.GuideRow
import com.norteren.doevstream.feature.livetv.ui.GuideTimeline
import com.norteren.doevstream.feature.livetv.ui.LiveColors
import com.norteren.doevstream.feature.livetv.ui.LiveFullscreen
import com.norteren.doevstream.feature.livetv.ui.LiveInfoPanel
import com.norteren.doevstream.feature.livetv.ui.LiveOwnPlayerExtras
import com.norteren.doevstream.feature.livetv.ui.LiveWheel
import com.norteren.doevstream.feature.livetv.ui.NowLine
import com.norteren.doevstream.feature.livetv.ui.SOURCES_PANEL_WIDTH
import com.norteren.doevstream.feature.livetv.ui.WheelItemState
import com.norteren.doevstream.feature.livetv.ui.columnZoom
import com.norteren.doevstream.feature.livetv.ui.contentDim
import com.norteren.doevstream.feature.livetv.ui.rememberNow
import com.norteren.doevstream.feature.livetv.ui.rememberReduceMotion
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Matches only at the start: optional spaces, two or three uppercase letters, optional spaces,
 * then one of ':', '|', '-' or an en dash, plus trailing spaces. For example "DE: News" becomes
 * "News", while lowercase "de: news" is left unchanged.
 */
private val GROUP_PREFIX = Regex("^\\s*[A-Z]{2,3}\\s*[:|\\-–]\\s*")
/**
 * Word-like separators (&, /, |, +, -, and, und, et, y) split only when they have whitespace on
 * both sides, so "Sky-Sport" stays whole but "News - Sport" splits. A comma splits with or without
 * spaces around it.
 */
private val GROUP_SPLIT = Regex("\\s+(?:&|/|\\||\\+|-|and|und|et|y)\\s+|\\s*,\\s*")

/**
 * IPTV im „10-Fuß"-Look: Länder-Wheel, Gruppen-Wheel und EPG-Raster mit
 * Vorschau; Sender öffnen in der geteilten Vollbild-Bühne.
 */
@Composable
fun IptvTenFootPage(vm: IptvViewModel, host: LiveExtensionHost, modifier: Modifier = Modifier) {
    // Switches the whole page between pointer and D-pad behaviour: it decides where guideActive
    // comes from, whether wheel picks move focus, how labels are highlighted, and several sizes
    // and paddings.
    val touch = host.touch
    val reduceMotion = rememberReduceMotion()
    val countries by vm.countries.collectAsState()
    val selectedCountry by vm.selectedCountry.collectAsState()
    val groups by vm.groups.collectAsState()
    val selectedGroup by vm.selectedGroup.collectAsState()
    val channels by vm.channels.collectAsState()
    val epg by vm.epg.collectAsState()
    val favoriteKeys by vm.favoriteKeys.collectAsState()
    val nowPlaying by vm.nowPlaying.collectAsState()
    // Shared clock for finding the current and next programme and for placing GuideTimeline and
    // NowLine.
    val now = rememberNow()
    val locale = LocalConfiguration.current.locales[0]
    // While true, LiveFullscreen is drawn over everything, the grid's own video surface and
    // backdrop are dropped, and the BackHandlers below are disabled.
    var fullscreen by remember { mutableStateOf(false) }
    // Holds the channel list as it was when playback went fullscreen, so stepping channels there
    // stays inside that list even after the wheels change. The step callback falls back to
    // vm.channels.value if this is still empty.
    var zapList by remember { mutableStateOf<List<LiveChannel>>(emptyList()) }
    // Saveable, so it survives recreation. It picks the preview channel, the backdrop, the
    // highlighted row and the row that gets focus back.
    var focusedKey by rememberSaveable { mutableStateOf<String?>(null) }
    // These three flags are set by each column's focus callback. They enable the matching
    // BackHandler and the column zoom.
    var countriesFocused by remember { mutableStateOf(false) }
    var groupsFocused by remember { mutableStateOf(false) }
    var guideFocused by remember { mutableStateOf(false) }
    var guideTouched by remember { mutableStateOf(false) }
    val groupsFocus = remember { FocusRequester() }
    // One FocusRequester per channel key, created lazily by rowFR so that focusGuide and the
    // fullscreen close path can focus a row. Entries are never removed from this map.
    val rowFRs = remember { mutableStateMapOf<String, FocusRequester>() }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    fun rowFR(key: String): FocusRequester = rowFRs.getOrPut(key) { FocusRequester() }

    // Fokus auf die Guide-Zeile des fokussierten (sonst ersten) Senders; vorher
    // hinscrollen, falls die Zeile nicht sichtbar ist.
    fun focusGuide(): Boolean {
        // If focusedKey is null or no longer in the list, index 0 is used. With no channels,
        // getOrNull yields null and nothing is launched, but true is still returned.
        val idx = channels.indexOfFirst { it.key == focusedKey }.takeIf { it >= 0 } ?: 0
        channels.getOrNull(idx)?.key?.let { key ->
            scope.launch {
                // Scrolls only when the target row is not laid out. A FocusRequester not attached
                // to a composed row cannot take focus, and runCatching swallows that failure.
                if (listState.layoutInfo.visibleItemsInfo.none { it.index == idx }) {
                    runCatching { listState.scrollToItem(idx) }
                }
                // Gives the list a frame to compose the scrolled-to row before its requester is
                // asked for focus.
                delay(40)
                runCatching { rowFR(key).requestFocus() }
            }
        }
        // Returns true unconditionally so onKey handlers can return this call directly and consume
        // the key.
        return true
    }

    fun openChannel(ch: LiveChannel) {
        // Playback is started before the fullscreen overlay shows. The current channels are copied
        // into zapList so later wheel changes do not affect zapping.
        vm.open(ch)
        zapList = channels
        fullscreen = true
    }

    // Touch: merkt sich, ob zuletzt im Guide oder in einer Wheel-Spalte getippt wurde.
    fun Modifier.touchMarks(inGuide: Boolean): Modifier {
        // Without touch the modifier is returned unchanged, and guide activity then comes only
        // from focus.
        if (!touch) return this
        // Keyed on inGuide so the loop restarts if the flag changes. The Initial pass sees every
        // pointer event before the children handle it, and nothing is consumed, so taps still
        // reach rows and wheel items.
        return pointerInput(inGuide) {
            awaitPointerEventScope {
                while (true) {
                    awaitPointerEvent(PointerEventPass.Initial)
                    guideTouched = inGuide
                }
            }
        }
    }

    // Runs once when this composable enters composition, not on recomposition.
    LaunchedEffect(Unit) { vm.onPageOpen() }

    // Auto-Start, sobald Kanäle da sind — einmalig, nach kurzer Pause.
    var autoTried by remember { mutableStateOf(false) }
    // The key is a Boolean, so the effect restarts only when the list flips between empty and
    // non-empty. If channels empty again during the 1.2 s wait, the coroutine is cancelled, and
    // because autoTried is already true it is not retried.
    LaunchedEffect(channels.isNotEmpty()) {
        if (autoTried || channels.isEmpty() || fullscreen) return@LaunchedEffect
        autoTried = true
        delay(1200)
        // A null result means nothing was started, and focus and zapList stay untouched.
        val started = vm.autoStart(true) ?: return@LaunchedEffect
        focusedKey = started.key
        // Reads the flow's current value rather than the captured list, which dates from before
        // the delay.
        zapList = vm.channels.value
    }

    val backgroundPlay by vm.backgroundPlay.collectAsState()
    // The lifecycle observer is created once per lifecycle. It reads this updated state, so a
    // later change to backgroundPlay still takes effect on ON_STOP.
    val backgroundPlayLatest by rememberUpdatedState(backgroundPlay)
    // Only Addon playback counts as a playing channel. With any other nowPlaying, the extras get
    // null and false.
    val playingChannel = (nowPlaying as? NowPlaying.Addon)?.channel
    // Eigener Player: Hintergrund-/PiP-Extras; Sender-Schritte laufen durch die Zap-Liste.
    LiveOwnPlayerExtras(vm.playback, playingChannel, playingChannel != null, backgroundPlay) { delta ->
        vm.step(zapList.ifEmpty { vm.channels.value }, delta)
    }

    // Zurück aus/in PiP → Vollbild spiegelt den alten Zustand.
    val inPip = LocalInPip.current
    // Remembers that fullscreen was dropped on entering PiP. Example: fullscreen with PiP on sets
    // this flag and fullscreen to false, and leaving PiP restores fullscreen. If the grid was
    // showing before PiP, leaving PiP keeps the grid.
    var fullscreenBeforePip by remember { mutableStateOf(false) }
    LaunchedEffect(inPip) {
        if (inPip && fullscreen) {
            fullscreenBeforePip = true
            fullscreen = false
        } else if (!inPip && fullscreenBeforePip) {
            fullscreenBeforePip = false
            fullscreen = true
        }
    }

    // App im Hintergrund: pausieren, außer Hintergrund-Wiedergabe ist an.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so the observer is swapped if the owner changes.
    DisposableEffect(lifecycle) {
        // ON_STOP pauses only when background play is off, while ON_START resumes in every case.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && !backgroundPlayLatest) vm.onPause()
            if (event == Lifecycle.Event.ON_START) vm.onResume()
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            // Leaving the page pauses playback whatever the background-play setting is.
            vm.onPause()
        }
    }

    // Bei jedem Länder-/Gruppenwechsel an den Listenanfang.
    LaunchedEffect(selectedCountry, selectedGroup) {
        // Each change restarts the effect and cancels a scroll that is still running. runCatching
        // keeps a failed scroll from ending the effect with an exception.
        runCatching { listState.scrollToItem(0) }
    }

    // Keyed on the channels list, so each new list scrolls to the view model's current channel. If
    // that channel is not in the new list, the position is left as it is.
    LaunchedEffect(listState, channels) {
        val key = vm.currentChannel()?.key ?: return@LaunchedEffect
        val idx = channels.indexOfFirst { it.key == key }
        if (idx >= 0) runCatching { listState.scrollToItem(idx) }
    }

    // Favoriten/Zuletzt ("*…") haben keine Gruppen-Spalte.
    val pseudoCountry = selectedCountry?.startsWith("*") == true
    // With touch, the last tap's column decides whether the guide is active; with the D-pad, focus
    // decides.
    val guideActive = if (touch) guideTouched else guideFocused
    // snap() makes the width changes below jump instead of animating over 260 ms.
    val spec: FiniteAnimationSpec<Dp> = if (reduceMotion) snap() else tween(260)
    // When the guide is active, the country column shrinks to 72 dp (8 + 64) and the group column
    // to 96 dp (8 + 88). Otherwise each is 8 dp plus SOURCES_PANEL_WIDTH. At the same time the
    // leading channel area widens from 96 to 210 dp and hourWidth doubles from 60 to 120.
    val col1W by animateDpAsState(8.dp + (if (guideActive) 64.dp else SOURCES_PANEL_WIDTH), spec, label = "col1W")
    val col2W by animateDpAsState(8.dp + (if (guideActive) 88.dp else SOURCES_PANEL_WIDTH), spec, label = "col2W")
    val leading by animateDpAsState(if (guideActive) 210.dp else 96.dp, spec, label = "leading")
    val hourWidth = if (guideActive) 120 else 60
    // An unknown or null selection maps to index 0 instead of -1, so the wheels always receive a
    // valid index.
    val countryIndex = countries.indexOfFirst { it.key == selectedCountry }.coerceAtLeast(0)
    val groupIndex = groups.indexOfFirst { it.groupName == selectedGroup }.coerceAtLeast(0)

    // Back steps out one column at a time: from the guide to the group wheel, or to the country
    // wheel for pseudo-countries, then from groups to countries, then from countries to
    // host.onExitUp.
    BackHandler(guideFocused && !fullscreen) {
        runCatching { (if (pseudoCountry) host.entryFocusRequester else groupsFocus).requestFocus() }
    }
    BackHandler(groupsFocused && !fullscreen) {
        runCatching { host.entryFocusRequester.requestFocus() }
    }
    BackHandler(countriesFocused && !fullscreen) {
        host.onExitUp()
    }

    Box(modifier.fillMaxSize().background(Color(0xFF0A0A0E))) {
        // The grid shows video behind itself only for Addon playback while neither fullscreen nor
        // PiP is active.
        val video = nowPlaying is NowPlaying.Addon && !fullscreen && !inPip
        // The Boolean decides whether the scrim is drawn and whether the guide column gets dimming
        // and extra top padding. In the video case it is fixed to true, otherwise it is
        // ChannelBackdrop's result, and false while fullscreen.
        val backdrop = if (video) {
            AddonPlayerSurface(vm.playback, Modifier.fillMaxSize(), true)
            true
        } else if (!fullscreen) {
            ChannelBackdrop(
                channels.firstOrNull { it.key == focusedKey } ?: channels.firstOrNull(),
                null,
                Modifier.fillMaxSize(),
            )
        } else {
            false
        }
        // The video case gets its own scrim colour, distinct from the one over the channel
        // backdrop.
        if (backdrop) {
            Box(Modifier.fillMaxSize().background(if (video) LiveColors.ScrimWholeVideo else LiveColors.ScrimWhole))
        }
        val columnPad = Modifier.padding(horizontal = 4.dp)

        // Nach 10 s ohne Eingabe läuft das laufende Video im Vollbild weiter.
        var lastInput by remember { mutableStateOf(0L) }
        val panelOpen by SidePanelOpen.state
        LaunchedEffect(video, lastInput, fullscreen, panelOpen) {
            // No countdown without grid video, while fullscreen, or while a side panel is open. A
            // change to any of the keys re-checks this.
            if (!video || fullscreen || panelOpen) return@LaunchedEffect
            delay(10_000)
            // Reads the view model again after the wait, because values captured 10 s earlier may
            // be stale. A failed playback state blocks the switch.
            val ch = (vm.nowPlaying.value as? NowPlaying.Addon)?.channel
            val failed = vm.playback.state.value is LiveAddonPlayback.State.Failed
            if (ch != null && !failed) {
                // zapList is replaced only when it is empty, or when it lacks the playing channel
                // but the visible list has it. Otherwise a zap list from an earlier context is
                // kept.
                if (zapList.isEmpty() || (zapList.none { it.key == ch.key } && channels.any { it.key == ch.key })) {
                    zapList = channels
                }
                fullscreen = true
            }
        }

        Box(
            Modifier
                .fillMaxSize()
                .onPreviewKeyEvent {
                    // Returning false lets every key continue to its normal handler. This only
                    // records the time.
                    lastInput = System.nanoTime()
                    false
                }
                .pointerInput(Unit) {
                    awaitPointerEventScope {
                        while (true) {
                            // Listens in the Initial pass without consuming, so every pointer
                            // event resets the idle timer and still reaches the columns.
                            awaitPointerEvent(PointerEventPass.Initial)
                            lastInput = System.nanoTime()
                        }
                    }
                },
        ) {
            Row(
                Modifier
                    .fillMaxSize()
                    .padding(
                        start = if (touch) 12.dp else 24.dp,
                        top = host.topPadding,
                        end = if (touch) 12.dp else 24.dp,
                        bottom = 12.dp,
                    ),
            ) {
                // ── 1. Länder ──
                LiveWheel(
                    countries,
                    countryIndex,
                    { i -> countries.getOrNull(i)?.let { vm.selectCountry(it.key) } },
                    { i ->
                        countries.getOrNull(i)?.let { vm.selectCountry(it.key) }
                        // The second callback selects the same country and, in D-pad mode, also
                        // moves focus. Items flagged isMarks jump straight to the guide, others go
                        // to the group wheel. Touch mode leaves focus alone.
                        if (!touch) {
                            if (countries.getOrNull(i)?.isMarks == true) {
                                focusGuide()
                            } else {
                                runCatching { groupsFocus.requestFocus() }
                            }
                        }
                    },
                    { item -> countryLabel(item, locale) },
                    Modifier
                        .width(col1W)
                        .fillMaxHeight()
                        .touchMarks(false)
                        .columnZoom(touch || countriesFocused, reduceMotion, 0f, backdrop)
                        .then(columnPad)
                        .focusGroup(),
                    stringResource(R.string.iptv_countries),
                    if (touch) 52.dp else 60.dp,
                    touch = touch,
                    focusRequester = host.entryFocusRequester,
                    onFocusChanged = { countriesFocused = it },
                    onKey = onKey@{ key ->
                        if (key == Key.DirectionUp) {
                            // Up from the country wheel hands control back to the host and
                            // consumes the key.
                            host.onExitUp()
                            return@onKey true
                        }
                        if (key == Key.DirectionRight) {
                            // Pseudo-countries have no group wheel, so Right goes directly to the
                            // guide.
                            if (pseudoCountry) return@onKey focusGuide()
                            runCatching { groupsFocus.requestFocus() }
                        }
                        true
                    },
                ) { item, state ->
                    WheelLabel(
                        if (guideActive) countryShort(item) else countryLabel(item, locale),
                        state,
                        touch,
                        false,
                        guideActive,
                    )
                }

                // ── 2. Gruppen ──
                if (!pseudoCountry) {
                    // The group wheel and its spacer exist only for real countries. groupsFocus is
                    // then unattached, which is why pseudo-country paths target
                    // host.entryFocusRequester instead.
                    Spacer(Modifier.width(8.dp))
                    LiveWheel(
                        groups,
                        groupIndex,
                        { i -> groups.getOrNull(i)?.let { vm.selectGroup(it.groupName) } },
                        { i ->
                            groups.getOrNull(i)?.let { vm.selectGroup(it.groupName) }
                            // With the D-pad, picking a group jumps to the guide. In touch mode
                            // focus stays put.
                            if (!touch) focusGuide()
                        },
                        { group -> groupLabel(group.groupName) },
                        Modifier
                            .width(col2W)
                            .fillMaxHeight()
                            .touchMarks(false)
                            .columnZoom(touch || groupsFocused, reduceMotion, 0f, backdrop)
                            .then(columnPad)
                            .focusGroup(),
                        stringResource(R.string.iptv_groups),
                        if (touch) 48.dp else 54.dp,
                        touch = touch,
                        focusRequester = groupsFocus,
                        onFocusChanged = { groupsFocused = it },
                        onKey = onKey@{ key ->
                            if (key == Key.DirectionLeft) {
                                // host.entryFocusRequester is the country wheel's requester, so
                                // Left goes back one column.
                                runCatching { host.entryFocusRequester.requestFocus() }
                                return@onKey true
                            }
                            if (key == Key.DirectionRight) return@onKey focusGuide()
                            // Up leaves the page through the host, then falls through and consumes
                            // the key like every other unhandled key here.
                            if (key == Key.DirectionUp) host.onExitUp()
                            true
                        },
                    ) { group, state ->
                        WheelLabel(
                            if (guideActive) groupShort(group.groupName) else groupLabel(group.groupName),
                            state,
                            touch,
                            true,
                            guideActive,
                        )
                    }
                }
                Spacer(Modifier.width(if (touch) 8.dp else 10.dp))

                // ── 3. Vorschau + EPG ──
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .touchMarks(true)
                        .onFocusChanged { guideFocused = it.hasFocus }
                        .columnZoom(touch || guideFocused, reduceMotion, 1f, backdrop)
                        .then(columnPad)
                        .then(if (backdrop) Modifier.contentDim(touch || guideFocused) else Modifier)
                        .then(if (backdrop) Modifier.padding(top = 12.dp) else Modifier),
                ) {
                    // Same choice as the backdrop: the focused row's channel, or else the first
                    // channel.
                    val shown = channels.firstOrNull { it.key == focusedKey } ?: channels.firstOrNull()
                    val programmes = shown?.let { epg[it.key] } ?: emptyList()
                    // A missing start counts as 0 and a missing end as 0. An entry without an end
                    // time is therefore never current, because now < 0 fails.
                    val current = programmes.firstOrNull { (it.startMs ?: 0L) <= now && now < (it.endMs ?: 0L) }
                    // Takes the first entry starting after now in list order, so the current
                    // one is never also the next.
                    val upcoming = programmes.firstOrNull { (it.startMs ?: 0L) > now }
                    // With no channels the panel gets neither a channel nor a programme.
                    val info = if (shown == null) {
                        null
                    } else {
                        infoProgramme(
                            shown,
                            current,
                            upcoming,
                            stringResource(com.norteren.doevstream.feature.livetv.R.string.live_next),
                            stringResource(R.string.iptv_no_epg),
                        )
                    }
                    LiveInfoPanel(
                        shown,
                        info,
                        null,
                        true,
                        true,
                        Modifier.height(if (touch) 120.dp else 140.dp).padding(bottom = 8.dp),
                    )
                    // A Box so NowLine can be drawn over both the timeline header and the rows.
                    Box(Modifier.fillMaxSize()) {
                        Column(Modifier.fillMaxSize()) {
                            GuideTimeline(now, leading, touch, Modifier.zIndex(1f), true, hourWidth)
                            Spacer(Modifier.height(4.dp))
                            // Empty-list text depends on the selection: "*fav" shows the favorites
                            // message, any other "*" key shows the recents message, and real
                            // countries show the loading text.
                            if (channels.isEmpty()) {
                                Text(
                                    stringResource(
                                        if (pseudoCountry) {
                                            if (selectedCountry == "*fav") {
                                                com.norteren.doevstream.feature.livetv.R.string.live_empty_favorites
                                            } else {
                                                com.norteren.doevstream.feature.livetv.R.string.live_empty_recents
                                            }
                                        } else {
                                            com.norteren.doevstream.feature.livetv.R.string.live_loading
                                        },
                                    ),
                                    Modifier.padding(top = 32.dp).fillMaxWidth(),
                                    color = LiveColors.TextDim,
                                    fontSize = 16.sp,
                                )
                            } else {
                                // Items are keyed by channel key, so each key must be unique
                                // within channels, since LazyColumn rejects duplicate keys. Keys
                                // also keep rows and their focus requesters stable when the list
                                // changes.
                                LazyColumn(Modifier.fillMaxSize().focusGroup(), state = listState) {
                                    itemsIndexed(channels, key = { _, ch -> ch.key }) { _, ch ->
                                        GuideRow(
                                            ch,
                                            epg[ch.key].orEmpty(),
                                            now,
                                            leading,
                                            hourWidth,
                                            touch,
                                            guideActive,
                                            ch.key in favoriteKeys,
                                            ch.key == focusedKey,
                                            Modifier
                                                .focusRequester(rowFR(ch.key))
                                                .onFocusChanged { if (it.isFocused) focusedKey = ch.key }
                                                .onPreviewKeyEvent { event ->
                                                    if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
                                                        // Only KeyDown for Left is handled: it moves focus
                                                        // back to the group wheel, or to the country wheel
                                                        // for pseudo-countries. Returning true stops the row
                                                        // or list from moving focus itself.
                                                        runCatching {
                                                            (if (pseudoCountry) host.entryFocusRequester else groupsFocus)
                                                                .requestFocus()
                                                        }
                                                        true
                                                    } else {
                                                        // All other keys, and the KeyUp of Left, pass on to
                                                        // the row.
                                                        false
                                                    }
                                                },
                                        ) { openChannel(ch) }
                                    }
                                }
                            }
                        }
                        // NowLine is offset by 32 or 40 dp so it starts below the timeline header,
                        // and it is drawn only when rows exist.
                        if (channels.isNotEmpty()) {
                            NowLine(
                                now,
                                leading,
                                Modifier.fillMaxSize().padding(top = if (touch) 32.dp else 40.dp),
                                hourWidth,
                            )
                        }
                    }
                }
            }
        }

        // Composed last inside the outer Box, so it is drawn above the grid and backdrop.
        if (fullscreen) {
            LiveFullscreen(vm, zapList, touch) {
                // On close, focus goes to the channel that is current now, which can differ from
                // the one opened if the user zapped in fullscreen.
                fullscreen = false
                vm.currentChannel()?.key?.let { key ->
                    focusedKey = key
                    scope.launch {
                        // Unlike focusGuide, this scrolls whenever the channel is found. If the
                        // channel is not in the current list, the later focus request fails inside
                        // runCatching and focus stays where it was.
                        val idx = channels.indexOfFirst { it.key == key }
                        if (idx >= 0) runCatching { listState.scrollToItem(idx) }
                        // Lets the list compose the target row before focus is requested.
                        delay(40)
                        runCatching { rowFR(key).requestFocus() }
                    }
                }
            }
        }
    }
}

/**
 * Turns the symbol keys produced by countryLabel and countryShort into display text. Dotted
 * compact keys become the bare symbol and plain keys get the localized favorites or recents word.
 * The empty key becomes the localized "other" text for groups, only the escaped symbol in a
 * compact country column, and symbol plus "other" otherwise. Any group name that exactly equals
 * one of these keys is translated the same way. A selected item has a strong fill only when its
 * column is focused or in touch mode, and a translucent fill otherwise. Font size is 14 or 16 sp
 * for groups and 15 or 18 sp for countries, shrinking to 9 sp, with one line when compact.
 */
@Composable
private fun WheelLabel(
    s: String,
    state: WheelItemState,
    touch: Boolean,
    group: Boolean,
    compact: Boolean = false,
) {
    // Symbol-Schlüssel aus countryLabel/countryShort in Anzeigetext übersetzen.
    val label = when (s) {
        "★·" -> "★"
        "↺·" -> "↺"
        "★" -> "★\u00A0${stringResource(com.norteren.doevstream.feature.livetv.R.string.live_src_favorites)}"
        "↺" -> "↺\u00A0${stringResource(com.norteren.doevstream.feature.livetv.R.string.live_src_recents)}"
        "" -> when {
            group -> stringResource(R.string.iptv_other)
            compact -> "\uD83C\uDF10"
            else -> "\uD83C\uDF10\u00A0${stringResource(R.string.iptv_other)}"
        }
        else -> s
    }
    val highlight = state.selected && (state.columnFocused || touch)
    Box(
        Modifier
            .fillMaxWidth()
            .padding(end = 2.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(
                when {
                    highlight -> Color(0xFFF2F2F2)
                    state.selected -> Color(0x40FFFFFF)
                    else -> Color.Transparent
                },
            )
            .padding(horizontal = 6.dp, vertical = 6.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        AutoFitText(
            label,
            if (highlight) Color.Black else LiveColors.Text,
            (if (group) (if (touch) 14 else 16) else (if (touch) 15 else 18)).sp,
            minSize = 9.sp,
            maxLines = if (compact) 1 else 2,
            fontWeight = if (group) FontWeight.Medium else FontWeight.Bold,
        )
    }
}

/** Langes Länder-Label: Flagge + Ländername in der Gerätesprache; Favoriten/Zuletzt als Symbol. */
fun countryLabel(c: CountryItem, locale: Locale): String = when (c.key) {
    "*rec" -> "↺"
    "*fav" -> "★"
    "" -> ""
    else -> "${CountryDetector.flagEmoji(c.key)}\u00A0${
        Locale("", c.key).getDisplayCountry(locale).ifBlank { c.key }
    }"
}

/** Kurzes Länder-Label: Flagge + ISO-Code in Großbuchstaben. */
fun countryShort(c: CountryItem): String = when (c.key) {
    "*rec" -> "↺·"
    "*fav" -> "★·"
    "" -> ""
    else -> "${CountryDetector.flagEmoji(c.key)}\u00A0${c.key.uppercase()}"
}

/** Voller Gruppenname. */
fun groupLabel(name: String): String = name

/** Kurzform für die schmale Spalte: Länder-Präfix (`DE: …`) weg, dann erstes Teilwort vor `&`, `/`, `,` usw. */
fun groupShort(name: String): String {
    // Blank names come back unchanged, including "", which WheelLabel turns into the "other"
    // label.
    if (name.isBlank()) return name
    // If the name was nothing but a prefix, for example "DE:", stripping leaves it blank and the
    // original name is kept.
    val head = GROUP_PREFIX.replaceFirst(name, "").ifBlank { name }
    // Example: "DE: Sport & News" loses its prefix to give "Sport & News", which splits into
    // ["Sport", "News"], so "Sport" is returned. "UK | Movies / Series" gives "Movies". If every
    // piece is blank, the trimmed head is returned.
    return head.split(GROUP_SPLIT).firstOrNull { it.isNotBlank() }?.trim() ?: head.trim()
}

/**
 * Now-Programm (oder Platzhalter mit Hinweis ohne EPG); die Beschreibung beginnt
 * mit „Next · HH:MM Titel", Bild fällt auf das Senderlogo zurück.
 */
fun infoProgramme(
    ch: LiveChannel,
    now: Programme?,
    next: Programme?,
    nextLabel: String,
    noEpg: String,
): Programme {
    // Built only when a next programme exists: label, a dot separator, the start time in the
    // default locale's short time style, then the title. A missing start is formatted as epoch 0.
    val nextLine = next?.let {
        "$nextLabel · ${DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(it.startMs ?: 0L))} " +
            it.title
    }
    // Without a current programme, a placeholder is used whose title is the channel name and whose
    // description is the no-EPG text.
    val base = now ?: Programme(title = ch.name, description = noEpg)
    // The next line comes first, then the base description if it is not blank, joined by newlines.
    // Example: a placeholder with a next entry gives "Next · 20:15 News" followed by the no-EPG
    // text on a second line. With neither, the description is empty.
    val desc = listOfNotNull(nextLine, base.description.takeIf { it.isNotBlank() })
        .joinToString("\n")
    // Only description and image are replaced, and other fields come from the base. The channel
    // logo is used only when the programme has no image.
    return base.copy(description = desc, image = base.image ?: ch.logo)
}
