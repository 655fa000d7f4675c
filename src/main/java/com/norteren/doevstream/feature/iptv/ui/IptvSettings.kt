/*
 * Builds the IPTV settings screen, where a user adds M3U or Xtream playlists and manages saved
 * ones, extra guides, phone-to-TV sends and sync keys. IptvSettingsContent reads playlists, busy
 * ids, add progress and error codes from IptvSettingsViewModel flows and sends every change back
 * through that view model. IptvHandoffViewModel drives the send overlay and IptvSyncViewModel
 * drives the sync section. Dialogs for the one-time notice, renaming and removal are chosen by
 * local remembered state, so at most one target of each kind exists at a time. Btn and Field are
 * the D-pad-friendly building blocks used throughout, and IptvSettingsRow opens the whole screen
 * in a full-width dialog.
 */
package com.norteren.doevstream.feature.iptv.ui

import android.content.Context
import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.core.ui.util.keyboardOnOk
import com.norteren.doevstream.feature.iptv.R
import com.norteren.doevstream.feature.iptv.data.PlaylistEntity
import com.norteren.doevstream.feature.iptv.data.PlaylistInput
import com.norteren.doevstream.feature.iptv.handoff.HandoffScale
import com.norteren.doevstream.feature.iptv.handoff.HandoffSendContent
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel
import com.norteren.doevstream.feature.iptv.handoff.SendState
import com.norteren.doevstream.feature.iptv.handoff.WaitingTv
import com.norteren.doevstream.feature.iptv.sync.IptvSyncViewModel
import com.norteren.doevstream.feature.iptv.sync.SyncScale
import com.norteren.doevstream.feature.iptv.sync.SyncSection
import com.norteren.doevstream.feature.iptv.sync.SyncState
import com.norteren.doevstream.feature.livetv.ui.LiveColors

/** M3U/Xtream 추가 폼 — EPG URL·UA 입력 포함. */
@Composable
private fun AddForm(busy: Boolean, onCancel: () -> Unit, onSubmit: (PlaylistInput) -> Unit) {
    // All form values live in remembered state of this composable, so cancelling or a successful
    // save drops them, and the next open starts empty. M3U and Xtream fields are held separately,
    // so switching the type keeps what was typed on the other side.
    var isXtream by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var m3uUrl by remember { mutableStateOf("") }
    var server by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var epgUrl by remember { mutableStateOf("") }
    var ua by remember { mutableStateOf("") }
    var showPassword by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0x1FFFFFFF))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The two type buttons act as a radio pair: exactly one of them is drawn active.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Btn(stringResource(R.string.iptv_type_m3u), active = !isXtream) { isXtream = false }
            Btn(stringResource(R.string.iptv_type_xtream), active = isXtream) { isXtream = true }
        }
        Field(stringResource(R.string.iptv_field_name), name) { name = it }
        if (isXtream) {
            Field(stringResource(R.string.iptv_field_server), server, KeyboardType.Uri) { server = it }
            Field(stringResource(R.string.iptv_field_username), username) { username = it }
            Field(stringResource(R.string.iptv_field_password), password, KeyboardType.Password,
                masked = !showPassword) { password = it }
            // Toggles only the masking of the password field; the value itself is unchanged.
            Btn(stringResource(R.string.iptv_show_password)) { showPassword = !showPassword }
        } else {
            Field(stringResource(R.string.iptv_field_url), m3uUrl, KeyboardType.Uri) { m3uUrl = it }
        }
        // The EPG URL and user agent are shared by both types and may stay blank; they are passed
        // to PlaylistInput as typed.
        Field(stringResource(R.string.iptv_field_epg), epgUrl, KeyboardType.Uri) { epgUrl = it }
        Field(stringResource(R.string.iptv_field_ua), ua) { ua = it }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // While the caller reports an add in progress, the save and cancel buttons are
            // replaced by a spinner, so the same input cannot be submitted twice.
            if (busy) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = LiveColors.Accent)
                Text(stringResource(R.string.iptv_refreshing), color = LiveColors.TextDim)
            } else {
                val canCommit = if (isXtream) server.isNotBlank() && username.isNotBlank() && password.isNotBlank()
                                else m3uUrl.trim().startsWith("http")
                Btn(stringResource(R.string.iptv_save), active = true, enabled = canCommit) {
                    // The form does not close itself; the caller decides when to hide it after
                    // submission.
                    onSubmit(if (isXtream) PlaylistInput.Xtream(name, server, username, password, epgUrl, ua)
                             else PlaylistInput.M3u(name, m3uUrl, epgUrl, ua))
                }
                Btn(stringResource(R.string.iptv_cancel), onClick = onCancel)
            }
        }
    }
}

