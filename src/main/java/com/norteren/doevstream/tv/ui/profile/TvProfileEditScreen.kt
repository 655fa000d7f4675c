package com.norteren.doevstream.tv.ui.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.norteren.doevstream.tv.R

/**
 * Changes a watch profile, or deletes it. [onDone] gets true when the profile was deleted.
 * A profile that isn't (or is no longer) in the list shows nothing.
 */
@Composable
fun TvProfileEditScreen(
    profileId: String,
    onBack: () -> Unit,
    onDone: (Boolean) -> Unit,
    viewModel: ProfileSelectorViewModel,
) {
    val state by viewModel.state.collectAsState()
    val profile = state.profiles.firstOrNull { it.id == profileId } ?: return
    val form = remember(profileId) {
        ProfileFormState(profile.name, profile.avatarColor, profile.isKids, profile.kidsAge, profile.languageCode)
    }
    TvProfileForm(
        title = stringResource(R.string.tv_profile_edit_title),
        form = form,
        viewModel = viewModel,
        onBack = onBack,
        onSave = {
            viewModel.updateProfile(
                profileId, form.name.value.trim(), form.color, profile.avatarEmoji, form.isKids,
                form.kidsAge.takeIf { form.isKids }, profile.avatarUrl, form.languageCode,
            ) { onDone(false) }
        },
    ) {
        FormButton(stringResource(R.string.iptv_sync_delete_button), false) {
            viewModel.deleteProfile(profileId) { onDone(true) }
        }
    }
}
