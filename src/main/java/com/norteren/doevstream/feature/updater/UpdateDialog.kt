/*
 * Shows the in-app update flow as a full-screen dialog over the app. UpdateHost hands the platform
 * and installed version code to the view model, starts a background check, forwards resume events
 * and collects its state. It shows UpdateDialog for every state except Hidden, Checking and
 * OpeningInstaller. UpdateDialog maps each state to a title, body and up to two buttons, and every
 * button action calls back into the view model. Buttons and DialogButton handle TV focus and
 * ignore clicks that arrive too soon after the buttons appear.
 */
package com.norteren.doevstream.feature.updater

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Fills the primary button on phones and draws the download progress bar.
 */
private val BrandRed = Color(0xFFE50914)
private val CardColor = Color(0xFF1C1C1E)

/**
 * Meant to be placed once in a screen's content; the model that drives the dialog comes from Hilt,
 * so the same instance survives recomposition.
 */
@Composable
fun UpdateHost(platform: String, installedVersionCode: Int, isTv: Boolean) {
    val vm: UpdateViewModel = hiltViewModel()
    // The background check starts 4 s after the host first appears.
    LaunchedEffect(Unit) {
        // Configure runs before the delay in the same coroutine, so the check always starts with
        // platform and version set. The effect is keyed on Unit, so later changes to these
        // arguments are not passed on.
        vm.configure(platform, installedVersionCode)
        delay(4000)
        vm.startBackgroundCheck()
    }
    val owner = LocalLifecycleOwner.current
    // Forward ON_RESUME to the model.
    DisposableEffect(owner) {
        val obs = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) vm.onResume()
        }
        owner.lifecycle.addObserver(obs)
        onDispose { owner.lifecycle.removeObserver(obs) }
    }
    // Collection pauses while the lifecycle is below STARTED, so state changes made in the
    // background show on return.
    val state by vm.state.collectAsStateWithLifecycle()
    // These three states show no dialog at all, so the check and the installer hand-off run
    // without any visible UI.
    if (state != UpdateUiState.Hidden &&
        state != UpdateUiState.Checking &&
        state != UpdateUiState.OpeningInstaller
    ) {
        UpdateDialog(state, isTv, vm)
    }
}

/**
 * The update dialog rendered on top of everything: the offer, download progress,
 * the "install from unknown sources" prompt, and failure messages. On TV the buttons
 * are focusable, the primary action receives focus and the focused button is highlighted.
 */
