package com.norteren.doevstream.tv.ui.auth

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.norteren.doevstream.core.network.QrCodeGenerator
import com.norteren.doevstream.core.supabase.DevicePairingRepository
import com.norteren.doevstream.core.ui.theme.LocalHazeState
import com.norteren.doevstream.core.ui.tour.PageTour
import com.norteren.doevstream.core.ui.tour.TourDevice
import com.norteren.doevstream.core.ui.tour.TourPrompt
import com.norteren.doevstream.core.ui.tour.tourTarget
import com.norteren.doevstream.core.ui.util.TvEditText
import com.norteren.doevstream.feature.settings.EmailCodeViewModel
import com.norteren.doevstream.feature.settings.legal.LegalDocId
import com.norteren.doevstream.feature.settings.legal.LegalDocumentDialog
import com.norteren.doevstream.feature.settings.legal.LegalLayout
import com.norteren.doevstream.feature.settings.legal.SignupLegalNotice
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.components.TvPasswordEyeButton
import com.norteren.doevstream.tv.ui.components.passwordEyeKeys
import com.norteren.doevstream.tv.ui.components.setPasswordShown
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.home.tvLoginTourSteps
import com.norteren.doevstream.tv.ui.theme.TvColors
import com.norteren.doevstream.tv.ui.theme.TvGlassStyles
import com.norteren.doevstream.tv.ui.theme.tvGlassLive
import dev.chrisbanes.haze.haze
import kotlinx.coroutines.delay
import android.graphics.Color as AndroidColor
import com.norteren.doevstream.core.ui.R as CoreR

private val authCardShape = RoundedCornerShape(20.dp)
private val authFieldShape = RoundedCornerShape(8.dp)
private val authButtonShape = RoundedCornerShape(10.dp)
private val authTabShape = RoundedCornerShape(8.dp)

/**
 * Computed once when the file is first used, so every composition and both the QR content and the
 * on-screen address share this one value.
 */
private val PAIR_URL = DevicePairingRepository.pairUrl(false)

