/*
 * Builds the TV PIN screens: a four-dot PIN entry pad driven by a 3x4 D-pad keypad or remote
 * keyboard input, a masked password field hosted as an Android view, and two full-screen dialogs
 * that step through PIN setup, removal and reset. TvPinEntryPad owns the typed PIN as state and
 * feeds TvPinDigitPad through digit, clear and submit callbacks. In verify mode it checks the
 * entry through PinAttemptGate and counts any cooldown down once per second. KidsPinSetupDialog
 * and ForgotPinDialog each hold a step value and swap their content on it. Both reuse the pad
 * twice for enter-then-confirm and run their suspend callbacks in a composition-scoped coroutine,
 * turning exceptions into a localized error line.
 */
package com.norteren.doevstream.tv.ui.components

import android.graphics.Color as AndroidColor
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.norteren.doevstream.core.supabase.PinAttemptGate
import com.norteren.doevstream.core.supabase.PinEntryResult
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.util.TvEditText
import com.norteren.doevstream.tv.ui.search.RemoteInputKind
import com.norteren.doevstream.tv.ui.search.remoteKeyboardInput
import com.norteren.doevstream.tv.ui.theme.TvColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Number of digits the pad collects. It caps digit input, sets how many dots are drawn, and makes
 * submit ignore an entry of any other length.
 */
private const val PIN_LENGTH = 4

/**
 * D-pad numeric PIN pad with per-digit dots. In [PinEntryMode.VERIFY] the entry is checked through
 * [PinAttemptGate], which may impose a cooldown, against [expectedPin] in the form [encode] gives the
 * entry; the set modes hand the entered PIN to [onPinEntered].
 */
