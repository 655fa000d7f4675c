/*
 * Renders the VPN options panel by collecting the VPN and handoff view model flows as state and
 * keeping local state for renaming, remove confirmation, licenses, the paste dialog and import
 * errors. It registers a key handler and a refocus callback with the host on entering composition
 * and clears both on leaving. Text from the on-screen keyboard reaches the inline rename field
 * through that handler. Connect requests go through the system VPN consent launcher when consent
 * is still needed. While a handoff receive or send is in progress, its content replaces the add
 * chips.
 */
package com.norteren.doevstream.feature.vpn.ui

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.feature.iptv.handoff.HandoffReceiveContent
import com.norteren.doevstream.feature.iptv.handoff.HandoffScale
import com.norteren.doevstream.feature.iptv.handoff.HandoffSendContent
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel
import com.norteren.doevstream.feature.iptv.handoff.ReceiveState
import com.norteren.doevstream.feature.iptv.handoff.SendState
import com.norteren.doevstream.feature.iptv.ui.LocalPanelFocus
import com.norteren.doevstream.feature.iptv.ui.PanelChip
import com.norteren.doevstream.feature.iptv.ui.PanelFieldBox
import com.norteren.doevstream.feature.iptv.ui.PanelFocusRescue
import com.norteren.doevstream.feature.iptv.ui.panelBody
import com.norteren.doevstream.feature.iptv.ui.rememberPanelLeft
import com.norteren.doevstream.feature.vpn.R
import com.norteren.doevstream.feature.vpn.VpnConfigError
import com.norteren.doevstream.feature.vpn.VpnMode
import com.norteren.doevstream.feature.vpn.VpnStatus
import kotlinx.coroutines.delay

