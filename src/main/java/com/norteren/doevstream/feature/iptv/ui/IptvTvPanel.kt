package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.feature.iptv.R
import com.norteren.doevstream.feature.iptv.data.PlaylistInput
import com.norteren.doevstream.feature.iptv.handoff.HandoffReceiveContent
import com.norteren.doevstream.feature.iptv.handoff.HandoffScale
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel
import com.norteren.doevstream.feature.iptv.handoff.ReceiveState
import kotlinx.coroutines.delay
import kotlin.math.abs

/** The [PanelFocus] of the side panel being composed; null outside a panel. */
val LocalPanelFocus: ProvidableCompositionLocal<PanelFocus?> = compositionLocalOf { null }

/**
 * The panel's focus record and the modifier its items carry: D-pad Left on an item with nothing
 * beside it on its line leaves the panel through [onLeft].
 */
@Composable
fun rememberPanelLeft(onLeft: () -> Unit): Pair<PanelFocus, Modifier> {
    val focus = remember { PanelFocus() }
    val left by rememberUpdatedState(onLeft)
    val modifier = remember(focus) {
        Modifier.onKeyEvent { e ->
            if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionLeft) {
                left()
                true
            } else {
                false
            }
        }
    }
    return focus to modifier
}

/** The panel's body: records whether focus is inside it. */
fun Modifier.panelBody(panelFocus: PanelFocus): Modifier =
    onFocusChanged { panelFocus.inside = it.hasFocus }

/**
 * When one of [keys] changes and the focused item went away with it, focus goes back into the
 * panel at [target].
 */
@Composable
fun PanelFocusRescue(panelFocus: PanelFocus, keys: List<Any?>, target: () -> FocusRequester) {
    // Read while composing, before the change removes any node.
    val wasInside = panelFocus.inside
    val to by rememberUpdatedState(target)
    LaunchedEffect(keys) {
        if (!wasInside) return@LaunchedEffect
        withFrameNanos { }
        if (!panelFocus.inside) runCatching { to().requestFocus() }
    }
}

/**
 * Registers the item's place in the panel so Left/Right move only along its own line
 * ([PanelLeftOutHandler]); Left with nothing beside it goes on to the panel's left modifier.
 */
@Composable
private fun Modifier.panelItem(): Modifier {
    val focus = LocalPanelFocus.current ?: return this
    val key = remember { Any() }
    val focusManager = LocalFocusManager.current
    val handler = remember(focus, key, focusManager) { PanelLeftOutHandler(focus, key, focusManager) }
    DisposableEffect(focus, key) { onDispose { PanelRectDisposable(focus, key).dispose() } }
    return onGloballyPositioned { focus.rects[key] = it.boundsInRoot() }
        .onKeyEvent { e ->
            val me = focus.rects[key]
            val leftOut = e.key == Key.DirectionLeft && me != null && focus.rects.none { (k, r) ->
                k !== key && abs(r.center.y - me.center.y) < me.height / 2f && r.right <= me.left + 1f
            }
            if (leftOut) false else handler(e)
        }
}

/** A focusable chip of the panel; [selected] draws it filled, a disabled chip ignores clicks. */
@Composable
fun PanelChip(
    label: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(6.dp)
    Text(
        label,
        modifier = modifier
            .panelItem()
            .clip(shape)
            .background(
                when {
                    focused -> Color.White
                    selected -> Color.White.copy(alpha = 0.22f)
                    else -> Color.White.copy(alpha = 0.08f)
                },
            )
            .clickable(interaction, null, enabled = enabled, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = when {
            focused -> Color.Black
            enabled -> Color.White
            else -> Color.White.copy(alpha = 0.4f)
        },
        fontSize = 9.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
    )
}

/**
 * A text field of the panel, typed into from the on-screen keyboard (the host's key handler) or
 * a hardware keyboard: characters through [onChar], Backspace through [onBackspace], Enter through
 * [onDone]. [focused] marks it as the field the keyboard types into; [secret] hides the value.
 */
@Composable
fun PanelFieldBox(
    label: String,
    value: String,
    secret: Boolean,
    focused: Boolean,
    modifier: Modifier = Modifier,
    onFocus: () -> Unit,
    onChar: (String) -> Unit,
    onBackspace: () -> Unit,
    onDone: () -> Unit,
) {
    val panel = LocalPanelFocus.current
    val interaction = remember { MutableInteractionSource() }
    val hasFocus by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(6.dp)
    Column(
        modifier
            .panelItem()
            .fillMaxWidth()
            .onFocusChanged { if (it.isFocused) onFocus() }
            .onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                when (e.key) {
                    Key.Backspace -> { onBackspace(); true }
                    Key.Enter, Key.NumPadEnter -> { onDone(); true }
                    Key.DirectionCenter -> { panel?.toKeyboard?.invoke(); true }
                    else -> {
                        val cp = e.utf16CodePoint
                        if (cp > 0 && !Character.isISOControl(cp)) {
                            onChar(String(Character.toChars(cp))); true
                        } else {
                            false
                        }
                    }
                }
            }
            .focusable(interactionSource = interaction)
            .clip(shape)
            .border(1.dp, if (hasFocus || focused) Color.White else Color.White.copy(alpha = 0.3f), shape)
            .background(Color.White.copy(alpha = 0.06f))
            .padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        Text(label, color = Color.White.copy(alpha = 0.6f), fontSize = 7.sp)
        Text(
            if (secret) "\u2022".repeat(value.length) else value,
            color = Color.White,
            fontSize = 9.sp,
        )
    }
}

