/*
 * Stores the chosen app language in prefs and, when asked, also writes it to the active watch
 * profile. The work runs in a viewModelScope coroutine, so the call returns at once.
 */
package com.norteren.doevstream.feature.settings

import android.content.res.Resources
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.network.SafeLog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

fun SettingsViewModel.setAppLanguage(code: String, alsoActiveProfile: Boolean) {
    viewModelScope.launch {
        SafeLog.d("SettingsVM", "setAppLanguage called with code='$code'")
        // The global preference keeps the raw code, blank included; only the profile gets the
        // resolved code.
        prefs.setAppLanguage(code)
        if (alsoActiveProfile) {
            // first() reads the current stored id once instead of observing it.
            val activeProfileId = prefs.activeProfileId.first()
            if (activeProfileId != null) {
                // A blank code means "follow the system", falling back to English when unsupported.
                val langCode = code.ifBlank {
                    val sysLang = Resources.getSystem().configuration.locales[0].language
                    if (sysLang in SUPPORTED_APP_LANGUAGES) sysLang else "en"
                }
                watchProfileRepository.updateLanguage(activeProfileId, langCode)
            }
        }
    }
}