/**
 * VPN options as a D-pad driven TV panel: status, connect chips, handoff,
 * the profile list with inline rename/remove, mode, kill switch, sync,
 * IP check and licenses.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun VpnTvPanelBody(
    setKeyHandler: (((String) -> Unit)?) -> Unit,
    setRefocus: ((() -> Unit)?) -> Unit,
    onLeft: () -> Unit,
    onKeyboardWanted: (Boolean) -> Unit = {},
    firstFocus: FocusRequester,
    isPhone: Boolean = false,
    model: VpnViewModel = hiltViewModel(),
    handoff: IptvHandoffViewModel = hiltViewModel(),
) {
    // Used to read an imported document and to format the receive waiting hint.
    val context = LocalContext.current
    // Each flow is collected as state, so any change in the model recomposes the panel.
    val profiles by model.profiles.collectAsState()
    val settings by model.settings.collectAsState()
    val status by model.status.collectAsState()
    val error by model.error.collectAsState()
    val ipCheck by model.ipCheck.collectAsState()
    val vaultSyncOn by model.vaultSyncOn.collectAsState()
    val receive by handoff.receive.collectAsState()
    val send by handoff.send.collectAsState()
    // On leaving composition, a receive in progress is cancelled and the host is told the keyboard
    // is no longer wanted, so neither outlives the panel.
    DisposableEffect(Unit) {
        onDispose {
            handoff.cancelReceive()
            onKeyboardWanted(false)
        }
    }
    // the profile being renamed; its row is swapped for an inline field
    var renaming by remember { mutableStateOf<String?>(null) }
    var renameText by remember { mutableStateOf("") }
    // The id of the profile waiting for remove confirmation. Each of these holds a single id, so
    // at most one row is being renamed and one is being confirmed.
    var pendingRemove by remember { mutableStateOf<String?>(null) }
    var showLicenses by remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }
    // Result of the last file import. Starting a new add clears it.
    var configError by remember { mutableStateOf<VpnConfigError?>(null) }
    // (handoff key, profile name) of the last send, kept for a retry
    var pendingSend by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Attached to the inline rename field. Refocus and focus rescue pick it while renaming is set.
    val renameFocus = remember { FocusRequester() }
    // Keyed on renaming, so entering and leaving rename mode each tell the host whether to show
    // the on-screen keyboard.
    LaunchedEffect(renaming) {
        onKeyboardWanted(renaming != null)
    }
    // Time in milliseconds, passed to statusText. The loop below updates it every 15 seconds until
    // the effect is cancelled when the panel leaves composition.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // keeps the time shown in the status line current
    LaunchedEffect(Unit) {
        while (true) {
            delay(15000L)
            now = System.currentTimeMillis()
        }
    }
    // on-screen keyboard keys while renaming: backspace, enter saves, delete clears
    val onKey by rememberUpdatedState<(String) -> Unit> { key ->
        val id = renaming ?: return@rememberUpdatedState
        // Any other key is appended, for example "a" turns "Hom" into "Hom" + "a" = "Homa".
        when (key) {
            "\b" -> { renameText = renameText.dropLast(1) }
            "\u21b5" -> {
                // Enter saves the name through the model and closes rename mode.
                model.rename(id, renameText)
                renaming = null
            }
            "\u2326" -> { renameText = "" }
            else -> { renameText = renameText + key }
        }
    }
    // requestFocus throws when the requester is not attached to a node yet, so the error is
    // swallowed and the call simply does nothing.
    val refocus by rememberUpdatedState<() -> Unit> {
        try {
            if (renaming != null) renameFocus.requestFocus() else firstFocus.requestFocus()
        } catch (e: Throwable) {
        }
    }
    // Registered once. The host receives wrappers that read onKey and refocus through updated
    // state, so later recompositions need no re-registration. Both are cleared on dispose so the
    // host does not call into a removed panel.
    DisposableEffect(Unit) {
        setKeyHandler { onKey(it) }
        setRefocus { refocus() }
        onDispose {
            setKeyHandler(null)
            setRefocus(null)
        }
    }
    // let the panel lay out before taking focus
    LaunchedEffect(Unit) {
        // Waits 120 ms. If the chip is still not attached, the failure is ignored.
        delay(120L)
        try {
            firstFocus.requestFocus()
        } catch (e: Throwable) {
        }
    }
    // Only RESULT_OK from the consent screen continues to connect. Cancelling it leaves the VPN
    // disconnected.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) model.connect()
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        val text = runCatching {
            context.contentResolver.openInputStream(uri)?.use {
                // The whole stream is read, but only the first 64000 bytes are decoded as UTF-8. A
                // multi-byte character cut at that boundary decodes as a replacement character.
                String(it.readBytes().take(64000).toByteArray(), Charsets.UTF_8)
            }
        }.getOrNull()
        // A read failure or a null stream gives INVALID. Otherwise the text is added with an empty
        // name, and whatever add returns becomes configError, so a null result clears the message.
        configError = if (text == null) VpnConfigError.INVALID else model.add("", text)
    }

    // asks for the system VPN consent first when it is still needed
    fun connect() {
        // When another VPN is active, the consent intent is skipped. When permissionIntent returns
        // null, the model connects at once.
        val intent = if (model.anotherVpnActive()) null else model.permissionIntent()
        if (intent != null) {
            permissionLauncher.launch(intent)
            return
        }
        model.connect()
    }

    // leftModifier is built from onLeft and is attached to every chip and field below. panelFocus
    // is provided to them through LocalPanelFocus.
    val (panelFocus, leftModifier) = rememberPanelLeft(onLeft)
    // The list holds the values whose changes add, remove or swap focusable rows. status::class
    // counts only a change in the kind of status, not changes to its fields.
    PanelFocusRescue(
        panelFocus,
        listOf(renaming, pendingRemove, profiles.size, settings.enabled, status::class, receive, send, showLicenses),
    ) { if (renaming != null) renameFocus else firstFocus }
    val dim = Color.White.copy(alpha = 0.6f)
    CompositionLocalProvider(LocalPanelFocus provides panelFocus) {
        Column(
            modifier = Modifier.panelBody(panelFocus).fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            // Takes now, so the line is recomputed on each 15-second tick.
            Text(
                statusText(status, now),
                color = if (status is VpnStatus.Connected) Color(0xFF81C784) else Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
            // A connect error is hidden while the status is Connected.
            error?.let {
                if (status !is VpnStatus.Connected) {
                    Text(connectErrorText(it), color = Color(0xFFCF6679), fontSize = 8.sp)
                }
            }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // One chip, Disconnect or Connect, carries firstFocus: swapping two chips took the
                // focus out of the panel.
                val on = settings.enabled && status != VpnStatus.OtherVpn
                PanelChip(
                    stringResource(if (on) R.string.vpn_disconnect else R.string.vpn_connect),
                    Modifier.focusRequester(firstFocus).then(leftModifier),
                    true,
                    on || profiles.isNotEmpty(),
                ) { if (on) model.disconnect() else connect() }
                // Reconnect shows only when the VPN is left enabled but the status has dropped to
                // Disconnected.
                if (status == VpnStatus.Disconnected && settings.enabled) {
                    PanelChip(stringResource(R.string.vpn_reconnect), leftModifier) { connect() }
                }
            }
            Toggle(stringResource(R.string.vpn_auto_connect), settings.autoConnect, leftModifier) {
                model.setAutoConnect(!settings.autoConnect)
            }
            Text(
                stringResource(R.string.vpn_configs),
                color = Color.White,
                fontSize = 9.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(stringResource(R.string.vpn_help), color = dim, fontSize = 8.sp, lineHeight = 10.sp)
            // Receive content wins over send content. The add chips appear only when both are
            // Idle. Retry cancels the current receive before starting a new one for the same kind.
            if (receive != ReceiveState.Idle) {
                HandoffReceiveContent(
                    receive,
                    HandoffScale.Panel,
                    { handoff.cancelReceive() },
                    {
                        handoff.cancelReceive()
                        handoff.startReceive(expectKind = "vpn")
                    },
                    leftModifier,
                ) { code -> context.getString(R.string.vpn_waiting_hint, code) }
            } else if (send != SendState.Idle) {
                HandoffSendContent(
                    send,
                    HandoffScale.Panel,
                    { handoff.chooseTv(it) },
                    { handoff.confirmSend() },
                    { pendingSend?.let { (key, name) -> handoff.startSend(key, name) } },
                    { handoff.dismissSend() },
                    leftModifier,
                )
            } else {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The TV form receives a config from a phone. The phone form imports a file or
                    // opens the settings dialog at the end of this function.
                    if (!isPhone) {
                        PanelChip(stringResource(R.string.vpn_add_from_phone), leftModifier, true) {
                            configError = null
                            handoff.startReceive(expectKind = "vpn")
                        }
                    } else {
                        PanelChip(stringResource(R.string.vpn_import_file), leftModifier, true) {
                            configError = null
                            // Any MIME type is accepted, and validity is left to model.add.
                            importLauncher.launch(arrayOf("*/*"))
                        }
                        PanelChip(stringResource(R.string.vpn_paste), leftModifier) { showSettings = true }
                    }
                }
            }
            configError?.let {
                Text(configErrorText(it), color = Color(0xFFCF6679), fontSize = 8.sp)
            }
            if (profiles.isEmpty()) {
                Text(stringResource(R.string.vpn_empty), color = dim, fontSize = 9.sp)
            }
            for (profile in profiles) {
                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    // The active profile's name is followed by a middle dot and the active label.
                    val activeMark = if (settings.activeId == profile.id) {
                        " \u00b7 " + stringResource(R.string.vpn_active)
                    } else {
                        ""
                    }
                    Text(
                        profile.name + activeMark,
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Rename is checked before remove confirmation, so rename mode wins if both
                    // name the same row.
                    if (renaming == profile.id) {
                        // The field's callbacks edit the same renameText as onKey, so on-screen
                        // and host keys stay in step. Its submit saves just like the Save chip.
                        PanelFieldBox(
                            stringResource(R.string.vpn_field_name),
                            renameText,
                            false,
                            true,
                            Modifier.focusRequester(renameFocus).then(leftModifier),
                            {},
                            { renameText = renameText + it },
                            { renameText = renameText.dropLast(1) },
                            {
                                model.rename(profile.id, renameText)
                                renaming = null
                            },
                        )
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            PanelChip(stringResource(R.string.vpn_save), leftModifier, true) {
                                model.rename(profile.id, renameText)
                                renaming = null
                            }
                            PanelChip(stringResource(R.string.vpn_cancel), leftModifier) { renaming = null }
                        }
                    } else if (pendingRemove == profile.id) {
                        // The confirmation replaces the row's chips until Cancel or Remove clears
                        // pendingRemove.
                        Text(
                            stringResource(R.string.vpn_remove_confirm, profile.name),
                            color = Color.White,
                            fontSize = 9.sp,
                        )
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            PanelChip(stringResource(R.string.vpn_cancel), leftModifier) { pendingRemove = null }
                            PanelChip(stringResource(R.string.vpn_remove), leftModifier, true) {
                                model.remove(profile.id)
                                pendingRemove = null
                            }
                        }
                    } else {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // Use is hidden for the profile that is already active.
                            if (settings.activeId != profile.id) {
                                PanelChip(stringResource(R.string.vpn_use), leftModifier) { model.use(profile.id) }
                            }
                            PanelChip(stringResource(R.string.vpn_rename), leftModifier) {
                                renameText = profile.name
                                renaming = profile.id
                            }
                            PanelChip(stringResource(R.string.vpn_remove), leftModifier) {
                                pendingRemove = profile.id
                            }
                            if (isPhone) {
                                PanelChip(stringResource(R.string.vpn_send_tv), leftModifier) {
                                    // The key is a fixed prefix followed by the profile id.
                                    // pendingSend is stored before startSend, so Retry resends
                                    // this same profile.
                                    val key = "__ext__:vpn:" + profile.id
                                    pendingSend = Pair(key, profile.name)
                                    handoff.startSend(key, profile.name)
                                }
                            }
                        }
                    }
                }
            }
            Text(
                stringResource(R.string.vpn_mode_title),
                color = Color.White,
                fontSize = 9.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Each chip shows as selected when it matches the current mode.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                PanelChip(
                    stringResource(R.string.vpn_mode_app),
                    leftModifier,
                    settings.mode == VpnMode.APP_ONLY,
                ) { model.setMode(VpnMode.APP_ONLY) }
                PanelChip(
                    stringResource(R.string.vpn_mode_device),
                    leftModifier,
                    settings.mode == VpnMode.WHOLE_DEVICE,
                ) { model.setMode(VpnMode.WHOLE_DEVICE) }
            }
            Text(
                stringResource(
                    if (settings.mode == VpnMode.APP_ONLY) R.string.vpn_mode_app_desc else R.string.vpn_mode_device_desc
                ),
                color = dim,
                fontSize = 8.sp,
                lineHeight = 10.sp,
            )
            Toggle(stringResource(R.string.vpn_kill_switch), settings.killSwitch, leftModifier) {
                model.setKillSwitch(!settings.killSwitch)
            }
            Text(stringResource(R.string.vpn_kill_switch_desc), color = dim, fontSize = 8.sp, lineHeight = 10.sp)
            // The sync toggle and its description appear only while vaultSyncOn is true.
            if (vaultSyncOn) {
                Toggle(stringResource(R.string.vpn_sync), settings.sync, leftModifier) {
                    model.setSync(!settings.sync)
                }
                Text(stringResource(R.string.vpn_sync_desc), color = dim, fontSize = 8.sp, lineHeight = 10.sp)
            }
            PanelChip(stringResource(R.string.vpn_check), leftModifier) { model.checkIp() }
            // Nothing shows until ipText returns a pair, and only the first part of that pair is
            // displayed.
            ipText(ipCheck)?.let {
                Text(it.first, color = Color.White, fontSize = 9.sp)
            }
            // Each press flips the license text on or off.
            PanelChip(stringResource(R.string.vpn_licenses), leftModifier) { showLicenses = !showLicenses }
            if (showLicenses) {
                Text(stringResource(R.string.vpn_license_wg), color = Color.White, fontSize = 8.sp, lineHeight = 10.sp)
                Text(model.licenseText(), color = dim, fontSize = 6.sp, lineHeight = 8.sp)
            }
        }
    }
    // The dialog sits outside the scrolling column. usePlatformDefaultWidth = false lets its
    // content set the width, and its close callback clears showSettings.
    if (showSettings) {
        Dialog(
            onDismissRequest = { showSettings = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            VpnSettingsContent({ showSettings = false })
        }
    }
}

/** One on/off setting as a labelled chip, selected while on. */
@Composable
private fun Toggle(label: String, on: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Builds a label such as "Kill switch: " followed by the on or off string, with the chip
    // selected while on.
    PanelChip(
        "$label: ${stringResource(if (on) R.string.vpn_on else R.string.vpn_off)}",
        modifier,
        on,
    ) { onClick() }
}
