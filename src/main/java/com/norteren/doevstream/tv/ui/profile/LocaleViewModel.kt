package com.norteren.doevstream.tv.ui.profile

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.StateFlow

/** The UI language of the active profile (falling back to the app's), for the screen's locale. */
class LocaleViewModel(
    activeProfileLanguage: ActiveProfileLanguage,
) : ViewModel() {
    val appLanguage: StateFlow<String> = activeProfileLanguage.currentAppLanguage
}
