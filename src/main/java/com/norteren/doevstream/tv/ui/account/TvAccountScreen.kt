/*
 * Draws a right-aligned account panel for a TV screen, plus the full-screen dialogs it opens, from
 * state collected from three view models. Panel buttons only set local flags or call view-model
 * actions. Those flags, together with the Trakt auth state, decide which dialog is composed on top
 * of the panel, and the Trakt auth and backfill states decide which Trakt controls appear. The
 * back handler, the focus-restore effect and every dialog read the same flags, so a dialog closed
 * by back, by Cancel or by a callback goes through the same path. Focus is moved by hand with
 * FocusRequesters: the button that opens a dialog is recorded and focused again once no dialog is
 * open, and each dialog retries focusing its Cancel button until that button is attached.
 */
package com.norteren.doevstream.tv.ui.account

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.feature.settings.SettingsViewModel
import com.norteren.doevstream.feature.settings.TraktAuthState
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.auth.AccountDeleteState
import com.norteren.doevstream.tv.ui.auth.AuthViewModel
import com.norteren.doevstream.tv.ui.components.dpad
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel
import com.norteren.doevstream.tv.ui.theme.TvColors

/** Account side panel: profile, sign out, devices, Trakt connection and account deletion,
 *  plus the dialogs opened from it. */
