/*
 * Shows a TV screen that lists the account's registered devices and lets the user remove any
 * device other than the current one. A view model supplies two state flows: one for loading the
 * list (loading, empty, error, loaded) and one for a removal in progress. Choosing Remove on a
 * card stores that device in local state, and that state alone decides whether the confirm overlay
 * is drawn. Confirming asks the model to remove the device by id, and the overlay closes when the
 * removal state changes back to idle. D-pad focus is placed by hand with focus requesters after
 * short delays, and any failure to request focus is ignored.
 */
package com.norteren.doevstream.tv.ui.account

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.core.supabase.RemoteDevice
import com.norteren.doevstream.core.ui.theme.LocalHazeState
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.components.dpad
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.theme.TvColors
import com.norteren.doevstream.tv.ui.theme.TvGlassStyles
import com.norteren.doevstream.tv.ui.theme.tvGlass
import kotlinx.coroutines.delay

// ═══════════════════════════════════════════════════════════════════════════
//  TV Devices Screen
// ═══════════════════════════════════════════════════════════════════════════

@Composable
fun TvDevicesScreen(
    onBack: () -> Unit,
    model: TvDevicesViewModel = hiltViewModel(),
) {
    // Both flows are collected as Compose state, so every new list or removal state recomposes the
    // screen; uiState picks the body branch, and removeState drives the dialog and its closing.
    val uiState    by model.uiState.collectAsState()
    val removeState by model.removeState.collectAsState()
    // Holds the device waiting for confirmation, where null means no dialog. It is kept with
    // remember rather than rememberSaveable, so a recreated activity starts with the dialog
    // closed.
    var showRemoveConfirmFor by remember { mutableStateOf<RemoteDevice?>(null) }
    // Created at screen level rather than inside the Error branch, so the retry button and the
    // delayed focus request in that branch share one stable requester across recompositions.
    val retryFocusRequester = remember { FocusRequester() }

    // Restarts only when removeState changes. Opening the dialog while the state is already Idle
    // therefore does not close it at once. Idle, then Removing, then Idle closes the dialog after
    // a successful removal. Idle, then Removing, then Error leaves it open so the error text is
    // shown.
    LaunchedEffect(removeState) {
        if (removeState is TvDevicesViewModel.RemoveState.Idle && showRemoveConfirmFor != null) {
            showRemoveConfirmFor = null  // dismiss dialog once the remove state is idle again
        }
    }

    // Back closes the confirm dialog first, otherwise leaves the screen
    BackHandler {
        // The removal error is reset before the pending device is cleared. Otherwise a later
        // dialog for another device would open still showing the old failure message.
        if (showRemoveConfirmFor != null) {
            model.resetRemoveError()
            showRemoveConfirmFor = null
        } else onBack()
    }

    // The overlay is declared after the Column, so it is drawn above the header and the list, and
    // its 82% black backdrop covers both.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Header row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(Color.White.copy(alpha = 0.06f))
                    .padding(horizontal = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The highlight state is set only by tvClickable's focus callback, so the back
                // arrow lights up while it has D-pad focus and goes dark when focus leaves.
                var backHighlighted by remember { mutableStateOf(false) }
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (backHighlighted) Color.White.copy(alpha = 0.18f) else Color.Transparent)
                        .tvClickable(
                            onClick        = onBack,
                            onFocusChanged = { backHighlighted = it },
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    // The back arrow is a plain text glyph, not an icon, so its size follows
                    // fontSize.
                    Text("←", color = Color.White, fontSize = 18.sp)
                }
                // Fixed gap between the back button and the screen title.
                Spacer(Modifier.width(12.dp))
                Text(
                    stringResource(R.string.devices_section_title),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // Binding uiState to s lets the Loaded branch read s.devices and s.currentDeviceId
            // through a smart cast.
            when (val s = uiState) {
                is TvDevicesViewModel.UiState.Loading -> {
                    // Spinner and label are centred in the space under the header.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator(color = Color.White.copy(alpha = 0.7f))
                            Spacer(Modifier.height(12.dp))
                            Text(
                                stringResource(R.string.devices_loading),
                                color = Color.White.copy(alpha = 0.6f),
                                fontSize = 14.sp,
                            )
                        }
                    }
                }
                is TvDevicesViewModel.UiState.Empty -> {
                    // An empty list shows only a centred message, with no focusable element
                    // besides the back button.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            stringResource(R.string.devices_empty),
                            color = Color.White.copy(alpha = 0.6f),
                            fontSize = 16.sp,
                        )
                    }
                }
                is TvDevicesViewModel.UiState.Error -> {
                    // Keyed on Unit, so it runs once each time the Error branch enters
                    // composition. A later switch to Loading and back to Error runs it again. The
                    // 150 ms delay gives the retry Box time to attach retryFocusRequester.
                    // requestFocus throws if no requester is attached yet, and that exception is
                    // swallowed, which leaves focus where it was.
                    LaunchedEffect(Unit) {
                        delay(150L)
                        try {
                            retryFocusRequester.requestFocus()
                        } catch (e: Exception) { }
                    }
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                stringResource(R.string.devices_load_failed),
                                color = Color.White.copy(alpha = 0.7f),
                                fontSize = 14.sp,
                            )
                            Spacer(Modifier.height(16.dp))
                            // Retry button
                            var retryHighlighted by remember { mutableStateOf(false) }
                            // The background and the border alpha both follow retryHighlighted:
                            // 0.2 fill and a solid border while focused, and a transparent fill
                            // with a 0.4 border otherwise. This is the only focus cue on the
                            // button.
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(if (retryHighlighted) Color.White.copy(alpha = 0.2f) else Color.Transparent)
                                    .border(
                                        1.dp,
                                        Color.White.copy(alpha = if (retryHighlighted) 1f else 0.4f),
                                        RoundedCornerShape(6.dp),
                                    )
                                    .focusRequester(retryFocusRequester)
                                    .tvClickable(
                                        onClick        = { model.retry() },
                                        onFocusChanged = { retryHighlighted = it },
                                    )
                                    .padding(horizontal = 24.dp, vertical = 10.dp),
                            ) {
                                Text(
                                    text       = stringResource(R.string.profile_selector_retry),
                                    color      = Color.White,
                                    fontSize   = 13.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                            }
                        }
                    }
                }
                is TvDevicesViewModel.UiState.Loaded -> {
                    // Cards only report which device was chosen. Storing it in
                    // showRemoveConfirmFor is what opens the dialog, and the list itself holds no
                    // removal state.
                    DeviceList(
                        devices           = s.devices,
                        currentDeviceId   = s.currentDeviceId,
                        onRemoveRequest   = { showRemoveConfirmFor = it },
                    )
                }
            }
        }

        // Remove confirm dialog overlay
        showRemoveConfirmFor?.let { device ->
            RemoveConfirmDialog(
                device        = device,
                removeState   = removeState,
                onCancel      = {
                    model.resetRemoveError()
                    showRemoveConfirmFor = null
                },
                onConfirm     = { model.removeDevice(device.deviceId) },
            )
        }
    }
}