@Composable
private fun UpdateDialog(state: UpdateUiState, isTv: Boolean, model: UpdateViewModel) {
    // Only the four states that carry a flag can be required; UpToDate and CheckFailed always
    // count as optional, so Back closes them.
    val required = when (state) {
        is UpdateUiState.Offer -> state.required
        is UpdateUiState.Downloading -> state.required
        is UpdateUiState.NeedsPermission -> state.required
        is UpdateUiState.Failed -> state.required
        else -> false
    }
    // Back does nothing for a required update unless a download is running;
    // outside taps never dismiss.
    val onDismiss: () -> Unit = {
        if (state is UpdateUiState.Downloading) model.cancelDownload() else model.dismiss()
    }
    // Example: for a required Offer, Back is disabled; once the download starts, Back is enabled
    // and calls cancelDownload instead of dismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = !required || state is UpdateUiState.Downloading,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.82f)),
            contentAlignment = Alignment.Center,
        ) {
            // Modifier order matters: the first padding is a margin outside the card, the width
            // cap and clip apply to the card, and the last padding sits inside the background.
            Column(
                Modifier
                    .padding(24.dp)
                    .widthIn(max = if (isTv) 560.dp else 420.dp)
                    .clip(RoundedCornerShape(if (isTv) 16.dp else 28.dp))
                    .background(CardColor)
                    .padding(if (isTv) 36.dp else 28.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                when {
                    state == UpdateUiState.UpToDate -> {
                        Message(stringResource(R.string.update_up_to_date))
                        Buttons(isTv, stringResource(R.string.update_close) to model::dismiss)
                    }
                    state == UpdateUiState.CheckFailed -> {
                        Message(stringResource(R.string.update_check_failed))
                        Buttons(isTv, stringResource(R.string.update_close) to model::dismiss)
                    }
                    state is UpdateUiState.Offer -> {
                        Title(stringResource(R.string.update_title))
                        Body(stringResource(R.string.update_version, state.release.versionName))
                        WhatsNew(state.release, isTv)
                        // Drawn in full white so the required note stands out from the 60% alpha
                        // body text.
                        if (state.required) Body(stringResource(R.string.update_required_note), Color.White)
                        // Passing null as the secondary pair leaves a required offer with only the
                        // Update button.
                        Buttons(
                            isTv,
                            stringResource(R.string.update_button) to { model.update() },
                            if (state.required) null
                            else stringResource(R.string.update_later) to { model.later() },
                        )
                    }
                    state is UpdateUiState.Downloading -> {
                        Title(stringResource(R.string.update_title))
                        // A total of zero or less gives 0 rather than dividing by zero. For
                        // example, done 25_000_000 of total 50_000_000 gives 50. coerceIn keeps
                        // the value within 0 to 100 if done passes total.
                        val percent = if (state.total > 0) {
                            ((state.done * 100) / state.total).toInt().coerceIn(0, 100)
                        } else {
                            0
                        }
                        Body(stringResource(R.string.update_downloading, percent))
                        Spacer(Modifier.height(12.dp))
                        // With no gap and an empty stop indicator, the bar draws as a plain filled
                        // track.
                        LinearProgressIndicator(
                            progress = { percent / 100f },
                            modifier = Modifier.fillMaxWidth(),
                            color = BrandRed,
                            trackColor = Color.White.copy(alpha = 0.15f),
                            strokeCap = StrokeCap.Butt,
                            gapSize = 0.dp,
                            drawStopIndicator = {},
                        )
                        Buttons(isTv, stringResource(R.string.update_cancel) to model::cancelDownload)
                    }
                    state is UpdateUiState.NeedsPermission -> {
                        Title(stringResource(R.string.update_permission_title))
                        Body(
                            stringResource(
                                if (isTv) R.string.update_permission_body_tv
                                else R.string.update_permission_body,
                            ),
                        )
                        Buttons(
                            isTv,
                            stringResource(R.string.update_permission_open) to model::openPermissionSettings,
                            if (state.required) null
                            else stringResource(R.string.update_later) to model::dismiss,
                        )
                    }
                    state is UpdateUiState.Failed -> {
                        Title(stringResource(R.string.update_title))
                        // This when is used as a value, so it must cover every Reason; a new
                        // reason won't compile until it gets a message here.
                        val message = when (state.reason) {
                            UpdateUiState.Reason.NO_NETWORK -> stringResource(R.string.update_error_network)
                            UpdateUiState.Reason.NO_SPACE -> stringResource(
                                R.string.update_error_space,
                                formatSize(state.release.sizeBytes),
                            )
                            UpdateUiState.Reason.BAD_FILE -> stringResource(R.string.update_error_verify)
                            UpdateUiState.Reason.INTERRUPTED -> stringResource(R.string.update_error_interrupted)
                            UpdateUiState.Reason.OTHER -> stringResource(R.string.update_error_generic)
                        }
                        Body(message)
                        Buttons(
                            isTv,
                            stringResource(R.string.update_retry) to { model.update() },
                            if (state.required) null
                            else stringResource(R.string.update_close) to model::dismiss,
                        )
                    }
                    state == UpdateUiState.Hidden ||
                        state == UpdateUiState.Checking ||
                        state == UpdateUiState.OpeningInstaller -> Unit
                }
            }
        }
    }
}