/** 키패드 OK로 activate되는 포커서블 버튼(D-pad). 포커스 시 흰 배경 + 강조 테두리. */
@Composable
internal fun Btn(
    label: String,
    active: Boolean = false,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Focus is tracked through this interaction source, and the clickable below uses the same
    // source, so the drawn focus state follows D-pad focus on the text itself.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // Disabled takes priority and dims the text. Otherwise, focused or active buttons use black
    // text on their light background, and idle ones use white text on a translucent fill.
    val textColor = if (!enabled) Color(0x80FFFFFF) else if (!focused && !active) Color.White else Color.Black
    // The modifier order matters: clipping before background and border rounds both, and padding
    // after clickable makes the padded area part of the touch and focus target. Indication is null
    // because focus is shown by the white fill and accent border instead.
    Text(
        label,
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(
                if (focused) Color.White else if (active && enabled) Color(0xFFE6E6E6) else Color(0x26FFFFFF),
            )
            .then(if (focused) Modifier.border(2.dp, LiveColors.Accent, RoundedCornerShape(20.dp)) else Modifier)
            .clickable(interactionSource = interactionSource, indication = null, enabled = enabled, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        color = textColor,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/** D-pad 위/아래와 IME Next로 다음 칸으로 포커스 이동하는 입력 칸. */
@Composable
private fun Field(label: String, value: String, keyboardType: KeyboardType = KeyboardType.Text,
                  masked: Boolean = false, onChange: (String) -> Unit) {
    // Both the key handler and the IME Next action move focus through this manager, so a column of
    // fields can be walked with either a D-pad or the soft keyboard.
    val focusManager = LocalFocusManager.current
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.keyboardOnOk().fillMaxWidth().onPreviewKeyEvent { event ->
            if (event.type == KeyEventType.KeyDown) {
                // moveFocus returns whether focus actually moved. Returning that value consumes
                // the key only on success, so at the first or last focusable item the key still
                // reaches the text field.
                when (event.key) {
                    Key.DirectionDown -> focusManager.moveFocus(FocusDirection.Down)
                    Key.DirectionUp -> focusManager.moveFocus(FocusDirection.Up)
                    else -> false
                }
            } else {
                // Key-up and all other event types pass through untouched.
                false
            }
        },
        label = { Text(label) },
        visualTransformation = if (masked) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            autoCorrectEnabled = false,
            keyboardType = keyboardType,
            imeAction = ImeAction.Next,
        ).keyboardOnOk(),
        keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            cursorColor = Color.White,
            focusedBorderColor = Color.White,
            unfocusedBorderColor = Color(0x66FFFFFF),
            focusedLabelColor = Color.White,
            unfocusedLabelColor = LiveColors.TextDim,
        ),
    )
}

/**
 * 유저 IPTV 설정.
 * 계정 정보가 기기 로컬에만 저장된다는 고지 1회 + 리스트 + [+추가] 폼(M3U/Xtream 토글).
 */