@Composable
fun TvPinEntryPad(
    mode: PinEntryMode,
    modifier: Modifier = Modifier,
    expectedPin: String? = null,
    errorMessage: String? = null,
    scale: Float = 1f,
    onPinEntered: (String) -> Unit = {},
    onResult: (PinEntryResult) -> Unit = {},
    onForgot: (() -> Unit)? = null,
    encode: (String) -> String = { it },
) {
    // Keyed on mode, so a change of mode starts from an empty entry instead of carrying digits
    // over. rememberSaveable keeps the digits across configuration changes.
    var pin by rememberSaveable(mode) { mutableStateOf("") }
    // Whatever state the gate keeps lives only as long as this pad stays in the composition. It is
    // plain remember, not saved across recreation.
    val gate = remember { PinAttemptGate() }
    // Zero means input is allowed. A positive value blocks digit and remote input, disables the
    // keypad and takes priority in the status line, and the LaunchedEffect at the end lowers it by
    // one each second.
    var cooldownSeconds by remember { mutableStateOf(0L) }
    // Set only from a verify result. It is cleared as soon as a digit or remote value arrives, so
    // the message disappears once the user starts typing again.
    var incorrect by remember { mutableStateOf(false) }

    val heading = when (mode) {
        PinEntryMode.SET_ENTER -> stringResource(R.string.pin_set_enter)
        PinEntryMode.SET_CONFIRM -> stringResource(R.string.pin_set_confirm)
        PinEntryMode.VERIFY -> stringResource(R.string.pin_enter)
    }

    // Shared by the OK key and the remote keyboard's submit. With fewer than PIN_LENGTH digits,
    // for example "123", it returns without clearing or reporting anything.
    val submit: () -> Unit = submit@{
        if (pin.length != PIN_LENGTH) return@submit
        when (mode) {
            // Set modes just hand the four digits up and clear the pad. The parent decides what
            // step comes next.
            PinEntryMode.SET_ENTER, PinEntryMode.SET_CONFIRM -> {
                onPinEntered(pin)
                pin = ""
            }
            PinEntryMode.VERIFY -> {
                // Without an expected value, verify does nothing and the typed digits stay in
                // place.
                if (expectedPin == null) return@submit
                // encode is applied only to the entry, so expectedPin must already be in encoded
                // form. With the default identity encode, "1234" is compared as-is.
                val result = gate.attempt(encode(pin), expectedPin)
                // Recomputed on every attempt, so any result other than Incorrect clears an
                // earlier wrong-PIN message.
                incorrect = result is PinEntryResult.Incorrect
                // Copies the gate's remaining seconds into the local countdown. For example, 30 is
                // shown and then ticks down by the effect below until input unlocks at 0.
                if (result is PinEntryResult.CoolingDown) {
                    cooldownSeconds = result.secondsRemaining
                }
                // The entry is emptied for every verify outcome before onResult runs, so the
                // caller always sees a blank pad alongside the result.
                pin = ""
                onResult(result)
            }
        }
    }

    // Input from the remote keyboard replaces the whole PIN value, but it is dropped during a
    // cooldown, just like keypad digits.
    Column(
        modifier.remoteKeyboardInput(
            pin,
            { value ->
                if (cooldownSeconds <= 0L) {
                    pin = value
                    incorrect = false
                }
            },
            RemoteInputKind.Pin,
            submit,
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(heading, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // One dot per PIN position, filled while i < pin.length. For example, "12" fills the
            // first two dots and leaves two dim.
            repeat(PIN_LENGTH) { i ->
                Box(
                    Modifier.size(16.dp).clip(CircleShape)
                        .background(if (i < pin.length) Color.White else Color.White.copy(alpha = 0.25f)),
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // The status line has a fixed priority: cooldown countdown, then the local wrong-PIN text,
        // then the caller's errorMessage. Null means there is nothing to show.
        val status = when {
            cooldownSeconds > 0L -> stringResource(R.string.pin_cooldown, cooldownSeconds)
            incorrect -> stringResource(R.string.pin_incorrect)
            errorMessage != null -> errorMessage
            else -> null
        }
        // With no status, a single space is drawn in transparent colour, so the line keeps its
        // height and the keypad does not shift when a message appears.
        Text(
            status ?: " ",
            color = if (status != null) TvColors.BrandRed else Color.Transparent,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(20.dp))

        // Digits are appended only below PIN_LENGTH and outside a cooldown, so a fifth press does
        // nothing. Clear empties the whole entry rather than deleting one digit.
        TvPinDigitPad(
            scale = scale,
            onDigit = { digit ->
                if (pin.length < PIN_LENGTH && cooldownSeconds <= 0L) {
                    pin += digit
                    incorrect = false
                }
            },
            onClear = {
                pin = ""
            },
            onSubmit = submit,
            enabled = cooldownSeconds <= 0L,
        )

        // The forgot link appears only in verify mode and only when the caller supplies a handler.
        // Its focus state drives the brighter text colour.
        if (mode == PinEntryMode.VERIFY && onForgot != null) {
            Spacer(Modifier.height(16.dp))
            var forgotFocused by remember { mutableStateOf(false) }
            Text(
                stringResource(R.string.pin_forgot),
                modifier = Modifier.tvClickable(onClick = onForgot, onFocusChanged = { forgotFocused = it }).padding(8.dp),
                color = if (forgotFocused) Color.White else Color.White.copy(alpha = 0.5f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }

    // Counts the cooldown down one second at a time.
    LaunchedEffect(cooldownSeconds) {
        // The effect is keyed on cooldownSeconds, so each decrement restarts it and chains the
        // next one-second wait, for example 3 → 2 → 1 → 0. At zero it returns without scheduling
        // anything.
        if (cooldownSeconds > 0L) {
            delay(1000)
            cooldownSeconds = (cooldownSeconds - 1L).coerceAtLeast(0L)
        }
    }
}

/**
 * Lays out the 3x4 keypad with explicit D-pad links between neighbouring keys, puts initial focus
 * on "1", and routes clicks to onDigit, onClear or onSubmit. enabled gates only the clicks; the
 * keys stay focusable.
 */
@Composable
fun TvPinDigitPad(
    modifier: Modifier = Modifier,
    scale: Float = 1f,
    onDigit: (Char) -> Unit,
    onClear: () -> Unit,
    onSubmit: () -> Unit,
    enabled: Boolean = true,
) {
    // The keypad keeps its left-to-right layout in RTL locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // "Clear" and "Submit" act as sentinel labels: onClick and the key text both match on
        // them. Every other entry is a single digit, passed on as digit[0].
        val rows = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("Clear", "0", "Submit"))
        // One FocusRequester per key, in the same row and column shape as rows, so focus links can
        // index both by position.
        val keyFocus = remember { rows.map { row -> row.map { FocusRequester() } } }
        // Focus on key "1" is requested after a short delay, because requestFocus throws when the
        // requester is not yet attached. Any failure is swallowed and the pad is simply left
        // without initial focus.
        LaunchedEffect(keyFocus) {
            delay(100)
            try {
                keyFocus[0][0].requestFocus()
            } catch (e: Exception) {
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            rows.forEachIndexed { rowIndex, row ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEachIndexed { colIndex, digit ->
                        var focused by remember { mutableStateOf(false) }
                        // Clear and Submit are drawn as 96x64 rounded rectangles; digits are 64dp
                        // circles.
                        val wide = digit == "Clear" || digit == "Submit"
                        // The animation gets the caller's scale and the key's focus state, is
                        // applied in graphicsLayer and is fired by triggerPress on a click.
                        val anim = rememberTvKeyPressAnimation(scale, focused)
                        // Every key sits in a 96dp-wide slot, so round and wide keys share column
                        // widths and the columns line up.
                        Box(Modifier.width(96.dp), contentAlignment = Alignment.Center) {
                            val shape = if (wide) RoundedCornerShape(8.dp) else CircleShape
                            Box(
                                (if (wide) Modifier.size(96.dp, 64.dp) else Modifier.size(64.dp))
                                    .graphicsLayer { anim.applyTo(this) }
                                    .clip(shape)
                                    .background(if (focused) TvColors.BrandRed else Color.White.copy(alpha = 0.1f), shape)
                                    .border(
                                        if (focused) 3.dp else 0.dp,
                                        if (focused) Color.White else Color.Transparent,
                                        shape,
                                    )
                                    .focusRequester(keyFocus[rowIndex][colIndex])
                                    .focusProperties {
                                        // Each link points to the neighbour at the same column or
                                        // row. For example, "0" at [3][1] goes up to "8" at
                                        // [2][1]. At the grid edges no link is set, so default
                                        // focus search handles moving out of the pad.
                                        if (rowIndex > 0) up = keyFocus[rowIndex - 1][colIndex]
                                        if (rowIndex < rows.lastIndex) down = keyFocus[rowIndex + 1][colIndex]
                                        if (colIndex > 0) left = keyFocus[rowIndex][colIndex - 1]
                                        if (colIndex < rows[rowIndex].lastIndex) right = keyFocus[rowIndex][colIndex + 1]
                                    }
                                    .tvClickable(
                                        onClick = {
                                            if (enabled) {
                                                // When disabled, a click does nothing, not even the
                                                // press animation.
                                                anim.triggerPress()
                                                when (digit) {
                                                    "Clear" -> onClear()
                                                    "Submit" -> onSubmit()
                                                    else -> onDigit(digit[0])
                                                }
                                            }
                                        },
                                        onFocusChanged = { focused = it },
                                    ),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    when (digit) {
                                        "Clear" -> "⌫"
                                        "Submit" -> "OK"
                                        else -> digit
                                    },
                                    color = Color.White,
                                    fontSize = if (wide) 16.sp else 22.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Hosts a masked EditText inside Compose with two-way sync. The TextWatcher pushes each edit up
 * through onValueChange, and update pushes value back down only when it differs. The IME Done
 * action calls onSubmit, and the eye button beside the field toggles visibility through editRef.
 */
@Composable
private fun TvPasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
    autoFocus: Boolean = true,
) {
    val fieldFocus = remember { FocusRequester() }
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)
    var shown by remember { mutableStateOf(false) }
    val eyeFocus = remember { FocusRequester() }
    // A one-slot holder for the created EditText, filled in the factory and read by the eye
    // button. It is not Compose state, so setting it causes no recomposition.
    val editRef = remember { arrayOfNulls<EditText>(1) }

    // Same delayed, exception-swallowing focus request as the keypad, made only once per
    // composition of the field.
    if (autoFocus) {
        LaunchedEffect(Unit) {
            delay(100)
            try {
                fieldFocus.requestFocus()
            } catch (e: Exception) {
            }
        }
    }

    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .weight(1f)
                .background(Color.White.copy(alpha = 0.08f), shape)
                .border(
                    if (focused) 2.dp else 1.dp,
                    if (!focused) Color.White.copy(alpha = 0.25f) else Color.White,
                    shape,
                )
                .focusRequester(fieldFocus)
                .padding(horizontal = 4.dp, vertical = 2.dp),
        ) {
            AndroidView(
                factory = { context ->
                    TvEditText(context).apply {
                        // The password input type together with PasswordTransformationMethod masks
                        // the characters. IME_ACTION_DONE gives the keyboard the Done action
                        // handled below.
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        imeOptions = EditorInfo.IME_ACTION_DONE
                        setHintTextColor(AndroidColor.argb(128, 255, 255, 255))
                        setTextColor(AndroidColor.WHITE)
                        setBackgroundColor(AndroidColor.TRANSPARENT)
                        textSize = 16f
                        setSingleLine(true)
                        transformationMethod = PasswordTransformationMethod.getInstance()
                        // Key handling is tied to the eye button's FocusRequester, so the field's
                        // key events can involve the button's focus.
                        setOnKeyListener(passwordEyeKeys(eyeFocus))
                        isFocusable = true
                        isFocusableInTouchMode = true
                        setPadding(12, 12, 12, 12)
                        // Mirrors the view's focus into Compose state, which picks the border
                        // width and colour.
                        setOnFocusChangeListener { _, hasFocus -> focused = hasFocus }
                        addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                            override fun afterTextChanged(s: Editable?) {
                                // Fires for every change, including those caused by setText in
                                // update. A null Editable is reported as an empty string.
                                onValueChange(s?.toString().orEmpty())
                            }
                        })
                        // Only Done submits and consumes the event. Other actions return false so
                        // the view's default handling continues.
                        setOnEditorActionListener { _, actionId, _ ->
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                onSubmit()
                                true
                            } else {
                                false
                            }
                        }
                        // Publishes the view for the eye toggle once it exists.
                        editRef[0] = this
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                update = { field ->
                    if (field.text.toString() != value) {
                        // The difference check breaks the loop setText → TextWatcher →
                        // onValueChange → recomposition → setText. Without it, each keystroke
                        // would reset the text and cursor.
                        field.setText(value)
                        // Puts the cursor at the end after an external update. For example, a
                        // value of "abc" leaves the selection at index 3.
                        field.setSelection(value.length)
                    }
                },
            )
        }
        Spacer(Modifier.width(8.dp))
        // Flips the local flag and applies it to the live EditText. If the view has not been
        // created yet, only the flag changes.
        TvPasswordEyeButton(
            shown,
            {
                shown = !shown
                editRef[0]?.setPasswordShown(shown)
            },
            eyeFocus,
            editRef,
        )
    }
}

/** Kids-mode PIN dialog: change or remove an existing PIN, or set a new one. */
@Composable
fun KidsPinSetupDialog(
    hasPin: Boolean,
    onSetNewPin: suspend (String) -> Unit,
    onRemovePin: suspend () -> Unit,
    onDismiss: () -> Unit,
) {
    // Strings are resolved during composition because stringResource cannot be called from the
    // coroutines and callbacks that set error.
    val errSave = stringResource(R.string.pin_err_save)
    val errMismatch = stringResource(R.string.pin_err_mismatch)
    val errRemove = stringResource(R.string.pin_err_remove)
    // With an existing PIN the dialog opens on the change/remove choice; otherwise it goes
    // straight to entering a new PIN.
    var step by remember { mutableStateOf(if (hasPin) PinSetupStep.CHOICE else PinSetupStep.SET_ENTER) }
    var newPin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Back dismisses the dialog from any step, including mid-entry.
    BackHandler { onDismiss() }

    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center,
    ) {
        val panelShape = RoundedCornerShape(16.dp)
        val buttonShape = RoundedCornerShape(8.dp)
        Column(
            Modifier
                .width(400.dp)
                .clip(panelShape)
                .background(Color(0xFF1A1A1A), panelShape)
                .border(1.dp, Color.White.copy(alpha = 0.15f), panelShape)
                .padding(36.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            when (step) {
                // Choice step: Change is focused first and moves to SET_ENTER, Remove moves to
                // REMOVE_CONFIRM, and Cancel dismisses.
                PinSetupStep.CHOICE -> {
                    Text(stringResource(R.string.pin_kids_title), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(20.dp))
                    val changeFocus = remember { FocusRequester() }
                    LaunchedEffect(Unit) {
                        delay(100)
                        try {
                            changeFocus.requestFocus()
                        } catch (e: Exception) {
                        }
                    }
                    var changeFocused by remember { mutableStateOf(false) }
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .clip(buttonShape)
                            .background(Color.White.copy(alpha = if (changeFocused) 0.18f else 0.08f), buttonShape)
                            .border(if (changeFocused) 1.dp else 0.dp, Color.White, buttonShape)
                            .focusRequester(changeFocus)
                            .tvClickable(
                                onClick = { step = PinSetupStep.SET_ENTER },
                                onFocusChanged = { changeFocused = it },
                            )
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(stringResource(R.string.pin_change), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    }
                    Spacer(Modifier.height(10.dp))
                    var removeFocused by remember { mutableStateOf(false) }
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .clip(buttonShape)
                            .background(
                                if (removeFocused) Color(0xFF4A0610) else Color(0xFFED1C24).copy(alpha = 0.12f),
                                buttonShape,
                            )
                            .border(if (removeFocused) 1.dp else 0.dp, TvColors.BrandRed, buttonShape)
                            .tvClickable(
                                onClick = { step = PinSetupStep.REMOVE_CONFIRM },
                                onFocusChanged = { removeFocused = it },
                            )
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            stringResource(R.string.pin_remove),
                            color = if (removeFocused) TvColors.BrandRed else Color(0xFFED1C24).copy(alpha = 0.8f),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    var cancelFocused by remember { mutableStateOf(false) }
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .clip(buttonShape)
                            .background(Color.Transparent, buttonShape)
                            .border(if (cancelFocused) 1.dp else 0.dp, Color.White.copy(alpha = 0.4f), buttonShape)
                            .tvClickable(onClick = onDismiss, onFocusChanged = { cancelFocused = it })
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(stringResource(R.string.common_cancel), color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
                    }
                }
                // The first entry is remembered and any earlier error is cleared before the
                // confirm pad is shown.
                PinSetupStep.SET_ENTER -> TvPinEntryPad(
                    mode = PinEntryMode.SET_ENTER,
                    errorMessage = error,
                    onPinEntered = { value ->
                        newPin = value
                        error = null
                        step = PinSetupStep.SET_CONFIRM
                    },
                )
                PinSetupStep.SET_CONFIRM -> TvPinEntryPad(
                    mode = PinEntryMode.SET_CONFIRM,
                    errorMessage = error,
                    onPinEntered = { value ->
                        if (value == newPin) {
                            scope.launch {
                                try {
                                    onSetNewPin(value)
                                    onDismiss()
                                } catch (e: Exception) {
                                    error = errSave
                                }
                            }
                        } else {
                            error = errMismatch
                            step = PinSetupStep.SET_ENTER
                        }
                    },
                )
                // Remove confirmation: Cancel takes initial focus and returns to the choice step,
                // so a stray OK press does not remove the PIN.
                PinSetupStep.REMOVE_CONFIRM -> {
                    Text(stringResource(R.string.pin_remove_confirm), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        stringResource(R.string.pin_removed_note),
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(10.dp))
                    // Shows a failed removal. A space in transparent colour keeps the row's height
                    // when there is no error.
                    Text(
                        error ?: " ",
                        color = if (error != null) TvColors.BrandRed else Color.Transparent,
                        fontSize = 13.sp,
                    )
                    Spacer(Modifier.height(14.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        val cancelFocus = remember { FocusRequester() }
                        LaunchedEffect(Unit) {
                            delay(100)
                            try {
                                cancelFocus.requestFocus()
                            } catch (e: Exception) {
                            }
                        }
                        var cancelFocused by remember { mutableStateOf(false) }
                        Box(
                            Modifier
                                .clip(buttonShape)
                                .background(Color.White.copy(alpha = if (cancelFocused) 0.2f else 0.1f), buttonShape)
                                .border(if (cancelFocused) 2.dp else 0.dp, Color.White, buttonShape)
                                .focusRequester(cancelFocus)
                                .tvClickable(
                                    onClick = { step = PinSetupStep.CHOICE },
                                    onFocusChanged = { cancelFocused = it },
                                )
                                .padding(horizontal = 28.dp, vertical = 12.dp),
                        ) {
                            Text(stringResource(R.string.common_cancel), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        }
                        var removeFocused by remember { mutableStateOf(false) }
                        Box(
                            Modifier
                                .clip(buttonShape)
                                .background(
                                    if (removeFocused) Color(0xFF4A0610) else Color.White.copy(alpha = 0.1f),
                                    buttonShape,
                                )
                                .border(
                                    if (removeFocused) 2.dp else 0.dp,
                                    if (removeFocused) TvColors.BrandRed else Color.Transparent,
                                    buttonShape,
                                )
                                .tvClickable(
                                    onClick = {
                                        scope.launch {
                                            // Dismisses only after onRemovePin returns. If it
                                            // throws, the dialog stays here with the remove error.
                                            try {
                                                onRemovePin()
                                                onDismiss()
                                            } catch (e: Exception) {
                                                error = errRemove
                                            }
                                        }
                                    },
                                    onFocusChanged = { removeFocused = it },
                                )
                                .padding(horizontal = 28.dp, vertical = 12.dp),
                        ) {
                            Text(
                                stringResource(R.string.common_remove),
                                color = if (removeFocused) TvColors.BrandRed else Color.White.copy(alpha = 0.8f),
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * PIN reset: the account password is verified first, then the new PIN is entered twice and saved.
 * With [showGoogleTvReset] the password step is replaced by a note on resetting through Google TV.
 */
@Composable
fun ForgotPinDialog(
    verifyPassword: suspend (String) -> Boolean,
    showGoogleTvReset: Boolean = false,
    onSetNewPin: suspend (String) -> Unit,
    onSuccess: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Resolved in composition because the coroutines below cannot call stringResource.
    val errWrongPassword = stringResource(R.string.pin_err_wrong_password)
    val errSave = stringResource(R.string.pin_err_save)
    val errMismatch = stringResource(R.string.pin_err_mismatch)
    var step by remember { mutableStateOf(ForgotPinStep.PASSWORD) }
    var password by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    // Set while verifyPassword runs. It blocks repeated submits and shows the spinner.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    BackHandler { onDismiss() }

    val panelShape = RoundedCornerShape(16.dp)

    // While on the password step with Google TV reset enabled, only an informational panel is
    // drawn. Nothing in this branch changes step, so the dialog stays informational until Back
    // dismisses it.
    if (showGoogleTvReset && step == ForgotPinStep.PASSWORD) {
        val infoFocus = remember { FocusRequester() }
        LaunchedEffect(Unit) {
            delay(100)
            try {
                infoFocus.requestFocus()
            } catch (e: Exception) {
            }
        }
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                Modifier
                    .width(440.dp)
                    .clip(panelShape)
                    .background(Color(0xFF1A1A1A), panelShape)
                    .border(1.dp, Color.White.copy(alpha = 0.15f), panelShape)
                    .focusRequester(infoFocus)
                    .focusable()
                    .padding(36.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(R.string.pin_forgot), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(10.dp))
                Text(
                    stringResource(R.string.pin_reset_google_tv),
                    color = Color.White.copy(alpha = 0.75f),
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(16.dp))
                Text(stringResource(R.string.press_back_to_close), color = Color.White.copy(alpha = 0.45f), fontSize = 13.sp)
            }
        }
        // The early return skips the password and PIN form entirely.
        return
    }

    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier
                .width(400.dp)
                .clip(panelShape)
                .background(Color(0xFF1A1A1A), panelShape)
                .border(1.dp, Color.White.copy(alpha = 0.15f), panelShape)
                .padding(36.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            when (step) {
                ForgotPinStep.PASSWORD -> {
                    Text(stringResource(R.string.pin_forgot), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(R.string.pin_reset_prompt),
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(20.dp))
                    // Blank passwords and submits during a running check are ignored. An exception
                    // from verifyPassword is treated the same as a wrong password, so a failed
                    // check always clears busy and shows errWrongPassword.
                    val submitPassword: () -> Unit = {
                        if (password.isNotBlank() && !busy) {
                            busy = true
                            error = null
                            scope.launch {
                                val verified = try {
                                    verifyPassword(password)
                                } catch (e: Exception) {
                                    false
                                }
                                busy = false
                                if (verified) {
                                    step = ForgotPinStep.NEW_PIN_ENTER
                                } else {
                                    error = errWrongPassword
                                }
                            }
                        }
                    }
                    // The field's IME Done action runs submitPassword, and its default autoFocus
                    // places focus in it on entry.
                    TvPasswordField(
                        value = password,
                        onValueChange = { password = it },
                        onSubmit = submitPassword,
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        error ?: " ",
                        color = if (error != null) TvColors.BrandRed else Color.Transparent,
                        fontSize = 13.sp,
                    )
                    if (busy) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    }
                }
                // The new PIN is collected in set mode with no errorMessage, so the pad shows no
                // external error on this step.
                ForgotPinStep.NEW_PIN_ENTER -> TvPinEntryPad(
                    mode = PinEntryMode.SET_ENTER,
                    onPinEntered = { value ->
                        newPin = value
                        step = ForgotPinStep.NEW_PIN_CONFIRM
                    },
                )
                ForgotPinStep.NEW_PIN_CONFIRM -> TvPinEntryPad(
                    mode = PinEntryMode.SET_CONFIRM,
                    errorMessage = error,
                    onPinEntered = { value ->
                        if (value == newPin) {
                            // On a matching confirmation the PIN is saved and onSuccess is called
                            // instead of onDismiss. A failed save keeps the confirm pad with the
                            // save error, and a mismatch returns to entry.
                            scope.launch {
                                try {
                                    onSetNewPin(value)
                                    onSuccess()
                                } catch (e: Exception) {
                                    error = errSave
                                }
                            }
                        } else {
                            error = errMismatch
                            step = ForgotPinStep.NEW_PIN_ENTER
                        }
                    },
                )
            }
        }
    }
}
