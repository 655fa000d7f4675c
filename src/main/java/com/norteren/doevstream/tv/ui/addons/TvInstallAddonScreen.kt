/*
 * Draws the add-on install screen from InstallAddonViewModel's state: a spinner while loading or
 * installing, the manifest preview with Install and Cancel, or the error with Retry and Cancel. An
 * effect keyed on the state closes the screen on Success and moves the focus to the main button on
 * Preview and Error. The same FocusRequester is attached to whichever main button is shown.
 */
package com.norteren.doevstream.tv.ui.addons

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.core.ui.theme.DoevColors
import com.norteren.doevstream.feature.addons.InstallAddonViewModel
import com.norteren.doevstream.feature.addons.installCancelLargeText
import com.norteren.doevstream.feature.addons.installCancelText
import com.norteren.doevstream.feature.addons.installRetryText

/**
 * The add-on installer on the TV, opened from an add-on link (the nav argument `url`): shows the
 * add-on's name, version and description with Install and Cancel; closes once installed. The
 * main button takes the focus whenever it appears, so the remote's OK installs (or retries).
 */
@Composable
fun TvInstallAddonScreen(onBack: () -> Unit, viewModel: InstallAddonViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()
    // Only one of the Install and Retry buttons is composed at a time, so this single requester
    // always points at the one on screen.
    val mainButton = remember { FocusRequester() }
    // Back calls onBack in every state, including while an install is running.
    BackHandler(onBack = onBack)
    // Keyed on state, so the effect runs again on each change, after that state's buttons have
    // been composed. requestFocus throws when the requester is not attached to any node, which is
    // why it is wrapped in runCatching.
    LaunchedEffect(state) {
        when (state) {
            is InstallAddonViewModel.State.Success -> onBack()
            is InstallAddonViewModel.State.Preview, is InstallAddonViewModel.State.Error ->
                runCatching { mainButton.requestFocus() }
            else -> Unit
        }
    }
    Column(
        Modifier.fillMaxSize().background(DoevColors.Background).padding(horizontal = 64.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The local val lets each branch smart-cast the state and read manifest, message or name.
        when (val s = state) {
            InstallAddonViewModel.State.Loading, InstallAddonViewModel.State.Installing -> CircularProgressIndicator()
            is InstallAddonViewModel.State.Preview -> {
                Text("${s.manifest.name} ${s.manifest.version}", color = DoevColors.TextPrimary)
                // The description line is left out entirely when the manifest has none.
                s.manifest.description?.let { Text(it, color = DoevColors.TextSecondary) }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(onClick = viewModel::install, modifier = Modifier.focusRequester(mainButton)) {
                        Text("+ ${s.manifest.name}")
                    }
                    TextButton(onClick = onBack, content = installCancelText)
                }
            }
            is InstallAddonViewModel.State.Error -> {
                Text(s.message, color = DoevColors.TextSecondary)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(onClick = viewModel::retry, modifier = Modifier.focusRequester(mainButton), content = installRetryText)
                    TextButton(onClick = onBack, content = installCancelLargeText)
                }
            }
            is InstallAddonViewModel.State.Success -> Text(s.name, color = DoevColors.TextPrimary)
        }
    }
}
