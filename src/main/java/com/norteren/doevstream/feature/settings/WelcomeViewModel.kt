package com.norteren.doevstream.feature.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.ui.welcome.WelcomeStore
import kotlinx.coroutines.launch

/**
 * Applies the app-language choice and completes the welcome flow: `prefs.applyWelcomeLanguage(code)`
 * (unless side effects are disabled) and `WelcomeStore.complete(ctx)`, then runs [then].
 */
class WelcomeViewModel(
    private val prefs: AppPreferences,
    private val context: Context,
) : ViewModel() {
    fun choose(code: String, then: () -> Unit) {
        // If the ViewModel is cleared before these steps finish, [then] may never run.
        viewModelScope.launch {
            if (!WelcomeStore.sideEffectsDisabled) prefs.applyWelcomeLanguage(code)
            WelcomeStore.complete(context)
            // Runs only after the language is applied and the welcome is completed.
            then()
        }
    }
}