/**
 * IPTV playlists as a D-pad driven TV side panel: receive a playlist from the phone, add an M3U
 * playlist through the on-screen keyboard, and per playlist refresh, rename and remove.
 * The host's on-screen keyboard types through [setKeyHandler] ("\b" deletes a character,
 * "\u21b5" commits, "\u2326" clears the field).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun IptvTvPanel(
    setKeyHandler: (((String) -> Unit)?) -> Unit,
    setRefocus: ((() -> Unit)?) -> Unit,
    onLeft: () -> Unit,
    onKeyboardWanted: (Boolean) -> Unit = {},
    firstFocus: FocusRequester,
    model: IptvSettingsViewModel = hiltViewModel(),
    handoff: IptvHandoffViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val playlists by model.playlists.collectAsState(emptyList())
    val busy by model.busy.collectAsState()
    val adding by model.adding.collectAsState()
    val message by model.message.collectAsState()
    val receive by handoff.receive.collectAsState()
    // A pending receive and the keyboard end with the panel.
    DisposableEffect(Unit) {
        onDispose {
            handoff.cancelReceive()
            onKeyboardWanted(false)
        }
    }
    // The field the keyboard types into: "name", "url", "epg" of the add form, or "rename".
    var field by remember { mutableStateOf<String?>(null) }
    var addOpen by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    var epg by remember { mutableStateOf("") }
    var renaming by remember { mutableStateOf<String?>(null) }
    var renameText by remember { mutableStateOf("") }
    var pendingRemove by remember { mutableStateOf<String?>(null) }
    val fieldFocus = remember { FocusRequester() }
    val confirmRemoveFocus = remember { FocusRequester() }
    LaunchedEffect(field) { onKeyboardWanted(field != null) }

    fun edit(change: (String) -> String) {
        when (field) {
            "name" -> name = change(name)
            "url" -> url = change(url)
            "epg" -> epg = change(epg)
            "rename" -> renameText = change(renameText)
        }
    }
    // M3U needs a URL starting with "http"; name and guide are optional.
    fun save() {
        if (!url.trim().startsWith("http")) return
        model.add(PlaylistInput.M3u(name, url.trim(), epg.trim().ifEmpty { null }, null)) { ok ->
            if (ok) {
                addOpen = false
                name = ""; url = ""; epg = ""
            }
        }
        field = null
    }
    fun commit() {
        val id = renaming
        if (field == "rename" && id != null) {
            model.rename(id, renameText)
            renaming = null
            field = null
        } else if (field != null) {
            save()
        }
    }
    val onKey by rememberUpdatedState<(String) -> Unit> { key ->
        when (key) {
            "\b" -> edit { it.dropLast(1) }
            "\u21b5" -> commit()
            "\u2326" -> edit { "" }
            else -> edit { it + key }
        }
    }
    val refocus by rememberUpdatedState<() -> Unit> {
        runCatching { if (field != null) fieldFocus.requestFocus() else firstFocus.requestFocus() }
    }
    DisposableEffect(Unit) {
        setKeyHandler { onKey(it) }
        setRefocus { refocus() }
        onDispose {
            setKeyHandler(null)
            setRefocus(null)
        }
    }
    LaunchedEffect(Unit) {
        // Lets the panel lay out before taking focus.
        delay(120L)
        runCatching { firstFocus.requestFocus() }
    }

    val (panelFocus, leftModifier) = rememberPanelLeft(onLeft)
    PanelFocusRescue(panelFocus, listOf(addOpen, renaming, pendingRemove, playlists.size, receive, busy)) {
        if (field != null) fieldFocus else if (pendingRemove != null) confirmRemoveFocus else firstFocus
    }
    val dim = Color.White.copy(alpha = 0.6f)
    CompositionLocalProvider(LocalPanelFocus provides panelFocus) {
        Column(
            modifier = Modifier.panelBody(panelFocus).fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Text(
                stringResource(R.string.iptv_settings_title),
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(stringResource(R.string.iptv_device_only), color = dim, fontSize = 8.sp, lineHeight = 10.sp)
            if (receive != ReceiveState.Idle) {
                HandoffReceiveContent(
                    receive,
                    HandoffScale.Panel,
                    { handoff.cancelReceive() },
                    {
                        handoff.cancelReceive()
                        handoff.startReceive()
                    },
                    leftModifier,
                ) { code -> context.getString(R.string.iptv_handoff_waiting_hint, code) }
            } else {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    PanelChip(
                        stringResource(R.string.iptv_handoff_receive),
                        Modifier.focusRequester(firstFocus).then(leftModifier),
                        true,
                    ) { handoff.startReceive() }
                    PanelChip(stringResource(R.string.iptv_add), leftModifier, addOpen) {
                        addOpen = !addOpen
                        field = if (addOpen) "url" else null
                    }
                }
            }
            if (addOpen) {
                PanelFieldBox(
                    stringResource(R.string.iptv_field_url), url, false, field == "url",
                    (if (field == "url") Modifier.focusRequester(fieldFocus) else Modifier).then(leftModifier),
                    { field = "url" }, { url += it }, { url = url.dropLast(1) }, { save() },
                )
                PanelFieldBox(
                    stringResource(R.string.iptv_field_name), name, false, field == "name",
                    (if (field == "name") Modifier.focusRequester(fieldFocus) else Modifier).then(leftModifier),
                    { field = "name" }, { name += it }, { name = name.dropLast(1) }, { save() },
                )
                PanelFieldBox(
                    stringResource(R.string.iptv_field_epg), epg, false, field == "epg",
                    (if (field == "epg") Modifier.focusRequester(fieldFocus) else Modifier).then(leftModifier),
                    { field = "epg" }, { epg += it }, { epg = epg.dropLast(1) }, { save() },
                )
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (adding) {
                        Text(stringResource(R.string.iptv_refreshing), color = dim, fontSize = 8.sp)
                    } else {
                        PanelChip(stringResource(R.string.iptv_save), leftModifier, true, url.trim().startsWith("http")) { save() }
                        PanelChip(stringResource(R.string.iptv_cancel), leftModifier) {
                            addOpen = false
                            field = null
                        }
                    }
                }
            }
            // Xtream accounts, extra guides and vault sync: the full settings in their dialog.
            IptvSettingsRow(leftModifier, isTv = true)
            message?.let { Text(reasonText(it), color = Color(0xFFCF6679), fontSize = 8.sp) }
            if (playlists.isEmpty() && !addOpen) {
                Text(stringResource(R.string.iptv_empty), color = dim, fontSize = 9.sp)
            }
            for (playlist in playlists) {
                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(
                        playlist.name + " \u00b7 " + stringResource(R.string.iptv_channels_count, playlist.channelCount),
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    if (renaming == playlist.id) {
                        PanelFieldBox(
                            stringResource(R.string.iptv_field_name), renameText, false, true,
                            Modifier.focusRequester(fieldFocus).then(leftModifier),
                            { field = "rename" }, { renameText += it }, { renameText = renameText.dropLast(1) },
                            { commit() },
                        )
                    } else if (pendingRemove == playlist.id) {
                        Text(stringResource(R.string.iptv_remove_confirm, playlist.name), color = dim, fontSize = 8.sp)
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            PanelChip(stringResource(R.string.iptv_remove), Modifier.focusRequester(confirmRemoveFocus).then(leftModifier), true) {
                                model.remove(playlist.id)
                                pendingRemove = null
                            }
                            PanelChip(stringResource(R.string.iptv_cancel), leftModifier) { pendingRemove = null }
                        }
                    } else {
                        // While busy, the Refresh chip reads "Refreshing…" in place and so keeps the focus.
                        val refreshing = playlist.id in busy
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            PanelChip(stringResource(if (refreshing) R.string.iptv_refreshing else R.string.iptv_refresh), leftModifier) {
                                if (!refreshing) model.refresh(playlist.id)
                            }
                            if (!refreshing) {
                                PanelChip(stringResource(R.string.iptv_rename), leftModifier) {
                                    renaming = playlist.id
                                    renameText = playlist.name
                                    field = "rename"
                                }
                                PanelChip(stringResource(R.string.iptv_remove), leftModifier) { pendingRemove = playlist.id }
                            }
                        }
                    }
                }
            }
        }
    }
}