// ── Main device list ──────────────────────────────────────────────────────────

@Composable
private fun DeviceList(
    devices:          List<RemoteDevice>,
    currentDeviceId:  String?,
    onRemoveRequest:  (RemoteDevice) -> Unit,
) {
    // Uses the first locale of the current configuration. It is read once per list and handed to
    // every card, so last-seen dates follow the device language rather than the US locale used for
    // parsing.
    val locale = LocalConfiguration.current.locales[0]

    LazyColumn(
        modifier            = Modifier.fillMaxSize().padding(horizontal = 32.dp),
        contentPadding      = PaddingValues(vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Items are keyed by deviceId, so remembered per-card state such as button highlights
        // stays with the same device when entries are added or removed. LazyColumn rejects
        // duplicate keys, so ids must be unique within the list.
        items(
            devices,
            key = { it.deviceId },
        ) { device ->
            val isCurrent = device.deviceId == currentDeviceId
            // A card counts as current only when its id equals currentDeviceId. A null current id
            // marks no card, so every card then gets a Remove button.
            DeviceCard(
                device         = device,
                isCurrentDevice = isCurrent,
                locale         = locale,
                onRemove       = { onRemoveRequest(device) },
            )
        }
    }
}

// ── Device card ────────────────────────────────────────────────────────────

@Composable
private fun DeviceCard(
    device:           RemoteDevice,
    isCurrentDevice:  Boolean,
    locale:           java.util.Locale,
    onRemove:         () -> Unit,
) {
    var cardHighlighted by remember { mutableStateOf(false) }

    val shape = RoundedCornerShape(8.dp)
    val hazeState = LocalHazeState.current

    // The card is made clickable with an empty action so the D-pad can stop on it and scroll the
    // list, even though selecting it does nothing.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .tvGlass(
                hazeState = hazeState,
                style = TvGlassStyles.ultraThin,
                shape = shape
            )
            .tvClickable(
                onClick        = { /* info only */ },
                onFocusChanged = { cardHighlighted = it },
            )
            .padding(horizontal = 20.dp, vertical = 14.dp),
    ) {
        Row(
            modifier          = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Devices without a name fall back to their raw id, so the title line is never
                    // blank.
                    Text(
                        text       = device.deviceName ?: device.deviceId,
                        color      = Color.White,
                        fontSize   = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    if (isCurrentDevice) {
                        Spacer(Modifier.width(8.dp))
                        // The pill badge uses one green with three alphas: 0.2 for the fill, 0.6
                        // for the border and full for the text.
                        Box(
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(Color(0xFF4CAF50).copy(alpha = 0.2f))
                                .border(1.dp, Color(0xFF4CAF50).copy(alpha = 0.6f), CircleShape)
                                .padding(horizontal = 8.dp, vertical = 2.dp),
                        ) {
                            Text(
                                text       = stringResource(R.string.devices_this_device),
                                color      = Color(0xFF4CAF50),
                                fontSize   = 9.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }

                // Keeps a small gap between the name row and the platform line.
                Spacer(Modifier.height(4.dp))

                // Platform + version
                val platformStr = buildString {
                    // Builds the detail line from the optional parts. Platform "Android" with
                    // version "2.1" gives "Android  •  v2.1". Only a version gives "v2.1" with no
                    // separator, because the builder is still empty. Neither gives an empty
                    // string.
                    device.platform?.let { append(it) }
                    device.appVersion?.let {
                        if (isNotEmpty()) append("  •  ")
                        append("v$it")
                    }
                }
                // An empty detail string skips the Text, so the card does not reserve a blank
                // line.
                if (platformStr.isNotEmpty()) {
                    Text(
                        text     = platformStr,
                        color    = Color.White.copy(alpha = 0.45f),
                        fontSize = 11.sp,
                    )
                }
            }

            // Right-aligned column for last-seen and the remove action. A card with no lastSeen
            // that is the current device leaves this column empty.
            Column(horizontalAlignment = Alignment.End) {
                // Last seen
                device.lastSeen?.let { lastSeenIso ->
                    Text(
                        text     = stringResource(R.string.devices_last_seen_label, formatLastSeen(lastSeenIso, locale)),
                        color    = Color.White.copy(alpha = 0.4f),
                        fontSize = 10.sp,
                    )
                }

                // Remove button (not shown for the current device)
                if (!isCurrentDevice) {
                    // Both the spacer and the button exist only for other devices, so the current
                    // device can never open a confirm dialog for itself from this list.
                    Spacer(Modifier.height(6.dp))
                    // remember is called inside the if, so this highlight state is dropped if the
                    // card becomes the current device and starts fresh if it stops being current.
                    var removeButtonHighlighted by remember { mutableStateOf(false) }
                    Box(
                        modifier = Modifier
                            .tvClickable(
                                onClick        = onRemove,
                                onFocusChanged = { removeButtonHighlighted = it },
                            )
                            .padding(4.dp),
                    ) {
                        Text(
                            text       = stringResource(R.string.devices_remove_button),
                            color      = Color.White.copy(alpha = if (removeButtonHighlighted) 1f else 0.5f),
                            fontSize   = 10.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }
    }
}

// ── Remove confirmation dialog ────────────────────────────────────────────────

@Composable
private fun RemoveConfirmDialog(
    device:      RemoteDevice,
    removeState: TvDevicesViewModel.RemoveState,
    onCancel:    () -> Unit,
    onConfirm:   () -> Unit,
) {
    // While a removal is running, both buttons ignore clicks and are dimmed. They can still take
    // focus, so the D-pad keeps working during the request.
    val isRemoving           = removeState is TvDevicesViewModel.RemoveState.Removing
    val cancelFocusRequester = remember { FocusRequester() }
    val confirmFocusRequester = remember { FocusRequester() }
    val hazeState = LocalHazeState.current

    // Focus starts on Cancel after 100 ms, the time needed for the requester to attach. An
    // immediate OK press therefore dismisses the dialog rather than removing the device. A failed
    // request is ignored and leaves focus unset.
    LaunchedEffect(Unit) {
        delay(100L)
        try {
            cancelFocusRequester.requestFocus()
        } catch (e: Exception) { }
    }

    // The backdrop covers the whole screen and centres the fixed 440 dp dialog.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.82f)),
        contentAlignment = Alignment.Center,
    ) {
        val dialogShape = RoundedCornerShape(16.dp)
        val buttonShape = RoundedCornerShape(8.dp)
        Column(
            modifier = Modifier
                .width(440.dp)
                .clip(dialogShape)
                .tvGlass(
                    hazeState = hazeState,
                    style = TvGlassStyles.thin,
                    shape = dialogShape
                )
                .padding(36.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text       = stringResource(R.string.devices_remove_confirm_title),
                color      = Color.White,
                fontSize   = 20.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(12.dp))
            // The body names the device, or uses the generic device string from the shared core
            // resources when deviceName is null. Unlike the card title, it does not fall back to
            // the raw id.
            Text(
                text       = stringResource(R.string.devices_remove_confirm_body, device.deviceName ?: stringResource(com.norteren.doevstream.core.ui.R.string.common_device)),
                color      = Color.White.copy(alpha = 0.6f),
                fontSize   = 14.sp,
                textAlign  = TextAlign.Center,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(28.dp))
            // Cancel + confirm buttons
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                var cancelFocused  by remember { mutableStateOf(false) }
                // Cancel shows focus with a brighter fill and a 2 dp white border. With no focus,
                // the border width is zero and nothing is drawn.
                Box(
                    modifier = Modifier
                        .clip(buttonShape)
                        .background(
                            if (cancelFocused) Color.White.copy(alpha = 0.2f) else Color.White.copy(alpha = 0.1f),
                            buttonShape,
                        )
                        .border(if (cancelFocused) 2.dp else 0.dp, Color.White, buttonShape)
                        .focusRequester(cancelFocusRequester)
                        // D-pad right moves focus to the confirm button
                        .onPreviewKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown &&
                                dpad(event.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_RIGHT
                            ) {
                                // The preview handler runs before tvClickable and before default
                                // focus search. Returning true consumes the key, so only this
                                // explicit move happens. Only KeyDown is handled, and the key code
                                // goes through dpad before it is compared with the right arrow.
                                try {
                                    confirmFocusRequester.requestFocus()
                                } catch (e: Exception) { }
                                // Consumes the right press even when the focus request threw, so
                                // focus never leaves the dialog sideways.
                                true
                            } else false
                        }
                        .tvClickable(
                            onClick        = { if (!isRemoving) onCancel() },
                            onFocusChanged = { cancelFocused = it },
                        )
                        .padding(horizontal = 28.dp, vertical = 12.dp),
                ) {
                    Text(
                        text       = stringResource(R.string.tv_account_cancel),
                        color      = if (isRemoving) Color.White.copy(alpha = 0.4f) else Color.White,
                        fontSize   = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }

                // Confirm keeps its own focus flag. Cancel's flag does not change its look.
                var confirmFocused by remember { mutableStateOf(false) }
                // Fill priority is removing, then focused, then idle. During a removal the button
                // looks the same whether focused or not, and its border is suppressed as well.
                Box(
                    modifier = Modifier
                        .clip(buttonShape)
                        .background(
                            if (isRemoving) Color.White.copy(alpha = 0.1f)
                            else if (confirmFocused) Color.White.copy(alpha = 0.25f)
                            else Color.White.copy(alpha = 0.15f),
                            buttonShape,
                        )
                        .border(if (confirmFocused && !isRemoving) 2.dp else 0.dp, Color.White, buttonShape)
                        .focusRequester(confirmFocusRequester)
                        // D-pad left moves focus back to the cancel button
                        .onPreviewKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown &&
                                dpad(event.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_LEFT
                            ) {
                                // Mirror of the Cancel handler: a left press on Confirm is
                                // consumed and focus goes back to Cancel. The two handlers
                                // together keep horizontal focus moving between the two buttons.
                                try {
                                    cancelFocusRequester.requestFocus()
                                } catch (e: Exception) { }
                                true
                            } else false
                        }
                        .tvClickable(
                            onClick        = { if (!isRemoving) onConfirm() },
                            onFocusChanged = { confirmFocused = it },
                        )
                        .padding(horizontal = 28.dp, vertical = 12.dp),
                ) {
                    // The label switches to the removing text while the request runs, which is the
                    // only progress indicator in the dialog.
                    Text(
                        text       = stringResource(if (isRemoving) R.string.devices_removing else R.string.devices_remove_button_confirm),
                        color      = if (isRemoving) Color.White.copy(alpha = 0.6f) else Color.White,
                        fontSize   = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }

            // Error state
            if (removeState is TvDevicesViewModel.RemoveState.Error) {
                // A failed removal keeps the dialog open and adds this line under the buttons.
                // Confirm can be pressed again, and Cancel or Back clears the error through
                // resetRemoveError.
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.devices_remove_failed),
                    fontSize = 13.sp,
                    color = com.norteren.doevstream.tv.ui.theme.TvColors.BrandRed,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

// ── Helpers ───────────────────────────────────────────────────────────────────

/**
 * Format an ISO-8601 timestamp into a human-readable date string.
 */
private fun formatLastSeen(iso: String, locale: java.util.Locale): String {
    // A new SimpleDateFormat is created on every call, so no formatter instance is shared between
    // calls. The pattern is parsed with the US locale so digits and separators do not depend on
    // the device language. The output uses the locale passed in, as a medium-length date with no
    // time.
    return try {
        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
        // Server timestamps are in UTC, so the truncated time is read as UTC.
        sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
        // take(19) keeps exactly the date and seconds prefix of the pattern and drops any
        // fractional seconds or zone suffix, so those variants still parse. Strings shorter than
        // 19 characters are passed in whole.
        sdf.parse(iso.take(19))
            ?.let { date ->
                java.text.DateFormat.getDateInstance(
                    java.text.DateFormat.MEDIUM,
                    locale
                ).format(date)
            }
            ?: iso
    } catch (e: Exception) {
        // Any parse failure falls back to the first ten characters, which is the date part when
        // the string has the expected shape, or the whole string when it is shorter.
        iso.take(10)   // Show date portion as fallback
    }
}
