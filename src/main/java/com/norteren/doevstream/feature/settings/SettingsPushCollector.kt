/*
 * Receives paired settings and language values and, for a signed-in user, pushes them to the
 * settings sync repository when the coordinator permits that language. A push failure is logged
 * rather than rethrown.
 */
package com.norteren.doevstream.feature.settings

import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.RemoteUserSettings
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsPushCollector(
    private val model: SettingsViewModel,
) : FlowCollector<Pair<RemoteUserSettings?, String?>> {

    override suspend fun emit(
        value: Pair<RemoteUserSettings?, String?>,
    ) {
        val (settings, language) = value

        // Only a signed-in user pushes, and only when the coordinator allows it.
        val userId = model.authRepo.getCurrentUserId()
        if (userId == null) return
        // A null settings or language skips the push, and mayPush is then never consulted.
        if (
            settings != null && language != null &&
            model.coordinator.mayPush(language)
        ) {
            model.settingsSyncRepo.push(language, settings).onFailure { throwable ->
                SafeLog.e("SettingsSync", "Push failed: ${throwable.message}")
            }
        }
    }
}