@Composable
fun TvAuthScreen(
    authViewModel: AuthViewModel,
    authBackdropViewModel: TvAuthBackdropViewModel = hiltViewModel(),
    mode: AuthMode = AuthMode.SignIn,
    onBack: () -> Unit,
) {
    val state by authViewModel.uiState.collectAsState()
    val pairingVm: TvPairingViewModel = hiltViewModel()

    // Hide the keyboard when the screen leaves composition.
    val view = LocalView.current
    DisposableEffect(view) {
        onDispose { hideKeyboard(view) }
    }

    // Pairing is only active while the screen is started.
    val lifecycleOwner = LocalLifecycleOwner.current
    // A newly added observer receives the events needed to catch up to the current state, so a
    // screen that is already started still gets ON_START and turns pairing on.
    DisposableEffect(lifecycleOwner, pairingVm) {
        val observer =
            LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> pairingVm.setScreenVisible(true)
                    Lifecycle.Event.ON_STOP -> pairingVm.setScreenVisible(false)
                    else -> Unit
                }
            }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Removing the observer delivers no ON_STOP, so visibility is cleared here too;
            // otherwise pairing would stay active after the screen leaves composition.
            pairingVm.setScreenVisible(false)
        }
    }

    val pairingUiState by pairingVm.state.collectAsState()
    val backdropUrls by authBackdropViewModel.backdropUrls.collectAsState()
    val backdropIndex by authBackdropViewModel.currentIndex.collectAsState()
    val hazeState = LocalHazeState.current
    // Resolved during composition because stringResource cannot be called inside the coroutine
    // below.
    val pairingFailedMessage = stringResource(R.string.tv_auth_pairing_failed)

    // Keyed on the session, so each new session is applied once; a null session returns at once
    // and does nothing.
    LaunchedEffect(pairingUiState.session) {
        val session = pairingUiState.session ?: return@LaunchedEffect
        // If the session cannot be applied, the pairing view model gets the localized message to
        // show in place of the QR code.
        authViewModel.applySession(session).onFailure { pairingVm.onImportFailed(pairingFailedMessage) }
    }

    // The mode argument only seeds this; later changes to the argument are ignored because
    // remember has no key.
    var currentMode by remember { mutableStateOf(mode) }
    val emailCodeViewModel: EmailCodeViewModel = hiltViewModel()
    var showResetPassword by remember { mutableStateOf(false) }

    // Back closes the innermost layer first: the reset flow, then the pending email confirmation,
    // and only then leaves the screen.
    BackHandler {
        if (showResetPassword) {
            showResetPassword = false
        } else if (state.pendingConfirmationEmail != null) {
            authViewModel.clearPendingConfirmation()
        } else {
            onBack()
        }
    }

    // Single-slot holders let IME actions and the focus effect reach EditText views that exist
    // only inside AndroidView factories. Each factory fills its slot when its view is created.
    val emailRef = remember { arrayOfNulls<EditText>(1) }
    val passwordRef = remember { arrayOfNulls<EditText>(1) }
    val confirmRef = remember { arrayOfNulls<EditText>(1) }

    // Move focus to the email field once the form is shown.
    LaunchedEffect(currentMode, showResetPassword) {
        if (showResetPassword) return@LaunchedEffect
        // The fields are recreated on a mode change, so this waits for the new views to be created
        // before focusing.
        delay(200)
        val emailField = emailRef[0]
        // A slot can still hold a view from before the last recreation; only a view attached to a
        // window is focused.
        if (emailField != null && emailField.isAttachedToWindow) {
            emailField.requestFocus()
        }
    }

    // An empty list or an index past its end gives null, and no backdrop is chosen.
    val backdropUrl = backdropUrls.getOrNull(backdropIndex)
    Box(modifier = Modifier.fillMaxSize()) {
        // The backdrop is the haze source only when a haze state is provided; both cards pass the
        // same state to tvGlassLive.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .then(if (hazeState != null) Modifier.haze(hazeState) else Modifier),
        ) {
            // Fades over 800 ms each time the index moves to a different URL.
            Crossfade(
                targetState = backdropUrl,
                modifier = Modifier.fillMaxSize(),
                animationSpec = tween(800),
                label = "authBackdrop",
            ) { url ->
                AsyncImage(
                    model = url,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // A 45% black scrim over the image keeps card text readable on any backdrop.
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f), RectangleShape))
        }

        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 80.dp, vertical = 60.dp),
            horizontalArrangement = Arrangement.spacedBy(32.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both cards use weight 1f, so they split the row width equally.
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        .clip(authCardShape)
                        .tvGlassLive(hazeState, TvGlassStyles.thin, authCardShape)
                        .verticalScroll(rememberScrollState())
                        .padding(40.dp),
            ) {
                if (showResetPassword) {
                    TvResetPasswordContent(emailCodeViewModel) { showResetPassword = false }
                } else {
                    AuthFormContent(
                        emailCodeViewModel = emailCodeViewModel,
                        onForgotPassword = {
                            emailCodeViewModel.startReset(state.email)
                            showResetPassword = true
                        },
                        mode = currentMode,
                        onModeChange = {
                            authViewModel.clearError()
                            currentMode = it
                        },
                        state = state,
                        authViewModel = authViewModel,
                        emailRef = emailRef,
                        passwordRef = passwordRef,
                        confirmRef = confirmRef,
                    )
                }
            }

            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        // The QR card only takes focus when its refresh button is shown.
                        .focusProperties { canFocus = pairingUiState.expired || pairingUiState.importError != null }
                        .tourTarget("tv_login_qr")
                        .clip(authCardShape)
                        .tvGlassLive(hazeState, TvGlassStyles.thin, authCardShape)
                        .padding(40.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The refresh button appears only in the error and expired branches. This matches
                // the canFocus rule above, and the two must change together.
                QrPairingContent(
                    token = pairingUiState.token,
                    userCode = pairingUiState.userCode,
                    expired = pairingUiState.expired,
                    error = pairingUiState.importError,
                    onRefresh = { pairingVm.startPairing() },
                )
            }
        }

        TourPrompt(device = TourDevice.TV)
        PageTour(
            page = "tv_login",
            device = TourDevice.TV,
            steps = remember { tvLoginTourSteps() },
        )
    }
}

