/*
 * Renders the TV screens for the password-reset and signup email-code flows, reading `vm.reset` or
 * `vm.signup` as Compose state and sending each edit and action back through the view model. Each
 * `TvCodeField` keeps its text in step with state both ways. A `TextWatcher` reports native edits
 * through `onValue`, and `update` writes state changes into the view. Every field also stores its
 * `EditText` in a one-slot array owned by the caller. Screens use those arrays to move focus
 * between fields and to focus the first field 200 ms after a step appears.
 */
package com.norteren.doevstream.tv.ui.auth

import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.util.TvEditText
import com.norteren.doevstream.feature.settings.EmailCodeViewModel
import com.norteren.doevstream.feature.settings.text
import com.norteren.doevstream.tv.ui.components.TvPasswordEyeButton
import com.norteren.doevstream.tv.ui.components.passwordEyeKeys
import com.norteren.doevstream.tv.ui.components.setPasswordShown
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.theme.TvColors
import kotlinx.coroutines.delay
import androidx.compose.ui.graphics.Color as ComposeColor

/**
 * Compose screens for the two code-based flows (signup verification and password reset), driven by
 * [EmailCodeViewModel]. Text input uses native `EditText`s hosted in `AndroidView`.
 */
private val fieldShape = RoundedCornerShape(8.dp)
private val buttonShape = RoundedCornerShape(10.dp)

/**
 * Full-width button with its own focus styling. Clicks are dropped while `busy` is true or
 * `enabled` is false, yet the button stays focusable in both cases.
 */
@Composable
fun TvCodeButton(
    text: String,
    primary: Boolean,
    busy: Boolean = false,
    enabled: Boolean = true,
    modifier: Modifier = Modifier.fillMaxWidth(),
    onClick: () -> Unit,
) {
    // Focus = brightness bump: opaque brand-red fill for primary buttons, a lighter transparent fill otherwise.
    var buttonFocused by remember { mutableStateOf(false) }
    // Fill is picked in order: focus beats `enabled` for primary buttons. For example, a primary
    // button that is disabled and unfocused gets brand red at 0.35 alpha, but the same button when
    // focused gets full brand red.
    val bg = when {
        primary && buttonFocused -> TvColors.BrandRed
        primary -> TvColors.BrandRed.copy(alpha = if (enabled) 0.75f else 0.35f)
        else -> ComposeColor.White.copy(alpha = if (buttonFocused) 0.15f else 0.07f)
    }
    // Primary buttons also get bold text and taller vertical padding (14 dp against 8 dp), so the
    // main action stands out on a TV.
    val size = if (primary) 16.sp else 14.sp
    Box(
        modifier = modifier
            .clip(buttonShape)
            .background(bg, buttonShape)
            .border(
                width = if (buttonFocused) 2.dp else if (primary) 0.dp else 1.dp,
                color = if (buttonFocused) ComposeColor.White else ComposeColor.White.copy(alpha = 0.25f),
                shape = buttonShape,
            )
            .tvClickable(
                onClick = { if (enabled && !busy) onClick() },
                onFocusChanged = { buttonFocused = it },
            )
            .padding(horizontal = 12.dp, vertical = if (primary) 14.dp else 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Showing the spinner does not resize the box much, because padding and the clip stay the
        // same for both branches.
        if (busy) {
            // Spinner in place of the label while the action runs.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = ComposeColor.White,
                strokeWidth = 2.dp,
            )
        } else {
            // Primary labels stay white even when disabled; only secondary buttons dim their text
            // from `TextSecondary` to `TextTertiary`.
            val color = when {
                primary -> ComposeColor.White
                enabled -> TvColors.TextSecondary
                else -> TvColors.TextTertiary
            }
            Text(
                text,
                color = color,
                fontSize = size,
                fontWeight = if (primary) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
            )
        }
    }
}

/**
 * Labelled text field backed by a native `EditText`. `texts` must be a one-slot array; slot 0
 * receives the view once it is created. `onDone` takes priority over `onNext` for the IME action.
 * `kind` selects the keyboard type and whether an eye toggle is drawn.
 */