@Composable
private fun WhatsNew(release: AppRelease, isTv: Boolean) {
    // When there are no notes for the default locale, nothing is drawn here, not even the heading
    // or the spacers.
    val notes = release.whatsNewFor(Locale.getDefault().toLanguageTag()) ?: return
    Spacer(Modifier.height(8.dp))
    Text(
        stringResource(R.string.update_whats_new),
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Medium,
    )
    Spacer(Modifier.height(6.dp))
    Text(
        notes,
        modifier = Modifier
            .heightIn(max = if (isTv) 220.dp else 260.dp)
            .then(if (isTv) Modifier else Modifier.verticalScroll(rememberScrollState())),
        color = Color.White.copy(alpha = 0.75f),
        fontSize = 14.sp,
        lineHeight = 20.sp,
    )
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun Buttons(
    isTv: Boolean,
    primary: Pair<String, () -> Unit>,
    secondary: Pair<String, () -> Unit>? = null,
) {
    Spacer(Modifier.height(20.dp))
    val primaryFR = remember { FocusRequester() }
    // Give the primary button focus shortly after it appears.
    LaunchedEffect(primary.first) {
        delay(100)
        try {
            primaryFR.requestFocus()
        } catch (_: Throwable) {
        }
    }
    // The timestamp resets only when the primary label changes. Two states with the same label,
    // such as Close for UpToDate and CheckFailed, share one window. Example: shown at 10_000 ms, a
    // click at 10_300 ms is ignored and one at 10_600 ms runs. uptimeMillis is unaffected by
    // changes to the wall clock.
    val shownAt = remember(primary.first) { SystemClock.uptimeMillis() }

    // Swallows clicks arriving within 500 ms after the buttons were shown.
    fun guarded(action: () -> Unit): () -> Unit = {
        if (SystemClock.uptimeMillis() - shownAt >= 500L) action()
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The secondary button goes to the left of the primary, and both share the same click
        // guard.
        if (secondary != null) {
            DialogButton(secondary.first, isTv, false, guarded(secondary.second))
        }
        // Only the primary button gets the requester, so it is the one that takes focus at first.
        DialogButton(primary.first, isTv, true, guarded(primary.second), primaryFR)
    }
}

@Composable
private fun DialogButton(
    text: String,
    isTv: Boolean,
    primary: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(if (isTv) 8.dp else 50.dp)
    // On TV the fill follows focus: 0.25 white when focused, otherwise 0.15 for primary and 0.1
    // for secondary. On phones focus is ignored, so primary is red and secondary transparent.
    val background = when {
        isTv && focused -> Color.White.copy(alpha = 0.25f)
        isTv -> Color.White.copy(alpha = if (primary) 0.15f else 0.1f)
        primary -> BrandRed
        else -> Color.Transparent
    }
    Box(
        Modifier
            .clip(shape)
            .background(background, shape)
            .border(if (isTv && focused) 2.dp else 0.dp, Color.White, shape)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            )
            .focusable()
            .padding(horizontal = 28.dp, vertical = 12.dp),
    ) {
        Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Ends with a 12 dp gap before the body text.
 */
@Composable
private fun Title(text: String) {
    Text(
        text,
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
    Spacer(Modifier.height(12.dp))
}

/**
 * Defaults to 60% white text and ends with an 8 dp gap.
 */
@Composable
private fun Body(text: String, color: Color = Color.White.copy(alpha = 0.6f)) {
    Text(text, color = color, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
    Spacer(Modifier.height(8.dp))
}

/**
 * Has no trailing spacer, because Buttons adds its own 20 dp gap above the row.
 */
@Composable
private fun Message(text: String) {
    Text(text, color = Color.White, fontSize = 16.sp, textAlign = TextAlign.Center)
}

/**
 * Uses decimal megabytes (10^6 bytes) rounded to a whole number, with Locale.ROOT for a
 * locale-independent number format. For example, 52_400_000 bytes gives "52 MB" and 52_600_000
 * gives "53 MB".
 */
private fun formatSize(bytes: Long): String {
    val mb = bytes / 1_000_000.0
    return "%.0f MB".format(Locale.ROOT, mb)
}