@Composable
private fun AuthFormContent(
    emailCodeViewModel: EmailCodeViewModel,
    onForgotPassword: () -> Unit,
    mode: AuthMode,
    onModeChange: (AuthMode) -> Unit,
    state: AuthUiState,
    authViewModel: AuthViewModel,
    emailRef: Array<EditText?>,
    passwordRef: Array<EditText?>,
    confirmRef: Array<EditText?>,
) {
    val pendingEmail = state.pendingConfirmationEmail
    // While a confirmation email is pending, the code entry replaces the whole form, tabs
    // included. Its back action clears the pending email.
    if (pendingEmail != null) {
        TvSignupCodeContent(emailCodeViewModel, pendingEmail) { authViewModel.clearPendingConfirmation() }
    } else {
        Column {
            Box(modifier = Modifier.tourTarget("tv_login_mode")) {
                ModeTabRow(
                    mode = mode,
                    onModeChange = onModeChange,
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // Recreate the form fields whenever the mode changes.
            key(mode) {
                // Factories run once per view and capture mode, the hints and the IME actions.
                // Recreation under the key is what gives the new mode's fields the right settings.
                // It also resets the remembered focus and eye states in FormFields.
                Box(modifier = Modifier.tourTarget("tv_login_form")) {
                    FormFields(
                        onForgotPassword = onForgotPassword,
                        mode = mode,
                        state = state,
                        authViewModel = authViewModel,
                        emailRef = emailRef,
                        passwordRef = passwordRef,
                        confirmRef = confirmRef,
                    )
                }
            }
        }
    }
}

@Composable
private fun FormFields(
    onForgotPassword: () -> Unit,
    mode: AuthMode,
    state: AuthUiState,
    authViewModel: AuthViewModel,
    emailRef: Array<EditText?>,
    passwordRef: Array<EditText?>,
    confirmRef: Array<EditText?>,
) {
    val submitFocusRequester = remember { FocusRequester() }
    var emailFocused by remember { mutableStateOf(false) }
    var passwordFocused by remember { mutableStateOf(false) }
    var confirmFocused by remember { mutableStateOf(false) }
    var submitFocused by remember { mutableStateOf(false) }
    // Reset to false whenever key(mode) recreates this block, matching the freshly masked password
    // view.
    var loginVisible by remember { mutableStateOf(false) }
    var confirmVisible by remember { mutableStateOf(false) }
    val passwordEyeFocusRequester = remember { FocusRequester() }
    val confirmEyeFocusRequester = remember { FocusRequester() }

    val emailHint = stringResource(R.string.hint_email)
    // The hint depends on mode. The update blocks reapply it when it changes, for example after a
    // configuration change.
    val passwordHint =
        when (mode) {
            AuthMode.SignIn -> stringResource(R.string.hint_password_dots)
            AuthMode.SignUp -> stringResource(R.string.hint_min_6_chars)
        }
    val confirmHint = stringResource(R.string.hint_repeat_password)

    Column {
        Text(
            text = stringResource(CoreR.string.common_email),
            color = TvColors.TextSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(6.dp))
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(Color.White.copy(alpha = 0.08f), authFieldShape)
                    .border(
                        if (emailFocused) 2.dp else 1.dp,
                        if (emailFocused) Color.White else Color.White.copy(alpha = 0.25f),
                        authFieldShape,
                    )
                    .padding(horizontal = 4.dp, vertical = 2.dp),
        ) {
            AndroidView(
                factory = { context ->
                    TvEditText(
                        context,
                    ).apply {
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        imeOptions = EditorInfo.IME_ACTION_NEXT
                        hint = emailHint
                        setHintTextColor(AndroidColor.argb(128, 255, 255, 255))
                        setTextColor(AndroidColor.WHITE)
                        setBackgroundColor(AndroidColor.TRANSPARENT)
                        textSize = 16f
                        setSingleLine(true)
                        isFocusable = true
                        isFocusableInTouchMode = true
                        setPadding(12, 12, 12, 12)
                        // Focus events from the Android view drive the Compose border state.
                        setOnFocusChangeListener { _, hasFocus -> emailFocused = hasFocus }
                        addTextChangedListener(
                            object : TextWatcher {
                                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                                // Every edit is pushed to the view model, and the new state then
                                // flows back into update.
                                override fun afterTextChanged(s: Editable?) {
                                    authViewModel.onEmailChange(s?.toString().orEmpty())
                                }
                            },
                        )
                        // IME Next moves to the password field through its holder. Returning true
                        // consumes the action.
                        setOnEditorActionListener { _, actionId, _ ->
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                passwordRef[0]?.requestFocus()
                                true
                            } else {
                                false
                            }
                        }
                        emailRef[0] = this
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                update = { field ->
                    if (field.text.toString() != state.email) {
                        field.setText(state.email)
                        // After an outside change, such as a prefill or a clear, the cursor goes
                        // to the end of the new text.
                        field.setSelection(state.email.length)
                    }
                    if (field.hint?.toString() != emailHint) {
                        field.hint = emailHint
                    }
                },
            )
        }
        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = stringResource(CoreR.string.common_password),
            color = TvColors.TextSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        .background(Color.White.copy(alpha = 0.08f), authFieldShape)
                        .border(
                            if (passwordFocused) 2.dp else 1.dp,
                            if (passwordFocused) Color.White else Color.White.copy(alpha = 0.25f),
                            authFieldShape,
                        )
                        .padding(horizontal = 4.dp, vertical = 2.dp),
            ) {
                AndroidView(
                    factory = { context ->
                        TvEditText(
                            context,
                        ).apply {
                            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                            // Must match the listener below. In sign-in mode, Done submits; in
                            // sign-up mode, Next moves to the confirm field.
                            imeOptions =
                                when (mode) {
                                    AuthMode.SignIn -> EditorInfo.IME_ACTION_DONE
                                    AuthMode.SignUp -> EditorInfo.IME_ACTION_NEXT
                                }
                            hint = passwordHint
                            setHintTextColor(AndroidColor.argb(128, 255, 255, 255))
                            setTextColor(AndroidColor.WHITE)
                            setBackgroundColor(AndroidColor.TRANSPARENT)
                            textSize = 16f
                            setSingleLine(true)
                            // Starts masked. The eye button changes this on the view directly,
                            // since update never touches it.
                            transformationMethod = PasswordTransformationMethod.getInstance()
                            setOnKeyListener(passwordEyeKeys(passwordEyeFocusRequester))
                            isFocusable = true
                            isFocusableInTouchMode = true
                            setPadding(12, 12, 12, 12)
                            setOnFocusChangeListener { _, hasFocus -> passwordFocused = hasFocus }
                            addTextChangedListener(
                                object : TextWatcher {
                                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                                    override fun afterTextChanged(s: Editable?) {
                                        authViewModel.onPasswordChange(s?.toString().orEmpty())
                                    }
                                },
                            )
                            // Mode and action are checked together. Any other pair returns false
                            // and gets the platform's default handling.
                            setOnEditorActionListener { v, actionId, _ ->
                                if (mode == AuthMode.SignIn && actionId == EditorInfo.IME_ACTION_DONE) {
                                    // The keyboard is hidden before login starts.
                                    hideKeyboard(v)
                                    authViewModel.login()
                                    true
                                } else if (mode == AuthMode.SignUp && actionId == EditorInfo.IME_ACTION_NEXT) {
                                    confirmRef[0]?.requestFocus()
                                    true
                                } else {
                                    false
                                }
                            }
                            passwordRef[0] = this
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    update = { field ->
                        if (field.text.toString() != state.password) {
                            field.setText(state.password)
                            field.setSelection(state.password.length)
                        }
                        if (field.hint?.toString() != passwordHint) {
                            field.hint = passwordHint
                        }
                    },
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            TvPasswordEyeButton(
                loginVisible,
                {
                    // The flag and the view's masking are changed together. Only the eye button
                    // and a mode switch change them, so the two stay in step.
                    loginVisible = !loginVisible
                    passwordRef[0]?.let { setPasswordShown(it, loginVisible) }
                },
                passwordEyeFocusRequester,
                passwordRef,
            )
        }

        // The confirm field exists only in sign-up mode, so confirmRef is filled only after
        // sign-up has been shown.
        if (mode == AuthMode.SignUp) {
            Spacer(modifier = Modifier.height(14.dp))
            Text(
                text = stringResource(R.string.auth_confirm_password),
                color = TvColors.TextSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(modifier = Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier =
                        Modifier
                            .weight(1f)
                            .background(Color.White.copy(alpha = 0.08f), authFieldShape)
                            .border(
                                if (confirmFocused) 2.dp else 1.dp,
                                if (confirmFocused) Color.White else Color.White.copy(alpha = 0.25f),
                                authFieldShape,
                            )
                            .padding(horizontal = 4.dp, vertical = 2.dp),
                ) {
                    AndroidView(
                        factory = { context ->
                            TvEditText(
                                context,
                            ).apply {
                                inputType =
                                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                                imeOptions = EditorInfo.IME_ACTION_DONE
                                hint = confirmHint
                                setHintTextColor(AndroidColor.argb(128, 255, 255, 255))
                                setTextColor(AndroidColor.WHITE)
                                setBackgroundColor(AndroidColor.TRANSPARENT)
                                textSize = 16f
                                setSingleLine(true)
                                transformationMethod = PasswordTransformationMethod.getInstance()
                                setOnKeyListener(passwordEyeKeys(confirmEyeFocusRequester))
                                isFocusable = true
                                isFocusableInTouchMode = true
                                setPadding(12, 12, 12, 12)
                                setOnFocusChangeListener { _, hasFocus -> confirmFocused = hasFocus }
                                addTextChangedListener(
                                    object : TextWatcher {
                                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                                        override fun afterTextChanged(s: Editable?) {
                                            authViewModel.onConfirmPasswordChange(s?.toString().orEmpty())
                                        }
                                    },
                                )
                                // Done on the last field submits the sign-up, the same as the
                                // submit button.
                                setOnEditorActionListener { v, actionId, _ ->
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        hideKeyboard(v)
                                        authViewModel.signup()
                                        true
                                    } else {
                                        false
                                    }
                                }
                                confirmRef[0] = this
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        update = { field ->
                            if (field.text.toString() != state.confirmPassword) {
                                field.setText(state.confirmPassword)
                                field.setSelection(state.confirmPassword.length)
                            }
                            if (field.hint?.toString() != confirmHint) {
                                field.hint = confirmHint
                            }
                        },
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                TvPasswordEyeButton(
                    confirmVisible,
                    {
                        confirmVisible = !confirmVisible
                        confirmRef[0]?.let { setPasswordShown(it, confirmVisible) }
                    },
                    confirmEyeFocusRequester,
                    confirmRef,
                )
            }
        }

        // A null result means no error row and no extra spacing.
        val errorMessage = errorText(state)
        if (errorMessage != null) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = errorMessage,
                color = Color(0xFFCF6679),
                fontSize = 13.sp,
            )
        }

        Spacer(modifier = Modifier.height(16.dp))
        // The action follows mode: login in sign-in mode, signup in sign-up mode.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clip(authButtonShape)
                    .background(
                        if (submitFocused) TvColors.BrandRed else TvColors.BrandRed.copy(alpha = 0.75f),
                        authButtonShape,
                    )
                    .border(if (submitFocused) 2.dp else 0.dp, Color.White, authButtonShape)
                    .focusRequester(submitFocusRequester)
                    .tvClickable(
                        onClick = {
                            when (mode) {
                                AuthMode.SignIn -> authViewModel.login()
                                AuthMode.SignUp -> authViewModel.signup()
                            }
                        },
                        onFocusChange = { submitFocused = it },
                    )
                    .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // While loading, a spinner takes the label's place, and the button keeps its size.
            if (state.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    text =
                        when (mode) {
                            AuthMode.SignIn -> stringResource(R.string.auth_sign_in)
                            AuthMode.SignUp -> stringResource(R.string.auth_create_account)
                        },
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // Password reset is offered only in sign-in mode.
        if (mode == AuthMode.SignIn) {
            Spacer(modifier = Modifier.height(8.dp))
            TvCodeButton(
                stringResource(CoreR.string.code_forgot_password),
                false,
                onClick = onForgotPassword,
            )
        }
        if (mode == AuthMode.SignUp) {
            // Remembered inside the sign-up branch, so leaving sign-up drops any open document.
            // Null means no dialog.
            var legalDocId by remember { mutableStateOf<LegalDocId?>(null) }
            legalDocId?.let { docId ->
                LegalDocumentDialog(
                    docId = docId,
                    layout = LegalLayout.Tv,
                    onDismiss = { legalDocId = null },
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            SignupLegalNotice(
                layout = LegalLayout.Tv,
                onOpenDoc = { legalDocId = it },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun ModeTabRow(
    mode: AuthMode,
    onModeChange: (AuthMode) -> Unit,
) {
    // The selected tab is white with dark text. An unselected tab turns lighter and gains a border
    // only while focused.
    var signInFocused by remember { mutableStateOf(false) }
    var signUpFocused by remember { mutableStateOf(false) }
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
    ) {
        Box(
            modifier =
                Modifier
                    .clip(authTabShape)
                    .background(
                        when {
                            mode == AuthMode.SignIn -> Color.White
                            signInFocused -> Color.White.copy(alpha = 0.15f)
                            else -> Color.White.copy(alpha = 0.08f)
                        },
                        authTabShape,
                    )
                    .then(
                        if (mode != AuthMode.SignIn && signInFocused) {
                            Modifier.border(1.dp, Color.White.copy(alpha = 0.4f), authTabShape)
                        } else {
                            Modifier
                        },
                    )
                    .tvClickable(
                        onClick = { onModeChange(AuthMode.SignIn) },
                        onFocusChange = { signInFocused = it },
                    )
                    .padding(horizontal = 24.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.auth_sign_in),
                color = if (mode == AuthMode.SignIn) Color.Black else TvColors.TextTertiary,
                fontSize = 15.sp,
                fontWeight = if (mode == AuthMode.SignIn) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
        Box(
            modifier =
                Modifier
                    .clip(authTabShape)
                    .background(
                        when {
                            mode == AuthMode.SignUp -> Color.White
                            signUpFocused -> Color.White.copy(alpha = 0.15f)
                            else -> Color.White.copy(alpha = 0.08f)
                        },
                        authTabShape,
                    )
                    .then(
                        if (mode != AuthMode.SignUp && signUpFocused) {
                            Modifier.border(1.dp, Color.White.copy(alpha = 0.4f), authTabShape)
                        } else {
                            Modifier
                        },
                    )
                    .tvClickable(
                        onClick = { onModeChange(AuthMode.SignUp) },
                        onFocusChange = { signUpFocused = it },
                    )
                    .padding(horizontal = 24.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.auth_create_account),
                color = if (mode == AuthMode.SignUp) Color.Black else TvColors.TextTertiary,
                fontSize = 15.sp,
                fontWeight = if (mode == AuthMode.SignUp) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}

@Composable
private fun QrPairingContent(
    token: String?,
    userCode: String?,
    expired: Boolean,
    error: String?,
    onRefresh: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.tv_auth_sign_in_phone),
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.tv_auth_scan_code),
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 14.sp,
        )
        // With a user code, the box shrinks from 240 dp to 150 dp and the top gap from 32 dp to 12
        // dp. This leaves room for the address and code under it.
        Spacer(modifier = Modifier.height(if (userCode != null) 12.dp else 32.dp))
        Box(
            modifier =
                Modifier
                    .size(if (userCode != null) 150.dp else 240.dp)
                    .background(Color.White, RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.Center,
        ) {
            if (error != null) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = error,
                        color = Color.Black,
                        fontSize = 14.sp,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Box(
                        modifier =
                            Modifier
                                .background(Color.Black, RoundedCornerShape(8.dp))
                                .tvClickable(onClick = onRefresh)
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.tv_auth_refresh),
                            color = Color.White,
                            fontSize = 12.sp,
                        )
                    }
                }
            } else if (token != null && !expired) {
                val qrBitmap =
                    remember(userCode, token) {
                        val qrContent =
                            if (userCode != null) PAIR_URL + "?code=" + userCode else "doevstream://pair?token=" + token
                        QrCodeGenerator.generate(qrContent, 480)
                    }
                Image(
                    bitmap = qrBitmap.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.size(if (userCode != null) 136.dp else 220.dp),
                )
            } else if (expired) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = stringResource(R.string.tv_auth_code_expired),
                        color = Color.Black,
                        fontSize = 14.sp,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Box(
                        modifier =
                            Modifier
                                .background(Color.Black, RoundedCornerShape(8.dp))
                                .tvClickable(onClick = onRefresh)
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.tv_auth_refresh),
                            color = Color.White,
                            fontSize = 12.sp,
                        )
                    }
                }
            } else {
                CircularProgressIndicator(color = Color.Black)
            }
        }
        // True only in the branch that draws the QR image and only when a user code exists, which
        // is why userCode is non-null below.
        val showUserCode = userCode != null && token != null && !expired && error == null
        if (showUserCode) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = stringResource(R.string.tv_auth_pair_go_to, PAIR_URL.removePrefix("https://")),
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 17.sp,
                maxLines = 2,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = DevicePairingRepository.formatUserCode(userCode!!),
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 3.sp,
                maxLines = 1,
            )
        }
        // When the user code is not shown, the spacer and the validity note stand in for the
        // address and code lines.
        if (!showUserCode) {
            Spacer(modifier = Modifier.height(20.dp))
        }
        if (!showUserCode) {
            Text(
                text = stringResource(R.string.tv_auth_code_valid),
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 12.sp,
            )
        }
    }
}

@Composable
private fun QrPlaceholderContent() {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.tv_auth_sign_in_phone),
            color = TvColors.TextPrimary,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.tv_auth_scan_qr),
            color = TvColors.TextSecondary,
            fontSize = 14.sp,
        )
        Spacer(modifier = Modifier.height(32.dp))
        Box(
            modifier =
                Modifier
                    .size(200.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White, RectangleShape),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    imageVector = Icons.Filled.QrCode2,
                    contentDescription = null,
                    modifier = Modifier.size(80.dp),
                    tint = Color.Black,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.tv_about_coming_soon),
                    color = Color.Black.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.tv_auth_available_next_update),
            color = TvColors.TextTertiary,
            fontSize = 12.sp,
        )
    }
}

/**
 * Uses the given view's window token. If the service lookup returns null, nothing happens.
 */
private fun hideKeyboard(view: View) {
    view.context.getSystemService(InputMethodManager::class.java)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}