@Composable
fun TvCodeField(
    label: String,
    hint: String,
    value: String,
    kind: TvFieldKind,
    onValue: (String) -> Unit,
    texts: Array<EditText?>,
    onNext: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        // Driven by the native view's focus listener, so the white ring follows the `EditText`'s
        // real focus rather than a Compose focus modifier.
        var ringFocused by remember { mutableStateOf(false) }
        val focusManager = LocalFocusManager.current
        // Whether the password is currently unmasked; only read and changed by the eye button
        // below.
        var shown by remember { mutableStateOf(false) }
        // Shared between the eye button and `passwordEyeKeys`, so key handling inside the text
        // view can send focus to the eye.
        val eyeFocus = remember { FocusRequester() }
        Text(label, color = TvColors.TextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(ComposeColor.White.copy(alpha = 0.08f), fieldShape)
                    .border(
                        width = if (ringFocused) 2.dp else 1.dp,
                        color = if (ringFocused) ComposeColor.White else ComposeColor.White.copy(alpha = 0.25f),
                        shape = fieldShape,
                    )
                    .padding(horizontal = 4.dp, vertical = 2.dp),
            ) {
                // The factory runs once per view, so the listeners below keep `kind`, `onValue`,
                // `onNext` and `onDone` from the composition that created it; later calls only
                // reach `update`.
                AndroidView(
                    factory = { context ->
                        TvEditText(context).apply {
                            inputType = when (kind) {
                                TvFieldKind.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                                TvFieldKind.PASSWORD -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                                // CODE fields use a numeric keyboard.
                                TvFieldKind.CODE -> InputType.TYPE_CLASS_NUMBER
                            }
                            // When `onDone` is null the field gets the Next action even if
                            // `onNext` is also null.
                            imeOptions = if (onDone != null) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
                            this.hint = hint
                            // Hint is white at alpha 128 of 255, about half opacity.
                            setHintTextColor(Color.argb(128, 255, 255, 255))
                            setTextColor(Color.WHITE)
                            setBackgroundColor(Color.TRANSPARENT)
                            textSize = 16f
                            setSingleLine(true)
                            if (kind == TvFieldKind.PASSWORD) {
                                transformationMethod = PasswordTransformationMethod.getInstance()
                                // Setting the typeface after `inputType` undoes the monospace face
                                // that Android's password variation applies; password text also
                                // drops to 14 sp.
                                setTypeface(Typeface.DEFAULT)
                                textSize = 14f
                            }
                            isFocusable = true
                            isFocusableInTouchMode = true
                            // `setPadding` takes pixels, not dp, so this inset varies with screen
                            // density.
                            setPadding(12, 12, 12, 12)

                            // Report system focus into the Compose ring flag.
                            setOnFocusChangeListener { _, focused -> ringFocused = focused }

                            // D-pad leaves the field up/down, and left/right only at the text edges.
                            setOnKeyListener { view, keyCode, event ->
                                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                                // Non-down events return false above, so only key presses are
                                // handled and key-up events still reach the `EditText`.
                                val text = view as EditText
                                // For password fields the eye-key handler sees the key first; if
                                // it consumes the key, no focus move happens here.
                                if (kind == TvFieldKind.PASSWORD &&
                                    passwordEyeKeys(eyeFocus).onKey(view, keyCode, event)
                                ) {
                                    return@setOnKeyListener true
                                }
                                // Up and Down always leave the field. Left and Right leave only at
                                // the text edges. For example, with "1234" and the caret at 2,
                                // DPAD_RIGHT gives null and the caret moves; at 4 it gives
                                // `FocusDirection.Right`.
                                val direction = when (keyCode) {
                                    KeyEvent.KEYCODE_DPAD_UP -> FocusDirection.Up
                                    KeyEvent.KEYCODE_DPAD_DOWN -> FocusDirection.Down
                                    KeyEvent.KEYCODE_DPAD_LEFT ->
                                        if (text.selectionStart <= 0) FocusDirection.Left else null
                                    KeyEvent.KEYCODE_DPAD_RIGHT ->
                                        if (text.selectionEnd >= text.length()) FocusDirection.Right else null
                                    else -> null
                                }
                                // Returns true only when focus actually moved; otherwise the key
                                // falls through to the `EditText` for normal caret handling.
                                direction != null && focusManager.moveFocus(direction)
                            }
                            addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                                override fun afterTextChanged(s: Editable?) {
                                    // Fires on every change, including the `setText` done by
                                    // `update`; the equality check there stops that round trip
                                    // from looping.
                                    onValue(s?.toString() ?: "")
                                }
                            })
                            setOnEditorActionListener { _, actionId, _ ->
                                when (actionId) {
                                    EditorInfo.IME_ACTION_NEXT -> {
                                        onNext?.invoke()
                                        // Returning true only when a callback exists leaves the
                                        // IME's default behaviour in place when no handler was
                                        // given.
                                        onNext != null
                                    }
                                    EditorInfo.IME_ACTION_DONE -> {
                                        onDone?.invoke()
                                        onDone != null
                                    }
                                    else -> false
                                }
                            }
                            // Publishes the view to the caller, which uses it for focus requests
                            // and which the eye toggle uses to switch masking.
                            texts[0] = this
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    update = { view ->
                        // Keep the view's text in step with the state.
                        if (view.text.toString() != value) {
                            // Skipped when the text already matches, so typing does not reset the
                            // caret on each recomposition. When state changes from outside (e.g.
                            // view "1", value "12"), the text is replaced and the caret is put at
                            // the end, position 2.
                            view.setText(value)
                            view.setSelection(value.length)
                        }
                    },
                )
            }
            if (kind == TvFieldKind.PASSWORD) {
                Spacer(Modifier.width(8.dp))
                TvPasswordEyeButton(
                    shown,
                    {
                        shown = !shown
                        // Applies the new visibility to the field's own `EditText` through slot 0;
                        // does nothing if the view has not been created yet.
                        texts[0]?.setPasswordShown(shown)
                    },
                    eyeFocus,
                    texts,
                )
            }
        }
    }
}

