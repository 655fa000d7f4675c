/*
 * Builds the profile form that the create and edit screens share, and the create screen that
 * drives it. ProfileFormState holds the editable values as Compose state. TvProfileForm draws a
 * name field, colour swatches, a Kids toggle with an age button, a scrolling language row and
 * Save/Cancel, and writes each choice straight into that state. Save calls the caller's onSave
 * only when canSave holds and the view model isn't loading. Choosing Kids without an age opens
 * TvAgeSetupDialog over the form, and Back closes that dialog before it leaves the screen.
 */
package com.norteren.doevstream.tv.ui.profile

import android.graphics.Color as AndroidColor
import android.text.InputType
import android.view.inputmethod.EditorInfo
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.norteren.doevstream.core.ui.util.TvEditText
import com.norteren.doevstream.core.ui.welcome.WELCOME_LANGUAGES
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.theme.TvColors
import java.util.Locale

/** The avatar colours a profile can take; the first is the default. */
internal val PROFILE_COLORS = listOf("#E50914", "#1E88E5", "#43A047", "#FB8C00", "#8E24AA", "#FDD835")

/** What the create and edit screens let the user set on a profile. */
internal class ProfileFormState(
    name: String = "",
    color: String = PROFILE_COLORS[0],
    isKids: Boolean = false,
    kidsAge: Int? = null,
    languageCode: String = "en",
) {
    // Kept as a MutableState instead of a delegated property because NameTextWatcher is given the
    // state object itself and writes the typed text into it.
    val name: MutableState<String> = mutableStateOf(name)
    // Each delegated property is snapshot state, so changing it recomposes the form; that is how
    // the swatch ring, the ✓ and the selected language follow the user's choices.
    var color by mutableStateOf(color)
    var isKids by mutableStateOf(isKids)
    var kidsAge by mutableStateOf(kidsAge)
    var languageCode by mutableStateOf(languageCode)

    /** A name is required, and a kids profile needs an age. */
    val canSave: Boolean get() = name.value.isNotBlank() && (!isKids || kidsAge != null)
}

/** A new watch profile: name, colour, kids (with age) and language, then Save. */
@Composable
fun TvProfileCreateScreen(
    onBack: () -> Unit,
    viewModel: ProfileSelectorViewModel,
) {
    // Remembered once, so the language starts as the app language current at first display, and
    // later changes to that flow don't reset what the user picked.
    val form = remember { ProfileFormState(languageCode = viewModel.activeProfileLanguage.currentAppLanguage.value) }
    // The age is passed only while Kids is on, so unticking Kids after choosing an age sends null;
    // the third argument is null here, and onBack is handed over as onDone.
    TvProfileForm(
        title = stringResource(R.string.profile_selector_add_profile),
        form = form,
        viewModel = viewModel,
        onBack = onBack,
        onSave = {
            viewModel.createProfile(
                form.name.value.trim(), form.color, null, form.isKids, form.kidsAge.takeIf { form.isKids },
                languageCode = form.languageCode, onDone = onBack,
            )
        },
    )
}

