/*
 * Draws the two sides of a device-to-device handoff, where one side waits to receive and the other
 * picks a target TV and sends to it. Each side takes a state value and renders a body for that
 * state, followed by a wrapping row of action chips. In every state that draws chips, one chip
 * carries the shared FocusRequester. An effect keyed on the state's class moves focus to that chip
 * whenever the kind of state changes. Busy, CheckCode, HChip and errorText are shared by both
 * sides, so a change to any of them alters both screens.
 */
package com.norteren.doevstream.feature.iptv.handoff

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.feature.iptv.R
import kotlinx.coroutines.delay

/**
 * Spinner followed by a dimmed label, used for every in-progress state on both sides.
 */
@Composable
private fun Busy(s: String, scale: HandoffScale) {
    val textColor = Color.White
    val panel = scale == HandoffScale.Panel
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Panel scale shrinks the spinner to 10dp with a 1dp stroke; every other scale uses
        // 22dp with a 3dp stroke.
        CircularProgressIndicator(
            modifier = Modifier.size(if (panel) 10.dp else 22.dp),
            color = textColor,
            strokeWidth = if (panel) 1.dp else 3.dp,
        )
        Text(text = s, color = textColor.copy(alpha = 0.75f), fontSize = scale.small)
    }
}

/**
 * Shows only the first three and the last three characters with a space between them, so "123456"
 * appears as "123 456". The accessibility description spaces every character ("1 2 3 4 5 6") so a
 * screen reader reads them one at a time rather than as a number.
 */
@Composable
private fun CheckCode(s: String, scale: HandoffScale) {
    val textColor = Color.White
    Text(
        text = s.take(3) + " " + s.takeLast(3),
        color = textColor,
        fontSize = scale.code,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        letterSpacing = 2.sp,
        modifier = Modifier.semantics { contentDescription = s.toList().joinToString(" ") },
    )
}

// Focusable text chip: focus switches to a white fill, and outside the panel
// scale a red border is drawn around the focused chip.
@Composable
fun HChip(
    s: String,
    scale: HandoffScale,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    // The same interaction source is handed to clickable below, so `focused` follows the focus
    // state of the clickable itself.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val panel = scale == HandoffScale.Panel
    val handoffText = if (focused) Color.Black else Color.White
    // The fill is solid white when focused, 20% white when selected and 8% otherwise; focus
    // overrides selection.
    val handoffBackground = if (focused) Color.White else Color.White.copy(alpha = if (selected) 0.2f else 0.08f)
    // Modifier order matters here: clip comes before background so the fill is rounded, and
    // clickable comes before padding so the padded area also responds to clicks.
    Text(
        text = s,
        color = handoffText,
        fontSize = if (panel) scale.body else 15.sp,
        fontWeight = FontWeight.Medium,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = modifier
            .clip(RoundedCornerShape(if (panel) 6.dp else 20.dp))
            .background(handoffBackground)
            .then(if (focused && !panel) Modifier.border(2.dp, Color(0xFFE50914), RoundedCornerShape(20.dp)) else Modifier)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = if (panel) 8.dp else 18.dp, vertical = if (panel) 5.dp else 10.dp),
    )
}