/**
 * Shows at most one line; an error hides any message, and when both are null neither the text nor
 * its spacer is emitted.
 */
@Composable
private fun Status(error: String?, message: String?) {
    when {
        error != null -> {
            Spacer(Modifier.height(12.dp))
            Text(error, color = ComposeColor(0xFFCF6679), fontSize = 13.sp)
        }
        message != null -> {
            Spacer(Modifier.height(12.dp))
            Text(message, color = ComposeColor(0xFF4CAF50), fontSize = 13.sp)
        }
    }
}

/**
 * Two-step reset screen. While `codeSent` is false it asks for the email; afterwards it asks for
 * the code plus the new password twice, with resend and back buttons.
 */
@Composable
fun TvResetPasswordContent(vm: EmailCodeViewModel, onBack: () -> Unit) {
    val state by vm.reset.collectAsState()
    // Shared by the email field in step 1 and the code field in step 2; whichever view was created
    // last holds slot 0, so the focus effect below targets the current step's first field.
    val first = remember { arrayOfNulls<EditText>(1) }
    val passwordField = remember { arrayOfNulls<EditText>(1) }
    val confirmField = remember { arrayOfNulls<EditText>(1) }

    // Focus the step's first field once it is shown.
    LaunchedEffect(state.codeSent) {
        // Keyed on `codeSent`, so this runs again when the step changes. The delay gives the new
        // step's view time to be created and attached before focus is requested, and the attach
        // check skips a view that has left the window.
        delay(200)
        val view = first[0]
        if (view != null && view.isAttachedToWindow) {
            view.requestFocus()
        }
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            stringResource(R.string.code_reset_title),
            color = TvColors.TextPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))

        // Only one step's fields exist at a time, so the step-1 email view and the step-2 views
        // are never on screen together.
        if (!state.codeSent) {
            // Step 1: ask for the email.
            Text(stringResource(R.string.code_reset_email_intro), color = TvColors.TextSecondary, fontSize = 14.sp)
            Spacer(Modifier.height(18.dp))
            TvCodeField(
                label = stringResource(R.string.common_email),
                hint = stringResource(com.norteren.doevstream.tv.R.string.hint_email),
                value = state.email,
                kind = TvFieldKind.EMAIL,
                onValue = vm::onResetEmail,
                texts = first,
                onDone = vm::sendResetCode,
            )
            Status(error = state.error?.text(), message = null)
            Spacer(Modifier.height(18.dp))
            TvCodeButton(
                text = stringResource(R.string.code_send),
                primary = true,
                busy = state.busy,
                onClick = vm::sendResetCode,
            )
        } else {
            // Step 2: ask for the code and the new password.
            IntroOrStatus(
                intro = stringResource(R.string.code_reset_code_intro, state.email),
                error = state.error?.text(),
                success = if (state.resent) stringResource(R.string.code_resent) else null,
            )
            Spacer(Modifier.height(12.dp))
            // The code field moves focus straight to the new-password view on Next rather than
            // through the focus manager.
            TvCodeField(
                label = stringResource(R.string.code_label),
                hint = stringResource(R.string.code_hint),
                value = state.code,
                kind = TvFieldKind.CODE,
                onValue = vm::onResetCode,
                texts = first,
                onNext = {
                    passwordField[0]?.requestFocus()
                },
            )
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                TvCodeField(
                    label = stringResource(R.string.code_new_password),
                    hint = stringResource(com.norteren.doevstream.tv.R.string.hint_min_6_chars),
                    value = state.newPassword,
                    kind = TvFieldKind.PASSWORD,
                    onValue = vm::onNewPassword,
                    texts = passwordField,
                    onNext = {
                        confirmField[0]?.requestFocus()
                    },
                    modifier = Modifier.weight(1f),
                )
                // Last field of the step: its Done action submits, the same as the submit button.
                TvCodeField(
                    label = stringResource(R.string.code_confirm_new_password),
                    hint = stringResource(com.norteren.doevstream.tv.R.string.hint_repeat_password),
                    value = state.confirmPassword,
                    kind = TvFieldKind.PASSWORD,
                    onValue = vm::onConfirmPassword,
                    texts = confirmField,
                    onDone = vm::submitReset,
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(14.dp))
            TvCodeButton(
                text = stringResource(R.string.code_reset_submit),
                primary = true,
                busy = state.busy,
                onClick = vm::submitReset,
            )
            Spacer(Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While a countdown runs the label shows the seconds left (e.g. `resendIn` 30
                // gives the "resend in" string with 30). The button is enabled only at exactly 0.
                val resendLabel = if (state.resendIn > 0) {
                    stringResource(R.string.code_resend_in, state.resendIn)
                } else {
                    stringResource(R.string.code_resend)
                }
                TvCodeButton(
                    text = resendLabel,
                    primary = false,
                    enabled = state.resendIn == 0,
                    modifier = Modifier.weight(1f),
                    onClick = vm::sendResetCode,
                )
                // Back in step 2 calls the same `onBack` as the step-1 "back to sign in" button.
                TvCodeButton(
                    text = stringResource(R.string.common_back),
                    primary = false,
                    modifier = Modifier.weight(0.7f),
                    onClick = onBack,
                )
            }
        }
        // Step 1 gets its back button at the bottom; step 2 has its own back button in the resend
        // row.
        if (!state.codeSent) {
            Spacer(Modifier.height(10.dp))
            TvCodeButton(
                text = stringResource(R.string.code_back_to_sign_in),
                primary = false,
                onClick = onBack,
            )
        }
    }
}