/** The profile form both screens share; [extra] adds buttons after Save (Delete on edit). */
@Composable
internal fun TvProfileForm(
    title: String,
    form: ProfileFormState,
    viewModel: ProfileSelectorViewModel,
    onBack: () -> Unit,
    onSave: () -> Unit,
    extra: @Composable () -> Unit = {},
) {
    // Collected so state.error can appear above the buttons and state.isLoading can block Save.
    val state by viewModel.state.collectAsState()
    var askAge by remember { mutableStateOf(false) }
    // The focus search passes over the scrolling language row, so Kids and Save point at it.
    val languageFocus = remember { FocusRequester() }
    // Back first dismisses the age dialog if it is open; only otherwise does it leave through
    // onBack.
    BackHandler { if (askAge) askAge = false else onBack() }

    Box(Modifier.fillMaxSize().background(TvColors.Background)) {
        Column(
            Modifier.padding(horizontal = 80.dp, vertical = 48.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Text(title, color = TvColors.TextPrimary, fontSize = 32.sp)
            Text(stringResource(R.string.common_name), color = TvColors.TextSecondary, fontSize = 16.sp)
            // The factory runs once, so setText only seeds the field; after that the watcher
            // copies typing into form.name, and nothing copies form.name back into the view.
            AndroidView(
                factory = { context ->
                    TvEditText(context).apply {
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                        imeOptions = EditorInfo.IME_ACTION_DONE
                        setSingleLine(true)
                        setTextColor(AndroidColor.WHITE)
                        textSize = 18f
                        setText(form.name.value)
                        addTextChangedListener(NameTextWatcher(form.name))
                    }
                },
                modifier = Modifier.width(420.dp),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                PROFILE_COLORS.forEach { hex ->
                    val selected = form.color == hex
                    // Modifier order matters here: the white ring is drawn on the full 48dp box,
                    // then 4dp of padding leaves a 40dp colour disc inside it; unselected swatches
                    // get a 0dp border.
                    Box(
                        Modifier
                            .size(48.dp)
                            .border(if (selected) 3.dp else 0.dp, Color.White, CircleShape)
                            .padding(4.dp)
                            .background(Color(AndroidColor.parseColor(hex)), CircleShape)
                            .tvClickable(onClick = { form.color = hex }),
                    )
                }
            }
            Row(Modifier.focusProperties { down = languageFocus }, Arrangement.spacedBy(16.dp), Alignment.CenterVertically) {
                FormButton(
                    stringResource(R.string.profile_selector_kids) + if (form.isKids) " ✓" else "",
                    form.isKids,
                ) {
                    form.isKids = !form.isKids
                    // Ticking Kids with no age yet opens the dialog at once; unticking keeps
                    // kidsAge in the form, so ticking again later opens nothing and shows the old
                    // age.
                    if (form.isKids && form.kidsAge == null) askAge = true
                }
                if (form.isKids) {
                    FormButton(
                        form.kidsAge?.let { stringResource(R.string.kids_age_value, it) }
                            ?: stringResource(R.string.kids_age_title),
                        false,
                    ) { askAge = true }
                }
            }
            // Each code is labelled in its own language with a capital first letter, e.g. "de"
            // gives "Deutsch" and "pt" gives "Português"; the row scrolls sideways when it is
            // wider than the screen.
            Row(Modifier.focusRequester(languageFocus).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                WELCOME_LANGUAGES.forEach { code ->
                    FormButton(
                        Locale(code).getDisplayLanguage(Locale(code)).replaceFirstChar { it.uppercase() },
                        form.languageCode == code,
                    ) { form.languageCode = code }
                }
            }
            state.error?.let { Text(it, color = TvColors.BrandRed, fontSize = 16.sp) }
            Row(Modifier.focusProperties { up = languageFocus }, Arrangement.spacedBy(16.dp)) {
                FormButton(stringResource(R.string.iptv_save), true) {
                    // A press does nothing while canSave is false (blank name, or Kids with no
                    // age) or while state.isLoading is true.
                    if (form.canSave && !state.isLoading) onSave()
                }
                FormButton(stringResource(R.string.common_cancel), false, onBack)
                extra()
            }
        }
        // Drawn after the Column inside the same Box, so the dialog sits over the form.
        if (askAge) {
            TvAgeSetupDialog(
                form.kidsAge,
                { age ->
                    form.kidsAge = age
                    askAge = false
                },
                {
                    askAge = false
                    // Dismissing while there is still no age unticks Kids, so the form is left
                    // savable instead of stuck on Kids with no age.
                    if (form.kidsAge == null) form.isKids = false
                },
            )
        }
    }
}

/**
 * Focus outranks selection when the fill is chosen, so a focused selected button looks like any
 * focused one, and its label switches to PlayText.
 */
@Composable
internal fun FormButton(label: String, selected: Boolean, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Box(
        Modifier
            .background(
                when {
                    focused -> TvColors.PlayFill
                    selected -> TvColors.InfoFill
                    else -> TvColors.SurfaceCard
                },
                RoundedCornerShape(8.dp),
            )
            .tvClickable(onClick = onClick, onFocusChanged = { focused = it })
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Text(label, color = if (focused) TvColors.PlayText else TvColors.TextPrimary, fontSize = 16.sp)
    }
}