/**
 * Receive side; the caller may pass its own firstFocus to share the requester with surrounding UI.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HandoffReceiveContent(
    state: ReceiveState,
    scale: HandoffScale,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    firstFocus: FocusRequester = remember { FocusRequester() },
    localizedDeviceName: ((String) -> String?)? = null,
) {
    val textColor = Color.White
    // Corner radius and inner padding both use scale.pad, and the gap between rows is half of it;
    // for example, pad 16 gives a 16dp radius and an 8dp gap.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(scale.pad.dp))
            .background(Color.White.copy(alpha = 0.08f))
            .padding(scale.pad.dp),
        verticalArrangement = Arrangement.spacedBy((scale.pad / 2).dp),
    ) {
        when (state) {
            is ReceiveState.Waiting -> {
                Text(
                    text = stringResource(R.string.iptv_handoff_waiting),
                    color = textColor,
                    fontSize = scale.body,
                    fontWeight = FontWeight.Medium,
                )
                // A non-null result from localizedDeviceName replaces the whole hint line. When
                // the lambda is absent or returns null, forKey chooses between the key-sync hint
                // and the handoff hint, with the device name as the format argument.
                Text(
                    text = localizedDeviceName?.invoke(state.deviceName)
                        ?: stringResource(
                            if (state.forKey) R.string.iptv_sync_waiting_hint_key
                            else R.string.iptv_handoff_waiting_hint,
                            state.deviceName,
                        ),
                    color = textColor.copy(alpha = 0.75f),
                    fontSize = scale.small,
                    lineHeight = scale.small * 1.3f,
                )
                CheckCode(state.code, scale)
                // `now` is remembered inside the Waiting branch, so it is dropped when the state
                // leaves Waiting.
                var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
                // The ticker restarts whenever `state` changes and is cancelled when the Waiting
                // branch leaves composition. Each tick recomposes the countdown about once a
                // second.
                LaunchedEffect(state) {
                    while (true) {
                        now = System.currentTimeMillis()
                        delay(1000)
                    }
                }
                // Worked example: expiresAtMs - now = 125400 gives 125 seconds, which shows as
                // "2:05". A deadline already in the past is clamped to 0 and shows "0:00".
                val remain = ((state.expiresAtMs - now) / 1000).coerceAtLeast(0)
                Text(
                    text = stringResource(
                        R.string.iptv_handoff_expires,
                        "%d:%02d".format(remain / 60, remain % 60),
                    ),
                    color = textColor.copy(alpha = 0.55f),
                    fontSize = scale.small,
                )
                Text(
                    text = stringResource(R.string.iptv_handoff_e2e),
                    color = textColor.copy(alpha = 0.55f),
                    fontSize = scale.small,
                    lineHeight = scale.small * 1.3f,
                )
            }
            // Idle and Starting share the "starting" spinner, with a Cancel chip below it from the
            // else branch.
            ReceiveState.Idle,
            ReceiveState.Starting -> Busy(stringResource(R.string.iptv_handoff_starting), scale)
            ReceiveState.Adding -> Busy(stringResource(R.string.iptv_handoff_adding), scale)
            is ReceiveState.Added -> Text(
                text = stringResource(R.string.iptv_handoff_added, state.name),
                color = textColor,
                fontSize = scale.body,
                fontWeight = FontWeight.Medium,
            )
            ReceiveState.Unlocked -> Text(
                text = stringResource(R.string.iptv_sync_unlocked_tv),
                color = textColor,
                fontSize = scale.body,
                fontWeight = FontWeight.Medium,
            )
            is ReceiveState.Failed -> Text(
                text = errorText(state.reason),
                color = Color(0xFFFF8A80),
                fontSize = scale.body,
                lineHeight = scale.body * 1.3f,
            )
        }
        // Chips wrap onto extra lines when the panel is too narrow for them.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Each branch puts firstFocus on its primary chip: Close after success, Retry after
            // failure, and Cancel while waiting or starting.
            when (state) {
                is ReceiveState.Added,
                ReceiveState.Unlocked -> HChip(
                    stringResource(R.string.iptv_close),
                    scale,
                    modifier.focusRequester(firstFocus),
                    selected = true,
                    onClick = onDismiss,
                )
                is ReceiveState.Failed -> {
                    // Retry is marked selected so it stands out from the Close chip next to it.
                    HChip(stringResource(R.string.iptv_handoff_retry), scale, modifier.focusRequester(firstFocus), selected = true, onClick = onRetry)
                    HChip(stringResource(R.string.iptv_close), scale, modifier, onClick = onDismiss)
                }
                // Adding cannot be cancelled, so no chip is shown.
                ReceiveState.Adding -> Unit
                else -> HChip(stringResource(R.string.iptv_cancel), scale, modifier.focusRequester(firstFocus), onClick = onDismiss)
            }
        }
    }
    // Keyed on the state class rather than the state, so a new Waiting value does not steal focus
    // back, but a change such as Waiting to Added does.
    LaunchedEffect(state::class) {
        // The short delay gives the new state's chips time to compose before the requester is
        // used.
        delay(60)
        // requestFocus throws when no composable holds the requester, as in Adding where no chip
        // is drawn. runCatching discards that error.
        runCatching { firstFocus.requestFocus() }
    }
}

/**
 * Send side; unlike the receive side it creates its own firstFocus, so callers cannot redirect the
 * initial focus.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HandoffSendContent(
    state: SendState,
    scale: HandoffScale,
    onPick: (WaitingTv) -> Unit,
    onConfirm: () -> Unit,
    onRetry: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val firstFocus = remember { FocusRequester() }
    val textColor = Color.White
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(scale.pad.dp))
            .background(Color.White.copy(alpha = 0.08f))
            .padding(scale.pad.dp),
        verticalArrangement = Arrangement.spacedBy((scale.pad / 2).dp),
    ) {
        // The title stays above every state body.
        Text(stringResource(R.string.iptv_handoff_send), color = textColor, fontSize = scale.body, fontWeight = FontWeight.Bold)
        when (state) {
            // Idle and Loading both show the "looking" spinner with a Cancel chip from the else
            // branch.
            SendState.Idle,
            is SendState.Loading -> Busy(stringResource(R.string.iptv_handoff_looking), scale)
            is SendState.Pick -> if (state.tvs.isEmpty()) {
                Text(
                    stringResource(R.string.iptv_handoff_no_tvs),
                    color = textColor.copy(alpha = 0.8f),
                    fontSize = scale.small,
                    lineHeight = scale.small * 1.3f,
                )
            } else {
                Text(stringResource(R.string.iptv_handoff_pick_tv), color = textColor.copy(alpha = 0.8f), fontSize = scale.small)
                // Only the first TV chip carries firstFocus. Every TV chip is full width and
                // marked selected, and its click passes that specific WaitingTv to onPick.
                state.tvs.forEachIndexed { index, tv ->
                    val chipModifier = (if (index == 0) modifier.focusRequester(firstFocus) else modifier).fillMaxWidth()
                    HChip(tv.row.deviceName, scale, chipModifier, selected = true) { onPick(tv) }
                }
            }
            is SendState.Confirm -> {
                Text(
                    text = stringResource(R.string.iptv_handoff_confirm, state.playlistName, state.tv.row.deviceName),
                    color = textColor,
                    fontSize = scale.small,
                    lineHeight = scale.small * 1.3f,
                )
                // The chosen TV's code goes through the same CheckCode rendering that the receive
                // side uses for its own code.
                CheckCode(state.tv.code, scale)
                Text(
                    stringResource(R.string.iptv_handoff_e2e),
                    color = textColor.copy(alpha = 0.55f),
                    fontSize = scale.small,
                    lineHeight = scale.small * 1.3f,
                )
            }
            is SendState.Sending -> Busy(stringResource(R.string.iptv_handoff_sending), scale)
            is SendState.Sent -> Text(
                text = stringResource(R.string.iptv_handoff_sent, state.tvName),
                color = textColor,
                fontSize = scale.body,
                fontWeight = FontWeight.Medium,
            )
            is SendState.Failed -> Text(
                text = errorText(state.reason),
                color = Color(0xFFFF8A80),
                fontSize = scale.small,
                lineHeight = scale.small * 1.3f,
            )
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            when (state) {
                is SendState.Pick -> {
                    // Reload calls onRetry, so the sender can fetch the TV list again without
                    // leaving the screen.
                    HChip(
                        stringResource(R.string.iptv_handoff_reload),
                        scale,
                        if (state.tvs.isEmpty()) modifier.focusRequester(firstFocus) else modifier,
                        onClick = onRetry,
                    )
                    // Cancel carries no requester, so it never takes the initial focus.
                    HChip(stringResource(R.string.iptv_cancel), scale, modifier, onClick = onCancel)
                }
                is SendState.Confirm -> {
                    // Confirm takes the initial focus, so pressing select right after the screen
                    // appears sends.
                    HChip(stringResource(R.string.iptv_handoff_confirm_btn), scale, modifier.focusRequester(firstFocus), selected = true, onClick = onConfirm)
                    HChip(stringResource(R.string.iptv_cancel), scale, modifier, onClick = onCancel)
                }
                is SendState.Sent -> HChip(stringResource(R.string.iptv_close), scale, modifier.focusRequester(firstFocus), selected = true, onClick = onCancel)
                is SendState.Failed -> {
                    // After a failure, Retry gets focus, and Close reuses onCancel just as the
                    // Sent state does.
                    HChip(stringResource(R.string.iptv_handoff_retry), scale, modifier.focusRequester(firstFocus), selected = true, onClick = onRetry)
                    HChip(stringResource(R.string.iptv_close), scale, modifier, onClick = onCancel)
                }
                else -> HChip(stringResource(R.string.iptv_cancel), scale, modifier.focusRequester(firstFocus), onClick = onCancel)
            }
        }
    }
    // Same focus hand-off as the receive side: it runs once per change of state class and ignores
    // a missing requester.
    LaunchedEffect(state::class) {
        delay(60)
        runCatching { firstFocus.requestFocus() }
    }
}

/**
 * Maps a failure reason string to a message. Any reason not listed, including an empty one, falls
 * back to the network error text.
 */
@Composable
private fun errorText(s: String): String = stringResource(
    when (s) {
        "expired" -> R.string.iptv_handoff_error_expired
        "no_answer" -> R.string.iptv_handoff_error_no_answer
        "unreadable" -> R.string.iptv_handoff_error_unreadable
        "signin" -> R.string.iptv_handoff_error_signin
        else -> R.string.iptv_handoff_error_network
    },
)