@Composable
fun TvAccountScreen(
    onBack: () -> Unit,
    onOpenProfile: () -> Unit = {},
    onOpenDevices: () -> Unit = {},
    viewModel: SettingsViewModel = hiltViewModel(),
    auth: AuthViewModel = hiltViewModel(),
    profileVm: ProfileSelectorViewModel = hiltViewModel(),
) {
    // Each of these collected flows recomposes the whole screen when it emits. The Trakt values
    // drive both the Trakt group in the panel and the device-code modal further down.
    val traktAuth by viewModel.traktAuth.collectAsState()
    val traktUsername by viewModel.traktUsername.collectAsState()
    val backfillState by viewModel.backfillState.collectAsState()
    val profileState by profileVm.state.collectAsState()
    // This flow gets an explicit initial value, so it reads null until its first emission. Until
    // then activeProfile is null, and the signed-in label and Switch profile button stay hidden.
    val activeProfileId by profileVm.activeProfileId.collectAsState(initial = null)
    // The three dialog flags live only in this composition and start false whenever the screen is
    // composed again. Only one of them is meant to be true at a time, because each is set from a
    // panel button that the dialog's scrim then covers.
    var showDisconnectTraktPanel by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showSignOutPanel by remember { mutableStateOf(false) }
    // Delete progress is owned by the auth view model rather than a local flag, so the delete
    // dialog can show Deleting, Error and Success. The back handler also reads it to block closing
    // mid-delete.
    val deleteState by auth.deleteState.collectAsState()

    // One requester is shared by the Connect and Disconnect Trakt buttons. Only one of them is
    // composed at a time, decided by traktAuth.isConnected, so focusing traktFR reaches whichever
    // button is currently shown.
    val traktFR = remember { FocusRequester() }
    val signOutFR = remember { FocusRequester() }
    val profileFR = remember { FocusRequester() }
    val devicesFR = remember { FocusRequester() }
    val deleteFR = remember { FocusRequester() }

    // Together with activeProfile, this value only decides whether the signed-in label is shown.
    // The panel never displays the address itself.
    val email = auth.currentUserEmail
    // Recomputed only when the profile list or the active id changes. It is null if the id is null
    // or matches no profile, which hides both profile rows below.
    val activeProfile = remember(profileState.profiles, activeProfileId) {
        profileState.profiles.firstOrNull { it.id == activeProfileId }
    }

    // Back closes the open dialog first; it is ignored while the account is being deleted.
    BackHandler {
        // A running Trakt device-code flow is cancelled before any other dialog is considered.
        // This also applies before a user code has arrived, while no modal is drawn yet.
        if (traktAuth.isAuthenticating) {
            viewModel.cancelTraktAuth()
        } else if (showDisconnectTraktPanel) {
            showDisconnectTraktPanel = false
        } else if (showSignOutPanel) {
            showSignOutPanel = false
        } else if (!showDeleteDialog || deleteState !is AccountDeleteState.Deleting) {
            if (showDeleteDialog) {
                showDeleteDialog = false
                // Resetting here matters because deleteState outlives the dialog. Without the
                // reset, a later opening would show the previous Error text or Deleting label
                // straight away.
                auth.resetDeleteState()
            } else {
                onBack()
            }
        }
    }

    // Button that opened the current dialog; gets focus back once the dialog closes.
    var dialogOpener by remember { mutableStateOf<FocusRequester?>(null) }
    // The device-code modal counts too: Connect sets `dialogOpener`, so once linked the focus goes
    // to the Trakt button (Disconnect) that replaced it.
    val anyDialogOpen = showSignOutPanel || showDeleteDialog || showDisconnectTraktPanel || traktAuth.isAuthenticating

    // Keyed on the combined flag, so the effect restarts each time a dialog opens or closes. The
    // early return makes opening a no-op; only the transition back to "none open" restores focus.
    LaunchedEffect(anyDialogOpen) {
        if (anyDialogOpen) return@LaunchedEffect
        val opener = dialogOpener ?: return@LaunchedEffect
        // The short pause lets the recomposition that removed the dialog finish. Otherwise the
        // opener may still be detached, and requestFocus would throw on a requester with no
        // attached node.
        kotlinx.coroutines.delay(50)
        try {
            // Failures are swallowed because the opener may have left composition while the dialog
            // was open. For example, Connect is replaced by Disconnect once auth succeeds,
            // although traktFR still reaches the new button in that case.
            opener.requestFocus()
        } catch (_: Exception) {
        }
        // Cleared so that a later close with no recorded opener, or a repeated close, does not
        // pull focus back to an old button.
        dialogOpener = null
    }

    // Initial focus goes to the devices button, which is composed unconditionally. The profile
    // button needs activeProfile, and the two Trakt buttons depend on the auth state. The 150 ms
    // delay gives the panel time to attach first.
    LaunchedEffect(Unit) {
        kotlinx.coroutines.delay(150)
        try {
            devicesFR.requestFocus()
        } catch (_: Exception) {
        }
    }

    // The panel is aligned to the end edge of a full-screen Box. The dialogs are later children of
    // this same Box, so they draw over the panel with their own full-screen scrims.
    Box(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.align(Alignment.CenterEnd)) {
            // The panel is a fixed 204 dp wide and fills the height. Its background is painted in
            // drawBehind rather than with background modifiers, so the four layers below are
            // stacked in drawing order.
            Column(
                modifier = Modifier
                    .width(204.dp)
                    .fillMaxHeight()
                    .drawBehind {
                        // Layer order matters: first a dark translucent base, then a faint white
                        // wash, then a top sheen, then an edge line, each painted over the
                        // previous one.
                        drawRect(
                            Brush.verticalGradient(
                                listOf(Color.Black.copy(alpha = 0.78f), Color.Black.copy(alpha = 0.72f)),
                            ),
                        )
                        drawRect(
                            Brush.verticalGradient(
                                listOf(Color.White.copy(alpha = 0.06f), Color.White.copy(alpha = 0.03f)),
                            ),
                        )
                        // The sheen fades from white to transparent over the top quarter only. On
                        // a panel 1080 px tall, it ends at 270 px and the rest of this layer is
                        // transparent.
                        drawRect(
                            Brush.verticalGradient(
                                listOf(Color.White.copy(alpha = 0.12f), Color.Transparent),
                                startY = 0f,
                                endY = size.height * 0.25f,
                            ),
                        )
                        // This last rect is only 1.5 dp wide at the panel's left edge, giving a
                        // vertical highlight line with a three-stop gradient from top to bottom.
                        drawRect(
                            Brush.verticalGradient(
                                listOf(
                                    Color.White.copy(alpha = 0.5f),
                                    Color.White.copy(alpha = 0.18f),
                                    Color.White.copy(alpha = 0.35f),
                                ),
                            ),
                            topLeft = Offset.Zero,
                            size = Size(1.5.dp.toPx(), size.height),
                        )
                    },
            ) {
                // The header bar is 48 dp tall, with its own translucent fill, a sheen over its
                // top 30 %, and a hairline along the bottom.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .drawBehind {
                            drawRect(Color.White.copy(alpha = 0.16f))
                            drawRect(
                                Brush.verticalGradient(
                                    listOf(Color.White.copy(alpha = 0.35f), Color.Transparent),
                                    startY = 0f,
                                    endY = size.height * 0.3f,
                                ),
                            )
                            // The line is centred 0.5 dp above the bottom with a 1 dp stroke. It
                            // therefore covers exactly the last 1 dp of the bar and stays inside
                            // its bounds.
                            drawLine(
                                color = Color.White.copy(alpha = 0.18f),
                                start = Offset(0f, size.height - 0.5.dp.toPx()),
                                end = Offset(size.width, size.height - 0.5.dp.toPx()),
                                strokeWidth = 1.dp.toPx(),
                            )
                        },
                    contentAlignment = Alignment.CenterStart,
                ) {
                    Text(
                        text = stringResource(R.string.tv_account_account),
                        modifier = Modifier.padding(start = 12.dp),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }

                // ── Account group ──
                Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp)) {
                    // The label and profile name appear only when there is both an email and a
                    // resolved profile. A missing email with a known profile still shows the
                    // Switch profile button below.
                    if (email != null && activeProfile != null) {
                        Text(
                            text = stringResource(R.string.tv_account_signed_in_as),
                            color = Color.White.copy(alpha = 0.4f),
                            fontSize = 8.sp,
                        )
                        // This shows the active profile's name, not the email, under the signed-in
                        // caption.
                        Text(
                            text = activeProfile.name,
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.height(6.dp))
                    }
                    // The Switch profile button is attached to profileFR only while this block is
                    // composed.
                    if (activeProfile != null) {
                        Spacer(Modifier.height(4.dp))
                        val shape = RoundedCornerShape(3.dp)
                        var profileFocused by remember { mutableStateOf(false) }
                        // All panel buttons use this focus pattern. tvClickable reports focus into
                        // a local flag, and the flag picks the fill alpha and a 1 dp or 0 dp
                        // border; a 0 dp border draws nothing.
                        Box(
                            modifier = Modifier
                                .clip(shape)
                                .background(
                                    if (profileFocused) Color.White.copy(alpha = 0.15f) else Color.White.copy(alpha = 0.06f),
                                    shape,
                                )
                                .border(if (profileFocused) 1.dp else 0.dp, Color.White, shape)
                                .focusRequester(profileFR)
                                .tvClickable(onClick = onOpenProfile, onFocusChanged = { profileFocused = it })
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        ) {
                            Text(
                                text = stringResource(R.string.tv_account_switch_profile),
                                color = if (profileFocused) Color.White else Color.White.copy(alpha = 0.7f),
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                        Spacer(Modifier.height(6.dp))
                    }

                    // Sign out opens a confirm dialog instead of acting directly. It records
                    // signOutFR as the opener so focus returns here if the dialog is cancelled.
                    val signOutShape = RoundedCornerShape(3.dp)
                    var signOutFocused by remember { mutableStateOf(false) }
                    Box(
                        modifier = Modifier
                            .clip(signOutShape)
                            .background(
                                if (signOutFocused) Color(0xFF4A0610) else Color(0xFFED1C24).copy(alpha = 0.15f),
                                signOutShape,
                            )
                            .border(
                                if (signOutFocused) 1.dp else 0.dp,
                                if (signOutFocused) TvColors.BrandRed else Color.Transparent,
                                signOutShape,
                            )
                            .focusRequester(signOutFR)
                            .tvClickable(
                                onClick = {
                                    showSignOutPanel = true
                                    dialogOpener = signOutFR
                                },
                                onFocusChanged = { signOutFocused = it },
                            )
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.tv_account_sign_out),
                            color = if (signOutFocused) TvColors.BrandRed else Color(0xFFED1C24).copy(alpha = 0.8f),
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    Spacer(Modifier.height(4.dp))

                    val devicesShape = RoundedCornerShape(3.dp)
                    var devicesFocused by remember { mutableStateOf(false) }
                    // Devices calls straight out through onOpenDevices and records no opener,
                    // because no dialog of this screen opens.
                    Box(
                        modifier = Modifier
                            .clip(devicesShape)
                            .background(Color.White.copy(alpha = if (devicesFocused) 0.15f else 0.06f), devicesShape)
                            .border(if (devicesFocused) 1.dp else 0.dp, Color.White, devicesShape)
                            .focusRequester(devicesFR)
                            .tvClickable(onClick = onOpenDevices, onFocusChanged = { devicesFocused = it })
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.devices_manage_button),
                            color = if (devicesFocused) Color.White else Color.White.copy(alpha = 0.7f),
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    Spacer(Modifier.height(4.dp))

                    // ── Delete account — last position ──
                    val deleteShape = RoundedCornerShape(3.dp)
                    var deleteFocused by remember { mutableStateOf(false) }
                    // Delete has a transparent fill at all times and only gains a red border when
                    // focused. Its click opens the delete dialog and records deleteFR for focus
                    // restore.
                    Box(
                        modifier = Modifier
                            .clip(deleteShape)
                            .background(Color.Transparent, deleteShape)
                            .border(
                                if (deleteFocused) 1.dp else 0.dp,
                                if (deleteFocused) TvColors.BrandRed else Color.Transparent,
                                deleteShape,
                            )
                            .focusRequester(deleteFR)
                            .tvClickable(
                                onClick = {
                                    showDeleteDialog = true
                                    dialogOpener = deleteFR
                                },
                                onFocusChanged = { deleteFocused = it },
                            )
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.account_delete_account),
                            color = if (deleteFocused) TvColors.BrandRed else Color(0xFFED1C24).copy(alpha = 0.5f),
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }

                // A 1 dp translucent divider separates the account group from the Trakt group.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Color.White.copy(alpha = 0.15f)),
                )

                // ── Trakt group ──
                Column(modifier = Modifier.padding(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The play icon sits in a small tinted square. Its contentDescription is
                        // null, so accessibility services skip it.
                        Box(
                            modifier = Modifier
                                .size(20.dp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(Color(0xFFED1C24).copy(alpha = 0.2f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = Icons.Filled.PlayArrow,
                                contentDescription = null,
                                modifier = Modifier.size(11.dp),
                                tint = Color(0xFFED1C24),
                            )
                        }
                        Spacer(Modifier.width(5.dp))
                        // weight(1f) lets the title column take the remaining row width, which
                        // pushes the check icon to the row's end when connected.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "Trakt",
                                color = Color.White,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                text = when {
                                    // The not-null assertion is needed because traktUsername is a
                                    // delegated property, which Kotlin cannot smart-cast after the
                                    // null check. Connected without a name falls through to the
                                    // generic connected text.
                                    traktAuth.isConnected && traktUsername != null ->
                                        stringResource(R.string.tv_account_trakt_connected_as, traktUsername!!)
                                    traktAuth.isConnected -> stringResource(R.string.tv_account_trakt_connected)
                                    else -> stringResource(R.string.tv_account_trakt_not_connected)
                                },
                                color = if (traktAuth.isConnected) Color(0xFF4CAF50) else Color.White.copy(alpha = 0.5f),
                                fontSize = 8.sp,
                            )
                        }
                        // The check icon appears only when connected, matching the colour switch
                        // of the status text.
                        if (traktAuth.isConnected) {
                            Icon(
                                imageVector = Icons.Filled.CheckCircle,
                                contentDescription = null,
                                modifier = Modifier.size(10.dp),
                                tint = Color(0xFF4CAF50),
                            )
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = stringResource(R.string.tv_account_trakt_sync_desc),
                        color = Color.White.copy(alpha = 0.55f),
                        fontSize = 7.sp,
                    )
                    Spacer(Modifier.height(6.dp))
                    val buttonShape = RoundedCornerShape(3.dp)
                    // The Trakt group has two layouts: when connected, a Disconnect button and the
                    // backfill control; otherwise a single Connect button. Both layouts attach
                    // traktFR to their main button.
                    if (traktAuth.isConnected) {
                        var disconnectFocused by remember { mutableStateOf(false) }
                        // Disconnect only opens a confirm dialog and records traktFR as the
                        // opener. The actual disconnect happens in the dialog's confirm callback.
                        Box(
                            modifier = Modifier
                                .clip(buttonShape)
                                .background(
                                    if (disconnectFocused) Color(0xFF4A0610) else Color.White.copy(alpha = 0.1f),
                                    buttonShape,
                                )
                                .border(
                                    if (disconnectFocused) 1.dp else 0.dp,
                                    if (disconnectFocused) TvColors.BrandRed else Color.Transparent,
                                    buttonShape,
                                )
                                .focusRequester(traktFR)
                                .tvClickable(
                                    onClick = {
                                        showDisconnectTraktPanel = true
                                        dialogOpener = traktFR
                                    },
                                    onFocusChanged = { disconnectFocused = it },
                                )
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        ) {
                            Text(
                                text = stringResource(R.string.tv_account_disconnect),
                                color = if (disconnectFocused) TvColors.BrandRed else Color.White.copy(alpha = 0.8f),
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                        Spacer(Modifier.height(4.dp))
                        // Sync history — fires `SettingsViewModel.backfillToTrakt`.
                        when (val state = backfillState) {
                            is com.norteren.doevstream.feature.settings.BackfillState.Idle -> {
                                // `backfillState` is bound to `state` in the `when` so the Success
                                // and Error branches can read their own fields. This button has no
                                // focus requester; as the spinner replaces it, the focus goes to
                                // the Trakt button above.
                                var syncFocused by remember { mutableStateOf(false) }
                                // Focus is moved before the backfill starts. As a result, the
                                // Running branch can replace this button without leaving focus on
                                // a node that is leaving composition.
                                Box(
                                    modifier = Modifier
                                        .clip(buttonShape)
                                        .background(
                                            Color.White.copy(alpha = if (syncFocused) 0.18f else 0.07f),
                                            buttonShape,
                                        )
                                        .border(if (syncFocused) 1.dp else 0.dp, Color.White, buttonShape)
                                        .tvClickable(
                                            onClick = { runCatching { traktFR.requestFocus() }; viewModel.backfillToTrakt() },
                                            onFocusChanged = { syncFocused = it },
                                        )
                                        .padding(horizontal = 8.dp, vertical = 4.dp),
                                ) {
                                    Text(
                                        text = stringResource(R.string.tv_account_trakt_sync_history),
                                        color = if (syncFocused) Color.White else Color.White.copy(alpha = 0.7f),
                                        fontSize = 8.sp,
                                        fontWeight = FontWeight.Medium,
                                    )
                                }
                            }
                            is com.norteren.doevstream.feature.settings.BackfillState.Running -> {
                                // While running there is no clickable element, so this row cannot
                                // take focus and the backfill cannot be started a second time from
                                // here.
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(8.dp),
                                        color = TvColors.BrandRed,
                                        strokeWidth = 1.5.dp,
                                    )
                                    Spacer(Modifier.width(4.dp))
                                    Text(
                                        text = stringResource(R.string.tv_account_trakt_syncing),
                                        color = Color.White.copy(alpha = 0.6f),
                                        fontSize = 8.sp,
                                    )
                                }
                            }
                            is com.norteren.doevstream.feature.settings.BackfillState.Success -> {
                                // Trace: with 0 episodes and 0 movies, the up-to-date text is
                                // shown; with 12 episodes and 3 movies, both counts go into the
                                // success string in that order.
                                Text(
                                    text = if (state.episodeCount == 0 && state.movieCount == 0) {
                                        stringResource(R.string.tv_account_trakt_sync_up_to_date)
                                    } else {
                                        stringResource(R.string.tv_account_trakt_sync_success, state.episodeCount, state.movieCount)
                                    },
                                    color = Color(0xFF4CAF50),
                                    fontSize = 8.sp,
                                )
                                // Keyed on Unit, the timer starts when this branch first enters
                                // composition and is cancelled if the branch leaves earlier. After
                                // 4 s the state returns to Idle, bringing the sync button back.
                                LaunchedEffect(Unit) {
                                    kotlinx.coroutines.delay(4000)
                                    viewModel.resetBackfillState()
                                }
                            }
                            is com.norteren.doevstream.feature.settings.BackfillState.NeedsReconnect -> {
                                // The reconnect notice is itself clickable and only resets the
                                // backfill state to Idle. It has no focus styling, unlike the
                                // other buttons.
                                Text(
                                    text = stringResource(com.norteren.doevstream.core.ui.R.string.trakt_reconnect_needed),
                                    modifier = Modifier
                                        .tvClickable(onClick = { viewModel.resetBackfillState() })
                                        .padding(horizontal = 8.dp, vertical = 4.dp),
                                    color = TvColors.BrandRed,
                                    fontSize = 7.sp,
                                )
                            }
                            is com.norteren.doevstream.feature.settings.BackfillState.Error -> {
                                var errorFocused by remember { mutableStateOf(false) }
                                // The error button shows the view model's message and, when
                                // clicked, resets the state so the sync button appears again. Its
                                // border is red but drawn only while focused.
                                Box(
                                    modifier = Modifier
                                        .clip(buttonShape)
                                        .background(Color.Transparent, buttonShape)
                                        .border(if (errorFocused) 1.dp else 0.dp, TvColors.BrandRed, buttonShape)
                                        .tvClickable(
                                            onClick = { viewModel.resetBackfillState() },
                                            onFocusChanged = { errorFocused = it },
                                        )
                                        .padding(horizontal = 8.dp, vertical = 4.dp),
                                ) {
                                    Text(
                                        text = state.message,
                                        color = TvColors.BrandRed,
                                        fontSize = 7.sp,
                                    )
                                }
                            }
                        }
                    } else {
                        var connectFocused by remember { mutableStateOf(false) }
                        // The Connect button uses the same traktFR as Disconnect, so after a
                        // successful link the restore effect lands on the Disconnect button that
                        // replaced it.
                        Box(
                            modifier = Modifier
                                .clip(buttonShape)
                                .background(
                                    if (connectFocused) TvColors.BrandRed else TvColors.BrandRed.copy(alpha = 0.8f),
                                    buttonShape,
                                )
                                .border(if (connectFocused) 1.dp else 0.dp, Color.White, buttonShape)
                                .focusRequester(traktFR)
                                .tvClickable(
                                    onClick = { dialogOpener = traktFR; viewModel.startTraktAuth() },
                                    onFocusChanged = { connectFocused = it },
                                )
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        ) {
                            Text(
                                text = stringResource(R.string.tv_account_connect_trakt),
                                color = Color.White,
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }
        }

        // Device code modal
        if (traktAuth.isAuthenticating && traktAuth.userCode != null) {
            // The modal needs both an active flow and a user code. Between startTraktAuth and the
            // code's arrival, nothing is drawn, although back and the focus-restore effect already
            // treat a dialog as open.
            DeviceCodeModal(
                state = traktAuth,
                onCancel = { viewModel.cancelTraktAuth() },
            )
        }

        if (showDisconnectTraktPanel) {
            // Confirm calls disconnectTrakt and then clears the flag; either order closes the
            // dialog in the same recomposition.
            DisconnectDialog(
                onCancel = { showDisconnectTraktPanel = false },
                onConfirm = {
                    viewModel.disconnectTrakt()
                    showDisconnectTraktPanel = false
                },
            )
        }

        if (showSignOutPanel) {
            // The panel flag is cleared before logout is called, so the dialog closes even if
            // logout changes the screen in the meantime.
            SignOutDialog(
                onCancel = { showSignOutPanel = false },
                onConfirm = {
                    showSignOutPanel = false
                    auth.logout()
                },
            )
        }

        if (showDeleteDialog) {
            // Confirm only starts the deletion; the dialog stays up through Deleting and Error. It
            // is closed by dismiss or by the dialog itself calling onSuccess when the state turns
            // Success. Both closing paths reset the delete state.
            DeleteAccountDialog(
                state = deleteState,
                onDismiss = {
                    showDeleteDialog = false
                    auth.resetDeleteState()
                },
                onConfirm = { auth.deleteAccount() },
                onSuccess = {
                    showDeleteDialog = false
                    auth.resetDeleteState()
                },
            )
        }
    }
}

/**
 * This is a modal for account deletion whose buttons and labels follow AccountDeleteState. It
 * reports a Success state back through onSuccess rather than closing itself.
 */
@Composable
private fun DeleteAccountDialog(
    state: AccountDeleteState,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onSuccess: () -> Unit,
) {
    val cancelFR = remember { FocusRequester() }
    val confirmFocus = remember { FocusRequester() }
    // While deleting, both buttons ignore clicks, the labels dim, and the confirm button shows a
    // progress label.
    val deleting = state is AccountDeleteState.Deleting

    // The button may not be attached yet on the first frames, so focusing is retried.
    LaunchedEffect(Unit) {
        // This is a worst-case trace of the retry: one try after 100 ms, then up to four more 50
        // ms apart, so the last try comes at 300 ms. The first success returns from the whole
        // effect.
        repeat(5) { attempt ->
            kotlinx.coroutines.delay(if (attempt == 0) 100L else 50L)
            try {
                cancelFR.requestFocus()
                return@LaunchedEffect
            } catch (_: Exception) {
            }
        }
    }
    // Re-runs on every state change, so the success callback fires once per transition into
    // Success. The callback's reset then changes the key again.
    LaunchedEffect(state) {
        if (state is AccountDeleteState.Success) onSuccess()
    }

    // The near-opaque scrim fills the whole screen and centres the card on top of the panel.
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
                .background(Color(0xFF1A1A1A), dialogShape)
                .border(1.dp, Color.White.copy(alpha = 0.15f), dialogShape)
                .padding(36.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.account_delete_title),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(R.string.account_delete_warning),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(28.dp))
            // The two buttons are laid out in a centred row with 16 dp between them.
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)) {
                var cancelFocused by remember { mutableStateOf(false) }
                Box(
                    modifier = Modifier
                        .clip(buttonShape)
                        .background(Color.White.copy(alpha = if (cancelFocused) 0.2f else 0.1f), buttonShape)
                        .border(if (cancelFocused) 2.dp else 0.dp, Color.White, buttonShape)
                        .focusRequester(cancelFR)
                        .onPreviewKeyEvent { event ->
                            if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
                                dpad(event.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_RIGHT
                            ) {
                                try {
                                    // Exceptions are ignored so that a detached confirm button
                                    // leaves focus where it is instead of crashing.
                                    confirmFocus.requestFocus()
                                } catch (_: Exception) {
                                }
                                // Returning true consumes the key, so the default focus search
                                // does not also move focus in that direction.
                                true
                            } else {
                                false
                            }
                        }
                        .tvClickable(
                            onClick = { if (!deleting) onDismiss() },
                            onFocusChanged = { cancelFocused = it },
                        )
                        .padding(horizontal = 28.dp, vertical = 12.dp),
                ) {
                    Text(
                        text = stringResource(R.string.tv_account_cancel),
                        color = if (deleting) Color.White.copy(alpha = 0.4f) else Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                var confirmFocused by remember { mutableStateOf(false) }
                Box(
                    modifier = Modifier
                        .clip(buttonShape)
                        .background(
                            when {
                                // Deleting is checked first so that it wins over focus: a focused
                                // button during deletion keeps the dimmed fill and, by the border
                                // rule below, no border.
                                deleting -> Color(0xFF4A0610).copy(alpha = 0.5f)
                                confirmFocused -> Color(0xFF4A0610)
                                else -> TvColors.BrandRed
                            },
                            buttonShape,
                        )
                        .border(if (confirmFocused && !deleting) 2.dp else 0.dp, Color.White, buttonShape)
                        .focusRequester(confirmFocus)
                        .onPreviewKeyEvent { event ->
                            if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
                                dpad(event.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_LEFT
                            ) {
                                try {
                                    cancelFR.requestFocus()
                                } catch (_: Exception) {
                                }
                                true
                            } else {
                                false
                            }
                        }
                        .tvClickable(
                            onClick = { if (!deleting) onConfirm() },
                            onFocusChanged = { confirmFocused = it },
                        )
                        .padding(horizontal = 28.dp, vertical = 12.dp),
                ) {
                    Text(
                        text = stringResource(
                            if (deleting) R.string.account_deleting else R.string.account_delete_button,
                        ),
                        color = if (deleting) Color.White.copy(alpha = 0.6f) else Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            // Only Error adds a line under the buttons. Its text is a fixed string, not taken from
            // the state.
            if (state is AccountDeleteState.Error) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.account_delete_failed),
                    color = TvColors.BrandRed,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * This dialog asks before disconnecting Trakt. It has no state of its own beyond focus; closing is
 * left to the caller through both callbacks.
 */
@Composable
private fun DisconnectDialog(
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    val cancelFR = remember { FocusRequester() }
    val confirmFocus = remember { FocusRequester() }
    // This uses the same five-try focus retry on Cancel as the delete dialog, with the last try at
    // 300 ms.
    LaunchedEffect(Unit) {
        repeat(5) { attempt ->
            kotlinx.coroutines.delay(if (attempt == 0) 100L else 50L)
            try {
                cancelFR.requestFocus()
                return@LaunchedEffect
            } catch (_: Exception) {
            }
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.75f)),
        contentAlignment = Alignment.Center,
    ) {
        val dialogShape = RoundedCornerShape(16.dp)
        val buttonShape = RoundedCornerShape(8.dp)
        Column(
            modifier = Modifier
                .width(400.dp)
                .clip(dialogShape)
                .background(Color(0xFF1A1A1A), dialogShape)
                .border(1.dp, Color.White.copy(alpha = 0.15f), dialogShape)
                .padding(36.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.tv_account_disconnect_trakt_title),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(R.string.tv_account_disconnect_trakt_desc),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(28.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)) {
                var cancelFocused by remember { mutableStateOf(false) }
                Box(
                    modifier = Modifier
                        .clip(buttonShape)
                        .background(
                            if (cancelFocused) Color.White.copy(alpha = 0.2f) else Color.White.copy(alpha = 0.1f),
                            buttonShape,
                        )
                        .border(if (cancelFocused) 2.dp else 0.dp, Color.White, buttonShape)
                        .focusRequester(cancelFR)
                        .onPreviewKeyEvent { event ->
                            if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
                                dpad(event.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_RIGHT
                            ) {
                                try {
                                    confirmFocus.requestFocus()
                                } catch (_: Exception) {
                                }
                                true
                            } else {
                                false
                            }
                        }
                        .tvClickable(onClick = onCancel, onFocusChanged = { cancelFocused = it })
                        .padding(horizontal = 28.dp, vertical = 12.dp),
                ) {
                    Text(
                        text = stringResource(R.string.tv_account_cancel),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                var confirmFocused by remember { mutableStateOf(false) }
                // The confirm button stays neutral until focused, then takes the dark fill and a
                // red border, unlike the delete dialog's always-red confirm.
                Box(
                    modifier = Modifier
                        .clip(buttonShape)
                        .background(
                            if (confirmFocused) Color(0xFF4A0610) else Color.White.copy(alpha = 0.1f),
                            buttonShape,
                        )
                        .border(
                            if (confirmFocused) 2.dp else 0.dp,
                            if (confirmFocused) TvColors.BrandRed else Color.Transparent,
                            buttonShape,
                        )
                        .focusRequester(confirmFocus)
                        .onPreviewKeyEvent { event ->
                            if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
                                dpad(event.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_LEFT
                            ) {
                                try {
                                    cancelFR.requestFocus()
                                } catch (_: Exception) {
                                }
                                true
                            } else {
                                false
                            }
                        }
                        .tvClickable(onClick = onConfirm, onFocusChanged = { confirmFocused = it })
                        .padding(horizontal = 28.dp, vertical = 12.dp),
                ) {
                    Text(
                        text = stringResource(R.string.tv_account_disconnect),
                        color = if (confirmFocused) TvColors.BrandRed else Color.White.copy(alpha = 0.8f),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

/**
 * This dialog confirms sign-out. Its layout, focus retry and D-pad wiring are the same as the
 * disconnect dialog, with sign-out texts.
 */
@Composable
private fun SignOutDialog(
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    val cancelFR = remember { FocusRequester() }
    val confirmFocus = remember { FocusRequester() }
    // Cancel is focused first, so an immediate select press does not sign the user out.
    LaunchedEffect(Unit) {
        repeat(5) { attempt ->
            kotlinx.coroutines.delay(if (attempt == 0) 100L else 50L)
            try {
                cancelFR.requestFocus()
                return@LaunchedEffect
            } catch (_: Exception) {
            }
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.75f)),
        contentAlignment = Alignment.Center,
    ) {
        val dialogShape = RoundedCornerShape(16.dp)
        val buttonShape = RoundedCornerShape(8.dp)
        Column(
            modifier = Modifier
                .width(400.dp)
                .clip(dialogShape)
                .background(Color(0xFF1A1A1A), dialogShape)
                .border(1.dp, Color.White.copy(alpha = 0.15f), dialogShape)
                .padding(36.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.tv_account_sign_out_title),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(R.string.tv_account_sign_out_desc),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(28.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)) {
                var cancelFocused by remember { mutableStateOf(false) }
                Box(
                    modifier = Modifier
                        .clip(buttonShape)
                        .background(
                            if (cancelFocused) Color.White.copy(alpha = 0.2f) else Color.White.copy(alpha = 0.1f),
                            buttonShape,
                        )
                        .border(if (cancelFocused) 2.dp else 0.dp, Color.White, buttonShape)
                        .focusRequester(cancelFR)
                        .onPreviewKeyEvent { event ->
                            if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
                                dpad(event.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_RIGHT
                            ) {
                                try {
                                    confirmFocus.requestFocus()
                                } catch (_: Exception) {
                                }
                                true
                            } else {
                                false
                            }
                        }
                        .tvClickable(onClick = onCancel, onFocusChanged = { cancelFocused = it })
                        .padding(horizontal = 28.dp, vertical = 12.dp),
                ) {
                    Text(
                        text = stringResource(R.string.tv_account_cancel),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                var confirmFocused by remember { mutableStateOf(false) }
                Box(
                    modifier = Modifier
                        .clip(buttonShape)
                        .background(
                            if (confirmFocused) Color(0xFF4A0610) else Color.White.copy(alpha = 0.1f),
                            buttonShape,
                        )
                        .border(
                            if (confirmFocused) 2.dp else 0.dp,
                            if (confirmFocused) TvColors.BrandRed else Color.Transparent,
                            buttonShape,
                        )
                        .focusRequester(confirmFocus)
                        .onPreviewKeyEvent { event ->
                            if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
                                dpad(event.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_LEFT
                            ) {
                                try {
                                    cancelFR.requestFocus()
                                } catch (_: Exception) {
                                }
                                true
                            } else {
                                false
                            }
                        }
                        .tvClickable(onClick = onConfirm, onFocusChanged = { confirmFocused = it })
                        .padding(horizontal = 28.dp, vertical = 12.dp),
                ) {
                    Text(
                        text = stringResource(R.string.tv_account_sign_out),
                        color = if (confirmFocused) TvColors.BrandRed else Color.White.copy(alpha = 0.8f),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

/**
 * This modal shows the Trakt device code and link text with a countdown. It calls onCancel when
 * the countdown reaches zero, as well as when Cancel is pressed.
 */
@Composable
private fun DeviceCodeModal(
    state: TraktAuthState,
    onCancel: () -> Unit,
) {
    // The countdown is remembered per expiresIn, so a new code with a different lifetime starts a
    // fresh count. A null lifetime starts at 300 seconds, shown as 5:00.
    var secondsLeft by remember(state.expiresIn) { mutableIntStateOf(state.expiresIn ?: 300) }
    val cancelFR = remember { FocusRequester() }
    // Counts the code's lifetime down and cancels the flow once it has expired.
    LaunchedEffect(state.expiresIn) {
        // This effect is keyed on the same value as the remember above, so both restart together.
        // A lifetime of 0 or less skips the loop and cancels at once; 600 counts down for about
        // ten minutes.
        while (secondsLeft > 0) {
            kotlinx.coroutines.delay(1000)
            secondsLeft -= 1
        }
        // This runs only if the loop finishes. If the modal leaves composition first, for example
        // when auth succeeds, the effect is cancelled and onCancel is not called from here.
        onCancel()
    }
    // This focuses Cancel with the same five tries as the other dialogs, the last at 300 ms.
    LaunchedEffect(Unit) {
        repeat(5) { attempt ->
            kotlinx.coroutines.delay(if (attempt == 0) 100L else 50L)
            try {
                cancelFR.requestFocus()
                return@LaunchedEffect
            } catch (_: Exception) {
            }
        }
    }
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
                .width(480.dp)
                .clip(dialogShape)
                .background(Color(0xFF1A1A1A), dialogShape)
                .border(1.dp, Color.White.copy(alpha = 0.15f), dialogShape)
                .padding(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.tv_account_connect_to_trakt),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.tv_account_visit_url),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 14.sp,
            )
            Spacer(Modifier.height(16.dp))
            // When verifyUrl is null, a fixed link text is shown instead.
            Text(
                text = state.verifyUrl ?: "trakt.tv/activate",
                color = Color(0xFFED1C24),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(24.dp))
            Text(
                text = stringResource(R.string.tv_account_enter_code),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 14.sp,
            )
            Spacer(Modifier.height(12.dp))
            Box(
                modifier = Modifier
                    .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 32.dp, vertical = 16.dp),
            ) {
                // The empty fallback only satisfies the nullable type; the caller composes this
                // modal only while userCode is non-null.
                Text(
                    text = state.userCode ?: "",
                    color = Color.White,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 8.sp,
                )
            }
            Spacer(Modifier.height(20.dp))
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = Color.White.copy(alpha = 0.5f),
                    strokeWidth = 2.dp,
                )
                Spacer(Modifier.width(10.dp))
                // Minutes come from integer division and seconds are zero-padded to two digits.
                // For example, 125 seconds gives 2 and 5, shown as 2:05, and 9 seconds shows as
                // 0:09.
                Text(
                    text = stringResource(
                        R.string.tv_account_waiting_expires,
                        "${secondsLeft / 60}:${(secondsLeft % 60).toString().padStart(2, '0')}",
                    ),
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(28.dp))
            var cancelFocused by remember { mutableStateOf(false) }
            // This is the modal's only button, so it needs no D-pad key wiring. Pressing it
            // cancels the flow, and the screen's restore effect then returns focus to the Trakt
            // button.
            Box(
                modifier = Modifier
                    .clip(buttonShape)
                    .background(Color.White.copy(alpha = if (cancelFocused) 0.2f else 0.1f), buttonShape)
                    .border(if (cancelFocused) 2.dp else 0.dp, Color.White, buttonShape)
                    .focusRequester(cancelFR)
                    .tvClickable(onClick = onCancel, onFocusChanged = { cancelFocused = it })
                    .padding(horizontal = 32.dp, vertical = 12.dp),
            ) {
                Text(
                    text = stringResource(R.string.tv_account_cancel),
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
