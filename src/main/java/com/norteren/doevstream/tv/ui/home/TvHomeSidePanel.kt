/*
 * Draws the TV home screen's side panel in Compose: a fixed column of entries and, beside it, the
 * settings panel that openPanel names. TvHomeSidePanel owns openPanel, lastSettingsIdx and one
 * focus requester per entry. A settings entry records its index and sets openPanel; closing a
 * panel writes None and launches a focus restore that uses the same requesters and index. Playback
 * settings are one focusable SelectorList whose highlight is a slot plus a list offset, moved by
 * key handlers; its language and colour pickers replace it by switching openPanel and return by
 * setting Playback. The Add-ons, Interface, About and Help panels build their rows from PanelRow,
 * where OK runs the action and D-pad Left closes the panel.
 */
package com.norteren.doevstream.tv.ui.home

import android.view.KeyEvent as AndroidKeyEvent
import android.widget.EditText
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.core.network.ContentPolicy
import com.norteren.doevstream.core.ui.tour.PageTour
import com.norteren.doevstream.core.ui.tour.TourDevice
import com.norteren.doevstream.core.ui.tour.tourTarget
import com.norteren.doevstream.core.ui.util.LanguageNames
import com.norteren.doevstream.core.ui.util.SidePanelOpen
import com.norteren.doevstream.core.ui.welcome.WELCOME_LANGUAGES
import com.norteren.doevstream.feature.addons.AddonManagerViewModel
import com.norteren.doevstream.feature.iptv.ui.IptvTvPanel
import com.norteren.doevstream.feature.iptv.ui.PanelFocusRescue
import com.norteren.doevstream.feature.iptv.ui.panelBody
import com.norteren.doevstream.feature.iptv.ui.rememberPanelLeft
import com.norteren.doevstream.feature.settings.SettingsViewModel
import com.norteren.doevstream.feature.settings.help.HelpFaqDialog
import com.norteren.doevstream.feature.settings.legal.LegalDocId
import com.norteren.doevstream.feature.settings.legal.LegalDocumentDialog
import com.norteren.doevstream.feature.settings.legal.LegalLayout
import com.norteren.doevstream.tv.BuildConfig
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.account.TvAccountScreen
import com.norteren.doevstream.tv.ui.components.PanelType
import com.norteren.doevstream.tv.ui.components.dpad
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.theme.TvBackdropMotion
import com.norteren.doevstream.tv.ui.theme.TvColors
import com.norteren.doevstream.tv.update.FlavorUpdates
import com.norteren.doevstream.tv.vpn.FlavorVpn
import kotlinx.coroutines.launch

/**
 * The settings panels of the side panel with their titles, in list order after the profile and
 * device entries; the VPN panel's title comes from the flavor.
 */
private val SETTINGS_PANELS = listOf(
    PanelType.Addons to R.string.addons_title,
    PanelType.Interface to R.string.settings_section_interface,
    PanelType.Playback to R.string.settings_section_playback,
    PanelType.Account to R.string.settings_account,
    PanelType.About to R.string.settings_section_about,
    PanelType.Help to R.string.help_faq,
    PanelType.Vpn to 0,
    PanelType.Iptv to R.string.iptv_settings_title,
)

/** Rows of the playback list that are section headings; the key handler steps over them. */
private val PB_HEADERS = setOf(0, 7, 10, 19, 23)
/**
 * Passed to PlaybackKeyHandler together with rows.size - 1 - PB_LOCK_SLOT; with the 25 playback
 * rows that second value is 19.
 */
private const val PB_LOCK_SLOT = 5
/**
 * Count of playback rows drawn at once, headings included: SelectorList shows rows offset through
 * offset + 10.
 */
private const val PB_VISIBLE = 11
/**
 * The pickers draw PICKER_LOCK_SLOT + 1 = 5 rows; the language picker lowers the slot to its
 * list's last index when the list is shorter.
 */
private const val PICKER_LOCK_SLOT = 4

/**
 * The home menu's side panel: switching and editing the profile and the devices list, then the
 * settings panels (Add-ons, Interface, Playback, Account, About, Help, VPN, IPTV). A chosen panel
 * opens beside the list; Back or Left in it returns to the list entry it was opened from, and
 * Back on the list closes the side panel through [onClose].
 */