@Composable
fun IptvSettingsContent(
    onClose: () -> Unit,
    isTv: Boolean = false,
    vm: IptvSettingsViewModel = hiltViewModel(),
    handoffVm: IptvHandoffViewModel = hiltViewModel(),
    syncVm: IptvSyncViewModel = hiltViewModel(),
) {
    // Only whether sync is currently on is needed here, to pick the removal confirmation text.
    val syncOn = syncVm.state.collectAsState().value is SyncState.On
    val sendState by handoffVm.send.collectAsState()
    // 재시도용 마지막 전송 대상(id, 이름)
    var pendingSend by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Leaving the screen clears any send in progress, so the overlay does not reappear the next
    // time settings open.
    DisposableEffect(Unit) {
        onDispose { handoffVm.dismissSend() }
    }

    // busy is tested with "in" against a playlist id, so several rows can show refresh progress at
    // once, while adding is a single flag for the add form.
    val entities by vm.playlists.collectAsState()
    val busy by vm.busy.collectAsState()
    val error by vm.message.collectAsState()
    val adding by vm.adding.collectAsState()
    // Read once at first composition. After OK is pressed, both the stored flag and this local
    // state are cleared, so the notice does not return during this visit or later ones.
    var notice by remember { mutableStateOf(!vm.noticeSeen()) }
    var addVisible by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf<PlaylistEntity?>(null) }
    var selected by remember { mutableStateOf<PlaylistEntity?>(null) } // 삭제 확인 대상
    // guidesFor holds the one playlist id whose guide panel is open. guides is a working copy of
    // that playlist's extra EPG URLs, and guideUrl is the text being typed for a new one.
    var guidesFor by remember { mutableStateOf<String?>(null) }
    var guides by remember { mutableStateOf<List<String>>(emptyList()) }
    var guideUrl by remember { mutableStateOf("") }
    // Attached to the add button, which receives initial focus when the screen opens.
    val firstFR = remember { FocusRequester() }

    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xF20A0A0E)),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.iptv_settings_title), modifier = Modifier.weight(1f),
                    color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                Btn(stringResource(R.string.iptv_close), onClick = onClose)
            }
            Text(stringResource(R.string.iptv_device_only), color = LiveColors.TextDim, fontSize = 14.sp)
            if (!isTv) {
                Text(stringResource(R.string.iptv_handoff_phone_hint), color = LiveColors.TextDim, fontSize = 14.sp)
            }
            // handoff 오버레이
            if (sendState != SendState.Idle) {
                // The overlay appears whenever a send is in any non-idle state. The retry callback
                // reuses pendingSend, so it resends the last chosen playlist or sync key; if
                // nothing was recorded, retry does nothing.
                HandoffSendContent(
                    sendState,
                    HandoffScale.Phone,
                    { tv: WaitingTv -> handoffVm.chooseTv(tv) },
                    { handoffVm.confirmSend() },
                    { pendingSend?.let { handoffVm.startSend(it.first, it.second) } },
                    { handoffVm.dismissSend() },
                )
            }
            // reasonText maps error codes to fixed messages. Any code other than format, empty,
            // login, server, epg or no-epg falls back to the network message.
            error?.let { Text(reasonText(it), color = Color(0xFFFF8A80), fontSize = 15.sp) }
            // The empty hint is hidden while the add form is open, since the form is then the
            // content.
            if (entities.isEmpty() && !addVisible) {
                Text(stringResource(R.string.iptv_empty), color = LiveColors.Text, fontSize = 16.sp)
            }
            entities.forEach { entity ->
                Column(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0x1FFFFFFF))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(entity.name, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // 메타 한 줄
                    val typeLabel = stringResource(
                        if (entity.kind == "xtream") R.string.iptv_type_xtream else R.string.iptv_type_m3u,
                    )
                    // A refreshedAt of 0 or less means no refresh time is shown. The updated part
                    // becomes an empty string, which the blank filter below drops, so such a row
                    // shows only type and channel count joined by " · ".
                    val updated = if (entity.refreshedAt > 0) stringResource(
                        R.string.iptv_updated,
                        DateUtils.getRelativeTimeSpanString(entity.refreshedAt).toString(),
                    ) else ""
                    Text(
                        listOf(typeLabel, stringResource(R.string.iptv_channels_count, entity.channelCount), updated)
                            .filter { it.isNotBlank() }.joinToString(" · "),
                        color = LiveColors.TextDim,
                        fontSize = 14.sp,
                    )
                    // An error stored on the playlist is shown under its meta line, separate from
                    // the screen-level error above.
                    entity.lastError?.let { Text(reasonText(it), color = Color(0xFFFF8A80), fontSize = 14.sp) }

                    // ===== 행 버튼 — 새로고침/제목변경/가이드/삭제 =====
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // While this row is busy, all its action buttons are replaced by a
                        // spinner. This blocks a second refresh, rename, guide toggle or removal
                        // on the same row.
                        if (entity.id in busy) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = LiveColors.Accent)
                            Text(stringResource(R.string.iptv_refreshing), color = LiveColors.TextDim)
                        } else {
                            Btn(stringResource(R.string.iptv_refresh)) {
                                vm.refresh(entity.id)
                            }
                            Btn(stringResource(R.string.iptv_rename)) { renaming = entity }
                            Btn(stringResource(R.string.iptv_guides)) {
                                // Pressing Guides on the row whose panel is open closes it, and
                                // pressing it on another row moves the single panel there. In both
                                // cases the list is reloaded from the view model and the draft URL
                                // is cleared, so edits never carry over between rows.
                                guidesFor = if (guidesFor == entity.id) null else entity.id
                                guides = vm.extraEpg(entity.id)
                                guideUrl = ""
                            }
                            Btn(stringResource(R.string.iptv_remove)) { selected = entity }
                        }
                    }
                    // 추가 EPG 가이드 목록
                    if (guidesFor == entity.id) {
                        // While the row is busy the panel stays, but its buttons can't start
                        // another guide write.
                        val idle = entity.id !in busy
                        // The panel lists guides, the working copy loaded when Guides was pressed,
                        // not a live view of the stored list.
                        Text(stringResource(R.string.iptv_guides_desc), color = LiveColors.TextDim, fontSize = 13.sp)
                        if (guides.isEmpty()) {
                            Text(stringResource(R.string.iptv_guides_none), color = LiveColors.TextDim, fontSize = 13.sp)
                        }
                        for (url in guides) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(guideLabel(url), modifier = Modifier.weight(1f), color = Color.White,
                                    fontSize = 14.sp, maxLines = 1)
                                Btn(stringResource(R.string.iptv_remove), enabled = idle) {
                                    // List minus removes the first matching entry; add keeps
                                    // entries unique, so that is the only one. The local list is
                                    // updated first and the whole new list is then written, so the
                                    // view model always receives the full set.
                                    guides = guides - url
                                    vm.setExtraEpg(entity.id, guides)
                                }
                            }
                        }
                        // Guide URLs are not stored until Add is pressed. The field accepts
                        // anything, but Add is enabled only when the trimmed text starts with
                        // "http".
                        Field(stringResource(R.string.iptv_guide_url), guideUrl, KeyboardType.Uri) { guideUrl = it }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Btn(
                                stringResource(R.string.iptv_guide_add),
                                active = true,
                                enabled = idle && guideUrl.trim().startsWith("http"),
                            ) {
                                // Converting through a set drops duplicates while keeping
                                // first-seen order. With [a, b] and a new a, the stored list stays
                                // [a, b]; with c it becomes [a, b, c].
                                guides = (guides + guideUrl.trim()).toSet().toList()
                                guideUrl = ""
                                vm.setExtraEpg(entity.id, guides)
                            }
                            // Closing only hides the panel; guides were already written on each
                            // add or remove.
                            Btn(stringResource(R.string.iptv_close)) { guidesFor = null }
                        }
                    }
                    // Sending to a TV is offered only on non-TV devices and only for a row that is
                    // not busy. The target is recorded before the send starts, so the overlay's
                    // retry can repeat it.
                    if (!isTv && entity.id !in busy) Btn(stringResource(R.string.iptv_handoff_send), active = true) {
                        pendingSend = entity.id to entity.name
                        handoffVm.startSend(entity.id, entity.name)
                    }
                }
            }

            if (addVisible) {
                // A failed add leaves the form open with its inputs so the user can correct them;
                // only ok hides it. Cancel also clears any message left by a previous attempt.
                AddForm(busy = adding, onCancel = {
                    addVisible = false
                    vm.clearMessage()
                }, onSubmit = { input: PlaylistInput ->
                    vm.add(input) { ok -> if (ok) addVisible = false }
                })
            } else {
                // Opening the form clears the previous message, so an old error does not appear
                // next to a fresh form.
                Btn(stringResource(R.string.iptv_add), active = true, modifier = Modifier.focusRequester(firstFR)) {
                    addVisible = true
                    vm.clearMessage()
                }
            }
            // 동기화
            var syncKeyA by remember { mutableStateOf("") }
            // Both sync key drafts live here and are handed to SyncSection by index through the
            // lambdas below. Index 0 reads or edits the first key, and any other index reads or
            // edits the second.
            var syncKeyB by remember { mutableStateOf("") }
            val syncKeyLabel = stringResource(R.string.iptv_sync_key_label)
            // !isTv is passed as a flag. The last callback starts a send with the fixed id
            // "__iptv_sync_key__" and the sync key label as its name. It also records that pair in
            // pendingSend, so the handoff overlay above can retry it like a playlist send.
            SyncSection(
                syncVm,
                SyncScale(18.sp, 15.sp, 13.sp),
                !isTv,
                { index: Int -> if (index == 0) syncKeyA else syncKeyB },
                {
                    // This callback empties both key drafts together.
                    syncKeyA = ""
                    syncKeyB = ""
                },
                { index: Int, label: String ->
                    if (index == 0) {
                        // Key fields are always masked and use the password keyboard; unlike
                        // AddForm, there is no show toggle.
                        Field(label, syncKeyA, KeyboardType.Password, masked = true) { syncKeyA = it }
                    } else {
                        Field(label, syncKeyB, KeyboardType.Password, masked = true) { syncKeyB = it }
                    }
                },
                { text: String -> Text(text, color = LiveColors.TextDim, fontSize = 13.sp) },
                {},
                {
                    pendingSend = "__iptv_sync_key__" to syncKeyLabel
                    handoffVm.startSend("__iptv_sync_key__", syncKeyLabel)
                },
            )
        }
    }
    // requestFocus throws if the requester is not attached to a node. The catch lets the screen
    // open without initial focus instead of crashing.
    LaunchedEffect(Unit) {
        try {
            firstFR.requestFocus()
        } catch (e: Throwable) {
        }
    }

    // 기기 로컬 저장 고지(1회)
    if (notice) {
        // The dismiss handler is empty, so a back press or an outside tap does not close the
        // notice; only OK does.
        Dialog(onDismissRequest = {}) {
            Column(
                modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(Color(0xFF1C1C24)).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(stringResource(R.string.iptv_notice), color = Color.White, fontSize = 18.sp)
                // Focus goes to OK when the notice opens, so a D-pad user can confirm at once.
                val okFR = remember { FocusRequester() }
                Btn(stringResource(R.string.iptv_notice_ok), active = true, modifier = Modifier.focusRequester(okFR)) {
                    vm.markNoticeSeen()
                    notice = false
                }
                LaunchedEffect(Unit) {
                    try {
                        okFR.requestFocus()
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }

    // remember keyed by entity.id seeds newName from the chosen playlist and resets it when a
    // different one is renamed. Dismissing or cancelling only clears renaming, so the stored name
    // is unchanged.
    renaming?.let { entity ->
        var newName by remember(entity.id) { mutableStateOf(entity.name) }
        Dialog(onDismissRequest = { renaming = null }) {
            Column(
                modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(Color(0xFF1C1C24)).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Field(stringResource(R.string.iptv_field_name), newName) { newName = it }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Btn(stringResource(R.string.iptv_save_changes), active = true) {
                        vm.rename(entity.id, newName)
                        renaming = null
                    }
                    Btn(stringResource(R.string.iptv_cancel)) { renaming = null }
                }
            }
        }
    }

    // Removal always asks first. The text differs when sync is on, and the chosen playlist's name
    // is passed into it.
    selected?.let { sel ->
        Dialog(onDismissRequest = { selected = null }) {
            Column(
                modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(Color(0xFF1C1C24)).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    stringResource(
                        if (syncOn) R.string.iptv_remove_confirm_synced else R.string.iptv_remove_confirm,
                        sel.name,
                    ),
                    color = Color.White,
                    fontSize = 17.sp,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Initial focus goes to Cancel, so a stray OK press on a D-pad does not delete
                    // the playlist.
                    val cancelFR = remember { FocusRequester() }
                    Btn(stringResource(R.string.iptv_cancel), modifier = Modifier.focusRequester(cancelFR)) {
                        selected = null
                    }
                    Btn(stringResource(R.string.iptv_remove), active = true) {
                        vm.remove(sel.id)
                        selected = null
                    }
                    LaunchedEffect(Unit) {
                        try {
                            cancelFR.requestFocus()
                        } catch (e: Throwable) {
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wraps the settings content in a dialog that ignores the platform default width, so the content's
 * dark backdrop can fill the screen while its column caps itself at 760dp. Both the close button
 * inside and the dialog's dismiss request call onClose.
 */
@Composable
fun IptvSettingsDialog(isTv: Boolean = false, onClose: () -> Unit) {
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        IptvSettingsContent(onClose, isTv = isTv)
    }
}

/** 설정 다이얼로그를 여는 진입 행. */
@Composable
fun IptvSettingsRow(modifier: Modifier = Modifier, isTv: Boolean = false) {
    // open lives in this row, so the dialog exists only while the row is composed. Closing resets
    // the flag so the row can open the dialog again.
    var open by remember { mutableStateOf(false) }
    Column(
        modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color(0x14FFFFFF))
            .clickable { open = true }.padding(16.dp),
    ) {
        Text(stringResource(R.string.iptv_settings_title), color = Color.White, fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.size(2.dp))
        Text(stringResource(R.string.iptv_settings_desc), fontSize = 13.sp, color = LiveColors.TextDim)
    }
    if (open) {
        IptvSettingsDialog(isTv, onClose = { open = false })
    }
}

private fun Context.noop() {}

/** reason 코드 → 사용자 메시지(원문/URL 노출 없음). */
@Composable
internal fun reasonText(code: String): String = stringResource(
    when (code) {
        "format", "empty" -> R.string.iptv_error_empty
        "login" -> R.string.iptv_error_login
        "server" -> R.string.iptv_error_server
        "epg", "no-epg" -> R.string.iptv_error_epg
        else -> R.string.iptv_error_network
    },
)