/**
 * Both `minLines` and `maxLines` are 2, so the block keeps the same height whether it shows the
 * intro, an error or the success notice, and the fields below do not jump.
 */
@Composable
private fun IntroOrStatus(
    intro: String,
    error: String?,
    success: String?,
) {
    // An error or success message replaces the intro text.
    val prompt = when {
        // Error wins over success, which wins over the intro; the colours match those used by
        // `Status`.
        error != null -> Pair(error, ComposeColor(0xFFCF6679))
        success != null -> Pair(success, ComposeColor(0xFF4CAF50))
        else -> Pair(intro, TvColors.TextSecondary)
    }
    Text(
        prompt.first,
        color = prompt.second,
        fontSize = 13.sp,
        lineHeight = 18.sp,
        maxLines = 2,
        minLines = 2,
    )
}

/**
 * Single-step signup screen: a code field with submit, resend and back buttons, all bound to
 * `vm.signup` and the given `email`.
 */
@Composable
fun TvSignupCodeContent(vm: EmailCodeViewModel, email: String, onBack: () -> Unit) {
    val state by vm.signup.collectAsState()
    val codeRef = remember { arrayOfNulls<EditText>(1) }

    // Start the signup for this email, then focus the code field.
    LaunchedEffect(email) {
        // `startSignup` is called once per distinct `email`; a recomposition with the same email
        // does not call it again. The code field is then focused after the same 200 ms attach
        // delay used by the reset screen.
        vm.startSignup()
        delay(200)
        val view = codeRef[0]
        if (view != null && view.isAttachedToWindow) {
            view.requestFocus()
        }
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            stringResource(R.string.code_signup_title),
            color = TvColors.TextPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(10.dp))
        IntroOrStatus(
            intro = stringResource(R.string.code_signup_intro, email),
            error = state.error?.text(),
            success = if (state.resent) stringResource(R.string.code_resent) else null,
        )
        Spacer(Modifier.height(18.dp))
        TvCodeField(
            label = stringResource(R.string.code_label),
            hint = stringResource(R.string.code_hint),
            value = state.code,
            kind = TvFieldKind.CODE,
            onValue = vm::onSignupCode,
            texts = codeRef,
            onDone = { vm.submitSignupCode(email) },
        )
        Spacer(Modifier.height(18.dp))
        TvCodeButton(
            text = stringResource(R.string.code_signup_submit),
            primary = true,
            busy = state.busy,
            onClick = { vm.submitSignupCode(email) },
        )
        Spacer(Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Same countdown rule as the reset screen: the label counts down and the resend button
            // stays disabled until `resendIn` reaches 0.
            val resendLabel = if (state.resendIn > 0) {
                stringResource(R.string.code_resend_in, state.resendIn)
            } else {
                stringResource(R.string.code_resend)
            }
            TvCodeButton(
                text = resendLabel,
                primary = false,
                enabled = state.resendIn == 0,
                modifier = Modifier.weight(1f),
                onClick = { vm.resendSignupCode(email) },
            )
            TvCodeButton(
                text = stringResource(R.string.common_back),
                primary = false,
                modifier = Modifier.weight(0.7f),
                onClick = onBack,
            )
        }
    }
}