@Composable
internal fun TvHomeSidePanel(
    onSwitchProfile: () -> Unit,
    onEditProfile: () -> Unit,
    onDevices: () -> Unit,
    onClose: () -> Unit,
    settingsVm: SettingsViewModel = hiltViewModel(),
) {
    // Outlives the click handlers, so focus restores launched from closePanel still run after the
    // state change has recomposed.
    val scope = rememberCoroutineScope()
    val openPanel = remember { mutableStateOf(PanelType.None) }
    // Eleven requesters (3 + 8), indexed like entries: 0 to 2 for the profile and devices entries,
    // 3 + i for SETTINGS_PANELS[i].
    val settingsPanelFRs = remember { List(3 + SETTINGS_PANELS.size) { FocusRequester() } }
    // Index into entries of the settings entry whose panel was opened last; only settings entries
    // write it, as 3 + i, and it starts at 0.
    val lastSettingsIdx = remember { mutableIntStateOf(0) }
    // Clearing openPanel removes the panel box on the next composition; the focus restore is
    // launched rather than called, so it runs outside the click or Back handler.
    val closePanel: () -> Unit = {
        openPanel.value = PanelType.None
        scope.launch { restoreSettingsFocusFromSettings(settingsPanelFRs, lastSettingsIdx) }
    }

    // Keyed on Unit, so the shared SidePanelOpen flag is raised once when the panel enters
    // composition and not on recomposition; the returned object is what runs on disposal.
    DisposableEffect(Unit) {
        SidePanelOpen.state.value = true
        SidePanelStateDisposable()
    }
    // Holds the backdrop motion under the key "home_panel" for as long as the panel is composed,
    // with the same once-only keying as the flag above.
    DisposableEffect(Unit) {
        TvBackdropMotion.hold("home_panel", true)
        BackdropHoldDisposable()
    }
    // Runs once on entry with the requesters and the remembered index; before any panel has been
    // opened that index is 0, the first entry.
    LaunchedEffect(Unit) { TvHomeScreenFocusLastSettingsPanel(settingsPanelFRs, lastSettingsIdx) }
    // An open panel is closed first and the side panel itself only when none is open; a picker
    // counts as open too, so Back from a picker also returns to the list.
    BackHandler { if (openPanel.value != PanelType.None) closePanel() else onClose() }

    // The order here must match settingsPanelFRs. The VPN title is stored as 0 and resolved
    // through FlavorVpn instead of a string resource. For example, Playback is SETTINGS_PANELS[2],
    // so its action stores 5 and opens PanelType.Playback. The profile and devices actions change
    // neither index nor panel.
    val entries: List<Pair<String, () -> Unit>> = listOf(
        stringResource(R.string.profile_return_to_selector) to onSwitchProfile,
        stringResource(R.string.tv_profile_edit_title) to onEditProfile,
        stringResource(R.string.devices_manage_button) to onDevices,
    ) + SETTINGS_PANELS.mapIndexed { i, (panel, title) ->
        (if (title == 0) FlavorVpn.settingsLabel() else stringResource(title)) to { lastSettingsIdx.intValue = 3 + i; openPanel.value = panel }
    }

    // The panel keeps the focus while it is open: BACK closes it, the D-pad never leaves it.
    Row(Modifier.fillMaxHeight().background(Color(0xF00A0A0A)).focusProperties { onExit = { cancelFocusChange() } }.focusGroup()) {
        // The entry column is 240dp wide and scrolls vertically, so all eleven entries stay
        // reachable on short screens.
        Column(
            Modifier.width(240.dp).fillMaxHeight().verticalScroll(rememberScrollState()).padding(top = 72.dp, start = 12.dp, end = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // An entry shows as selected only while a panel is open and it was the one that opened
            // it. No onLeft is passed, so Left on the list is not consumed here.
            entries.forEachIndexed { i, (label, action) ->
                PanelRow(label, null, settingsPanelFRs[i], selected = openPanel.value != PanelType.None && lastSettingsIdx.intValue == i, onClick = action)
            }
        }
        // With no panel open the Row holds the list alone and the panel box is skipped.
        if (openPanel.value == PanelType.None) return@Row
        Box(Modifier.width(540.dp).fillMaxHeight().padding(top = 72.dp, end = 24.dp).tourTarget(T_PANEL)) {
            when (openPanel.value) {
                PanelType.Addons -> AddonsPanel(closePanel)
                PanelType.Interface -> InterfacePanel(settingsVm, closePanel)
                // All three values land in PlaybackPanel, which draws the pickers itself. Its
                // remembered slots and offsets therefore survive a trip into a picker and back.
                PanelType.Playback, PanelType.LanguagePicker, PanelType.SubtitleColorPicker ->
                    PlaybackPanel(settingsVm, openPanel, settingsPanelFRs, lastSettingsIdx)
                PanelType.Account -> {
                    TvAccountScreen(onBack = closePanel, onOpenProfile = onEditProfile, onOpenDevices = onDevices)
                    // The account screen gets no tour from its own code here, so its page tour is
                    // added beside it.
                    PageTour(PAGE_SET_ACCOUNT, TourDevice.TV, remember { tvAccountTourSteps() })
                }
                PanelType.About -> AboutPanel(closePanel)
                PanelType.Help -> HelpPanel(closePanel)
                // Only dismissal is wired; the navigation callbacks are no-ops, so the VPN body
                // can act only within this panel or close it.
                PanelType.Vpn -> FlavorVpn.PanelBody(onDismiss = { closePanel() }, navigate = {}, pushSettingsOnce = {}, navigateToInfo = {})
                PanelType.Iptv -> {
                    // Remembered inside this branch, so a new requester is made each time the IPTV
                    // panel opens.
                    val iptvRowFR = remember { FocusRequester() }
                    LaunchedEffect(Unit) { requestIptvRowFocusAfterDelay(iptvRowFR) }
                    // The key-handler and refocus setters are ignored; Left from the panel goes
                    // back to the list through closePanel.
                    IptvTvPanel(setKeyHandler = {}, setRefocus = {}, onLeft = closePanel, firstFocus = iptvRowFR)
                }
                // Never reached, because of the early return above; it keeps the when exhaustive.
                PanelType.None -> Unit
            }
        }
    }
}

/** One focusable row of a panel: a label, an optional value, OK runs [onClick], Left [onLeft]. */
@Composable
private fun PanelRow(
    label: String,
    value: String?,
    focusRequester: FocusRequester? = null,
    selected: Boolean = false,
    onLeft: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // Set from tvClickable's focus callback; lit also covers a selected row, for bold text without
    // the focus fill.
    var focused by remember { mutableStateOf(false) }
    val lit = focused || selected
    // Fill priority is focus, then selection, then none. The key handler consumes only a key-down
    // that dpad() maps to D-pad Left, and only when onLeft is given; anything else returns false
    // and passes on.
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (focused) TvColors.PlayFill else if (selected) TvColors.SurfaceCard else Color.Transparent, RoundedCornerShape(8.dp))
            .let { if (focusRequester != null) it.focusRequester(focusRequester) else it }
            .onKeyEvent { e ->
                onLeft != null && e.nativeKeyEvent.action == AndroidKeyEvent.ACTION_DOWN &&
                    dpad(e.nativeKeyEvent.keyCode) == AndroidKeyEvent.KEYCODE_DPAD_LEFT && run { onLeft(); true }
            }
            .tvClickable(onClick = onClick, onFocusChanged = { focused = it })
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Text(label, Modifier.weight(1f), color = if (focused) TvColors.PlayText else TvColors.TextPrimary, fontSize = 15.sp, fontWeight = if (lit) FontWeight.SemiBold else FontWeight.Normal)
        if (value != null) Text(value, color = if (focused) TvColors.PlayText else TvColors.TextMeta, fontSize = 15.sp)
    }
}

