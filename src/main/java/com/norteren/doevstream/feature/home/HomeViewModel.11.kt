package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.SettingsSyncCoordinator
import com.norteren.doevstream.core.supabase.UserSettingsSyncRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.first

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val appPreferences: AppPreferences,
    private val settingsSyncRepo: UserSettingsSyncRepository,
    private val coordinator: SettingsSyncCoordinator,
) : ViewModel() {


    /**
     * Load this profile's settings from Supabase and apply immediately.
     * Remote is always the source of truth on profile selection.
     */
    private suspend fun pullSettingsForProfile(profileId: String) {
        // Set before any local write, so every preference change below happens while the flag is
        // true.
        coordinator.isApplyingRemote = true
        try {
            val result = settingsSyncRepo.pull(profileId)
            result.exceptionOrNull()?.let { e ->
                SafeLog.w("HomeViewModel", "SettingsSync: pull failed for profileId=$profileId — ${e.message}")
                // This returns from pullSettingsForProfile, not just the lambda, leaving local
                // settings untouched.
                return
            }
            val remote = result.getOrNull()

            if (remote == null) {
                // New profile — no remote data yet. Use first-launch defaults for sync settings,
                // then mirror the welcome language into subtitle_lang.
                applySyncedPlayback(SyncedPlaybackSettings.DEFAULTS)
                val welcomeLang = appPreferences.welcomeLanguage.first()
                // A blank welcome language keeps the existing subtitle setting.
                if (welcomeLang.isNotBlank()) {
                    appPreferences.setSubtitleLanguage(welcomeLang)
                }
                // Tell the coordinator which profile the local store represents.
                coordinator.localSettingsProfileId = profileId
                // Upload the seeded local settings.
                val local = settingsSyncRepo.localSettings().first()
                // A failed upload is only logged; the seeded local values and the coordinator's
                // profile id stay set.
                val pushResult = settingsSyncRepo.push(profileId, local)
                pushResult.exceptionOrNull()?.let { e ->
                    SafeLog.w("HomeViewModel", "SettingsSync: upload failed — ${e.message}")
                }
                return
            }

            // Remote wins: apply audio/subtitle lang and playback settings
            appPreferences.setAppLocale(remote.audioLang)
            appPreferences.setSubtitleLanguage(remote.subtitleLang)
            applySyncedPlayback(SyncedPlaybackSettings.fromRow(remote))

            // Tell the coordinator which profile the local store represents.
            coordinator.localSettingsProfileId = profileId
            // Backfill: if remote is missing timing fields, push the local store's
            // current values once.
            val data = remote.data
            // One missing timing key is enough to trigger a push, and a null data map counts as
            // all missing.
            val needsBackfill = UserSettingsSyncRepository.TIMING_KEYS.any {
                data == null || !data.containsKey(it)
            }
            if (needsBackfill) {
                val local = settingsSyncRepo.localSettings().first()
                val pushResult = settingsSyncRepo.push(profileId, local)
                pushResult.exceptionOrNull()?.let { e ->
                    SafeLog.w("HomeViewModel", "SettingsSync: upload failed — ${e.message}")
                }
            }

            SafeLog.d("HomeViewModel", "SettingsSync: pulled settings for profileId=$profileId")
        } finally {
            // The finally block runs on every exit, including both early returns and a thrown
            // exception, so the flag is always cleared and the timestamp recorded.
            coordinator.lastRemoteApplyAt = System.currentTimeMillis()
            coordinator.isApplyingRemote = false
        }
    }

}