/**
 * The heading at the top of each panel, 12dp above its first row.
 */
@Composable
private fun PanelTitle(text: String) {
    Text(text, Modifier.padding(bottom = 12.dp), color = TvColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
}

/**
 * A check mark for on, the localised "off" text otherwise; it is composable only because it reads
 * a string resource.
 */
@Composable
private fun onOff(on: Boolean): String = if (on) "\u2713" else stringResource(R.string.settings_off)

/**
 * "" is the "none" choice and "off" the subtitle "off" choice, matching the first entries the
 * language picker stores; any other code goes to LanguageNames.
 */
@Composable
private fun languageName(code: String): String = when (code) {
    "" -> stringResource(R.string.lang_none)
    "off" -> stringResource(R.string.lang_off)
    else -> LanguageNames.ofCode(code)
}

/**
 * Finds the SUBTITLE_COLORS entry whose value matches the stored colour and uses its label.
 * Otherwise it prints the colour as eight hex digits: -1 with no match becomes "#FFFFFFFF".
 */
private fun colorName(color: Int): String =
    SUBTITLE_COLORS.firstOrNull { it.second.toInt() == color }?.first ?: "#%08X".format(color)

/**
 * A list of rows with one highlighted row that the remote moves through [onKey] (the rows
 * themselves take no focus): [offset] is the first row shown, [selected] the highlighted one.
 */
@Composable
private fun SelectorList(
    rows: List<Pair<String, String?>>,
    headers: Set<Int>,
    selected: Int,
    offset: Int,
    visible: Int,
    focusRequester: FocusRequester,
    onKey: (KeyEvent) -> Boolean,
) {
    // Tracks focus of the whole list; no row is highlighted unless the list holds focus.
    var focused by remember { mutableStateOf(false) }
    // The column is the only focus target. Every D-pad key goes to onKey, which must move the slot
    // and offset itself; the rows only reflect them.
    Column(
        Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent(onKey)
            .focusable(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Draws the window offset through offset + visible - 1 and keeps absolute indices: offset
        // 3 with 11 visible draws rows 3 to 13, of which 7 and 10 are headings.
        rows.drop(offset).take(visible).forEachIndexed { i, (label, value) ->
            val index = offset + i
            // Headings are drawn in small upper-case text and can never be lit, even if selected
            // pointed at one.
            if (index in headers) {
                Text(label.uppercase(), Modifier.padding(start = 14.dp, top = 10.dp, bottom = 2.dp), color = TvColors.TextMeta, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            } else {
                // The highlighted row is the absolute index selected, not the window position i.
                val lit = focused && index == selected
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(if (lit) TvColors.PlayFill else Color.Transparent, RoundedCornerShape(8.dp))
                        .padding(horizontal = 14.dp, vertical = 9.dp),
                ) {
                    Text(label, Modifier.weight(1f), color = if (lit) TvColors.PlayText else TvColors.TextPrimary, fontSize = 15.sp)
                    if (value != null) Text(value, color = if (lit) TvColors.PlayText else TvColors.TextMeta, fontSize = 15.sp)
                }
            }
        }
    }
}

/**
 * Playback settings as one remote-driven list ([PlaybackKeyHandler]); the audio and subtitle
 * language rows open a language picker ([PickerLanguageKeyHandler]) and the subtitle colour rows a
 * colour picker ([SubtitleColorKeyHandler]) in its place.
 */
@Composable
private fun PlaybackPanel(
    settingsVm: SettingsViewModel,
    openPanel: MutableState<PanelType>,
    settingsPanelFRs: List<FocusRequester>,
    lastSettingsIdx: MutableIntState,
) {
    // Collected state; each change recomposes the rows and rebuilds the key handler with the
    // current values.
    val s by settingsVm.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    // The playback slot starts at 1 because row 0 is the Playback heading. The row acted on is
    // slot + offset: slot 5 at offset 3 is row 8, the preferred audio language.
    val pbSelectorSlot = remember { mutableIntStateOf(1) }
    val pbListOffset = remember { mutableIntStateOf(0) }
    // Slot and offset of the colour picker, used the same way as the playback pair;
    // PlaybackKeyHandler receives them.
    val ckSelectorSlot = remember { mutableIntStateOf(0) }
    val ckListOffset = remember { mutableIntStateOf(0) }
    // Slot and offset of the language picker; openPicker puts both back to 0 each time a picker
    // opens.
    val pkSelectorSlot = remember { mutableIntStateOf(0) }
    val pkListOffset = remember { mutableIntStateOf(0) }
    // Which subtitle colour the colour picker edits; PlaybackKeyHandler and
    // SubtitleColorKeyHandler share it.
    val colorPickerTarget = remember { mutableStateOf("text") }
    // Which language setting the picker edits; openPicker writes it, and the value
    // "subtitle_primary" changes the picker's first entry.
    val playbackLangTarget = remember { mutableStateOf("audio_primary") }
    // Focus requester of the playback list itself, shared with the focus helper used on entry and
    // on return from a picker.
    val playbackAutoplayFR = remember { FocusRequester() }
    val colorCylinderFR = remember { FocusRequester() }
    val langPickerFRs = remember { listOf(FocusRequester()) }
    // Used for Left or Back inside the playback list: it closes the panel and restores focus in
    // the entry list from the launched coroutine.
    val goBackToSettings: () -> Unit = {
        openPanel.value = PanelType.None
        scope.launch { goBackToSettingsFromPlayback(settingsPanelFRs, lastSettingsIdx) }
    }
    // Setting Playback brings the list back with its remembered slot and offset. Focus is
    // requested again here because the LaunchedEffect below does not rerun.
    val goBackToPlayback: () -> Unit = {
        openPanel.value = PanelType.Playback
        scope.launch { FocusPlaybackAutoplayAfterDelay(playbackAutoplayFR) }
    }
    // Keyed on Unit and placed above the when, so it runs only once, when PlaybackPanel enters;
    // switching to a picker and back does not repeat it.
    LaunchedEffect(Unit) { FocusPlaybackAutoplayAfterDelay(playbackAutoplayFR) }

    when (openPanel.value) {
        PanelType.LanguagePicker -> {
            // Only the primary subtitle picker starts with "off" (stored as "off"); every other
            // target starts with "none" (stored as "").
            val first = if (playbackLangTarget.value == "subtitle_primary") stringResource(R.string.lang_off) to "off" else stringResource(R.string.lang_none) to ""
            val pickerLangList = listOf(first) + WELCOME_LANGUAGES.map { LanguageNames.ofCode(it) to it }
            // With the default lock slot of 4 and a list of at least five entries, five rows show.
            // A three-entry list would give lockSlot 2, three rows, and 0 as the second handler
            // argument.
            val lockSlot = minOf(PICKER_LOCK_SLOT, pickerLangList.lastIndex)
            val selected = pkSelectorSlot.intValue + pkListOffset.intValue
            // This effect is inside the picker branch, which leaves the composition when the
            // picker closes, so it runs again on each opening.
            LaunchedEffect(Unit) { requestLangPickerFocusAfterDelay(langPickerFRs) }
            // Labels only, no headings; the window holds lockSlot + 1 rows. The handler gets the
            // list to store the chosen code, and goBackToPlayback to leave.
            SelectorList(
                pickerLangList.map { it.first to null }, emptySet(), selected, pkListOffset.intValue, lockSlot + 1, langPickerFRs[0],
                PickerLanguageKeyHandler(lockSlot, pickerLangList.size - 1 - lockSlot, goBackToPlayback, selected, pickerLangList, settingsVm, pkSelectorSlot, pkListOffset, playbackLangTarget),
            )
        }
        PanelType.SubtitleColorPicker -> {
            val selected = ckSelectorSlot.intValue + ckListOffset.intValue
            // Runs each time the colour picker opens, for the same reason as the language picker's
            // effect.
            LaunchedEffect(Unit) { requestColorCylinderFocusFirst(colorCylinderFR) }
            SelectorList(
                SUBTITLE_COLORS.map { it.first to null }, emptySet(), selected, ckListOffset.intValue, PICKER_LOCK_SLOT + 1, colorCylinderFR,
                SubtitleColorKeyHandler(PICKER_LOCK_SLOT, SUBTITLE_COLORS.size - 1 - PICKER_LOCK_SLOT, goBackToPlayback, selected, settingsVm, ckSelectorSlot, ckListOffset, colorPickerTarget),
            )
        }
        else -> {
            // The row order fixes PB_HEADERS (0, 7, 10, 19, 23) and the row indices
            // PlaybackKeyHandler acts on, so adding or moving a row means changing both. A player
            // other than "exoplayer" shows as external, and a popup time of 0 shows as off.
            val rows: List<Pair<String, String?>> = listOf(
                stringResource(R.string.settings_section_playback) to null,
                stringResource(R.string.settings_default_player) to if (s.defaultPlayer == "exoplayer") "ExoPlayer" else stringResource(R.string.player_external),
                stringResource(R.string.settings_autoplay_next) to onOff(s.autoplayNext),
                stringResource(R.string.settings_autoplay_previews) to onOff(s.autoplayPreviews),
                stringResource(R.string.settings_seek_step) to "${s.seekStepSeconds} s",
                stringResource(R.string.settings_next_popup) to if (s.nextPopupSeconds == 0) stringResource(R.string.settings_off) else "${s.nextPopupSeconds} s",
                stringResource(R.string.settings_autoplay_countdown) to "${s.autoplayCountdownSeconds} s",
                stringResource(R.string.settings_section_audio) to null,
                stringResource(R.string.settings_audio_preferred) to languageName(s.audioPreferredLanguage),
                stringResource(R.string.settings_audio_secondary) to languageName(s.audioSecondaryLanguage),
                stringResource(R.string.settings_section_subtitles) to null,
                stringResource(R.string.player_subtitles) to languageName(s.subtitleLanguage),
                stringResource(R.string.settings_subtitle_secondary) to languageName(s.subtitleSecondaryLanguage),
                stringResource(R.string.settings_subtitle_size) to "${s.subtitleTextSizePercent}%",
                stringResource(R.string.settings_subtitle_offset) to "${s.subtitleVerticalOffsetPercent}%",
                stringResource(R.string.settings_subtitle_bold) to onOff(s.subtitleBold),
                stringResource(R.string.settings_subtitle_text_color) to colorName(s.subtitleTextColor),
                stringResource(R.string.settings_subtitle_bg_color) to colorName(s.subtitleBackgroundColor),
                stringResource(R.string.settings_subtitle_outline_color) to colorName(s.subtitleOutlineColor),
                stringResource(R.string.settings_section_advanced) to null,
                stringResource(R.string.settings_tunneled_playback) to onOff(s.tunnelingEnabled),
                stringResource(R.string.settings_match_frame_rate) to onOff(s.frameRateMatching),
                stringResource(R.string.settings_video_decoder) to stringResource(if (s.videoDecoderMode == "hardware") R.string.decoder_hardware else R.string.decoder_software),
                stringResource(R.string.settings_default_language) to null,
                stringResource(R.string.settings_prefer_language_streams) to onOff(s.preferLanguageStreams),
            )
            // Absolute index of the highlighted playback row, passed to both the list and the key
            // handler.
            val selected = pbSelectorSlot.intValue + pbListOffset.intValue
            // Opens the language picker for target at its top entry by resetting both picker
            // counters before the switch.
            val openPicker: (String) -> Unit = { target ->
                playbackLangTarget.value = target
                pkSelectorSlot.intValue = 0; pkListOffset.intValue = 0
                openPanel.value = PanelType.LanguagePicker
            }
            Column {
                PanelTitle(stringResource(R.string.settings_section_playback))
                // The handler is built on every recomposition, so it always holds the current
                // settings values and the current selection.
                SelectorList(
                    rows, PB_HEADERS, selected, pbListOffset.intValue, PB_VISIBLE, playbackAutoplayFR,
                    PlaybackKeyHandler(
                        PB_LOCK_SLOT, rows.size - 1 - PB_LOCK_SLOT, PB_HEADERS, goBackToSettings, selected, settingsVm,
                        s.defaultPlayer, s.seekStepSeconds, s.nextPopupSeconds, s.autoplayCountdownSeconds,
                        s.subtitleTextSizePercent, s.subtitleVerticalOffsetPercent, s.videoDecoderMode,
                        s.autoplayNext, s.autoplayPreviews, s.preferLanguageStreams, openPicker, s.subtitleBold, scope,
                        s.tunnelingEnabled, s.frameRateMatching, pbSelectorSlot, pbListOffset, colorPickerTarget,
                        ckSelectorSlot, ckListOffset, openPanel, colorCylinderFR,
                    ),
                )
            }
            // The tour is shown only in the list branch, so it does not appear over a picker.
            PageTour(PAGE_SET_PLAYBACK, TourDevice.TV, remember { tvPlaybackTourSteps() })
        }
    }
}

/** Installed add-ons (switch on or off, remove) and installing one by its manifest URL. */
@Composable
private fun AddonsPanel(onLeft: () -> Unit, vm: AddonManagerViewModel = hiltViewModel()) {
    // Kept as State rather than a delegate, so the lambdas below read state.value when they run,
    // not when they were built.
    val state = vm.state.collectAsState()
    val addons = state.value.addons
    val fieldFR = remember { FocusRequester() }
    // The focus helper named for the Interface panel is reused here to put the first focus on the
    // URL field.
    LaunchedEffect(Unit) { requestInterfaceFirstFocusAfterDelay(fieldFR) }
    // A removed add-on takes its focused row along: the focus goes back to the field.
    val panelFocus = rememberPanelLeft(onLeft).first
    PanelFocusRescue(panelFocus, listOf(addons.size)) { fieldFR }
    // Read during composition because the view factory below is not composable and cannot read
    // resources.
    val hint = stringResource(R.string.addons_manifest_url_placeholder)
    Column(Modifier.panelBody(panelFocus), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        PanelTitle(stringResource(R.string.addons_title))
        // A platform text field, so the TV's keyboard types into it; Enter that the field leaves
        // unused installs.
        AndroidView(
            factory = { context ->
                EditText(context).apply {
                    // Text is set before the watcher is attached, so the initial value is not sent
                    // back to the view model as an edit.
                    isSingleLine = true
                    this.hint = hint
                    setText(state.value.installUrl)
                    addTextChangedListener(AddonsInstallUrlTextWatcher(vm))
                }
            },
            update = { if (it.text.toString() != state.value.installUrl) it.setText(state.value.installUrl) },
            modifier = Modifier.fillMaxWidth().focusRequester(fieldFR).onKeyEvent(AddonsInstallUrlKeyListener(vm, state)).tourTarget(T_ADDONS_INSTALL),
        )
        // While an install runs the label changes and OK does nothing, so the same install is not
        // started twice; Left on this row closes the panel.
        PanelRow(stringResource(if (state.value.isInstalling) R.string.addons_installing else R.string.addons_install), null, onLeft = onLeft) {
            if (!state.value.isInstalling) vm.installAddon()
        }
        // The view model's error text, shown in red under the install row as long as state.error
        // is not null.
        state.value.error?.let { Text(it, color = TvColors.BrandRed, fontSize = 13.sp) }
        if (addons.isEmpty()) Text(stringResource(R.string.addons_none), color = TvColors.TextMeta, fontSize = 14.sp)
        // The item content is rebuilt only when the list, the view model or onLeft changes.
        val content = remember(addons, vm, onLeft) { AddonItemContent(addons, vm, onLeft) }
        LazyColumn(Modifier.fillMaxWidth().tourTarget(T_ADDONS_LIST)) {
            // Keys come from each add-on's id, so rows keep their identity when entries are
            // removed or reordered.
            items(addons.size, key = AddonItemsKey({ it.id }, addons), contentType = AddonItemsContentType({ "addon" }, addons)) { content(this, it) }
        }
    }
    PageTour(PAGE_ADDONS, TourDevice.TV, remember { tvAddonsTourSteps() })
}

/** App language, which tabs show, background play and the update check. */
@Composable
private fun InterfacePanel(vm: SettingsViewModel, onLeft: () -> Unit) {
    val s by vm.uiState.collectAsState()
    val interfaceFirstFR = remember { FocusRequester() }
    LaunchedEffect(Unit) { requestInterfaceFirstFocusAfterDelay(interfaceFirstFR) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        PanelTitle(stringResource(R.string.settings_section_interface))
        // An empty app language means system default, which shows the localised "system default"
        // text instead of a language name.
        val language = s.appLanguage.ifEmpty { stringResource(R.string.lang_system_default) }
        // OK moves to the next entry of WELCOME_LANGUAGES with wrap-around. From system default,
        // indexOf gives -1, so (−1 + 1) % size selects the first language; the last entry wraps to
        // the first.
        PanelRow(stringResource(R.string.settings_app_language), if (s.appLanguage.isEmpty()) language else LanguageNames.ofCode(language), interfaceFirstFR, onLeft = onLeft) {
            // OK steps through the app's languages.
            vm.setAppLanguage(WELCOME_LANGUAGES[(WELCOME_LANGUAGES.indexOf(s.appLanguage) + 1) % WELCOME_LANGUAGES.size])
        }
        PanelRow(stringResource(R.string.settings_show_live_tv_tab), onOff(s.showLiveTvTab), onLeft = onLeft) { vm.setShowLiveTvTab(!s.showLiveTvTab) }
        // The adult-content row exists only when the content policy allows it.
        if (ContentPolicy.adultAllowed) {
            PanelRow(stringResource(R.string.settings_show_adult_content), onOff(s.showAdultContent), onLeft = onLeft) { vm.setShowAdultContent(!s.showAdultContent) }
        }
        PanelRow(stringResource(R.string.settings_background_play), onOff(s.backgroundPlay), onLeft = onLeft) { vm.setBackgroundPlay(!s.backgroundPlay) }
        // The update-check label and action come from FlavorUpdates, so they depend on the build
        // flavor.
        PanelRow(FlavorUpdates.checkLabel(), null, onLeft = onLeft) { FlavorUpdates.checkNow() }
    }
    PageTour(PAGE_SET_INTERFACE, TourDevice.TV, remember { tvInterfaceTourSteps() })
}

/** The app's version and its legal documents. */
@Composable
private fun AboutPanel(onLeft: () -> Unit) {
    val scope = rememberCoroutineScope()
    val aboutFirstFR = remember { FocusRequester() }
    val aboutSecondFR = remember { FocusRequester() }
    // The legal document shown in a dialog; null means no dialog.
    var doc by remember { mutableStateOf<LegalDocId?>(null) }
    LaunchedEffect(Unit) { requestInterfaceFirstFocusAfterDelay(aboutFirstFR) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        PanelTitle(stringResource(R.string.settings_section_about))
        // The version comes from the build configuration at compile time.
        Text(stringResource(R.string.settings_version, BuildConfig.VERSION_NAME), Modifier.padding(start = 14.dp, bottom = 8.dp), color = TvColors.TextMeta, fontSize = 14.sp)
        PanelRow(stringResource(R.string.legal_terms), null, aboutFirstFR, onLeft = onLeft) { doc = LegalDocId.Terms }
        PanelRow(stringResource(R.string.legal_privacy), null, aboutSecondFR, onLeft = onLeft) { doc = LegalDocId.Privacy }
        PanelRow(FlavorUpdates.checkLabel(), null, onLeft = onLeft) { FlavorUpdates.checkNow() }
    }
    // The dialog's close callback clears doc and passes the shown document to the refocus, so
    // focus can return to whichever row opened it, Terms or Privacy.
    doc?.let { shown ->
        LegalDocumentDialog(shown, LegalLayout.Tv) {
            doc = null
            scope.launch { focusAboutDocument(shown, aboutFirstFR, aboutSecondFR) }
        }
    }
    PageTour(PAGE_SET_ABOUT, TourDevice.TV, remember { tvAboutTourSteps() })
}

/** The questions and answers, and the support QR code. */
@Composable
private fun HelpPanel(onLeft: () -> Unit) {
    val scope = rememberCoroutineScope()
    // One requester, for the FAQ row; refocusHelp is always called with index 0.
    val helpFRs = remember { listOf(FocusRequester()) }
    var faqOpen by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { refocusHelp(helpFRs, 0) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        PanelTitle(stringResource(R.string.help_faq))
        PanelRow(stringResource(R.string.help_faq), null, helpFRs[0], onLeft = onLeft) { faqOpen = true }
        Spacer(Modifier.size(16.dp))
        SupportSettingsFooter(compact = true)
    }
    // Closing the FAQ dialog puts focus back on the FAQ row through the same helper as on entry.
    if (faqOpen) {
        HelpFaqDialog(LegalLayout.Tv, onClose = {
            faqOpen = false
            scope.launch { refocusHelp(helpFRs, 0) }
        })
    }
}
