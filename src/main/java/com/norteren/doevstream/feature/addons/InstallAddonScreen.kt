/*
 * Draws the install page from the view model's state flow. Loading and installing show a spinner.
 * A preview shows the manifest's name, version and optional description, with install and cancel
 * buttons. An error shows its message with retry and cancel buttons, and success shows the
 * add-on's name. A launched effect calls onDone once the state becomes Success, so the page leaves
 * by itself after an install; the back and cancel buttons call onDone directly.
 */
package com.norteren.doevstream.feature.addons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.core.ui.theme.DoevColors

/**
 * Install one add-on from a link (the nav argument `url`): shows its name, version and
 * description, then installs it; closes once installed.
 */
@Composable
fun InstallAddonScreen(onDone: () -> Unit, viewModel: InstallAddonViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()
    // Keyed on the state, so the effect reruns on each state change; only a Success value calls
    // onDone.
    LaunchedEffect(state) { if (state is InstallAddonViewModel.State.Success) onDone() }
    Column(
        Modifier.fillMaxSize().background(DoevColors.Background).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        IconButton(onClick = onDone, content = installBackIcon)
        when (val s = state) {
            // Loading and Installing share one spinner, so the two phases look the same here.
            InstallAddonViewModel.State.Loading, InstallAddonViewModel.State.Installing -> CircularProgressIndicator()
            is InstallAddonViewModel.State.Preview -> {
                Text("${s.manifest.name} ${s.manifest.version}", color = DoevColors.TextPrimary)
                // A null description leaves the line out instead of showing empty text.
                s.manifest.description?.let { Text(it, color = DoevColors.TextSecondary) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = viewModel::install) { Text("+ ${s.manifest.name}") }
                    TextButton(onClick = onDone, content = installCancelText)
                }
            }
            is InstallAddonViewModel.State.Error -> {
                // The retry button reruns the view model's work; cancel just leaves through
                // onDone.
                Text(s.message, color = DoevColors.TextSecondary)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = viewModel::retry, content = installRetryText)
                    TextButton(onClick = onDone, content = installCancelLargeText)
                }
            }
            is InstallAddonViewModel.State.Success -> Text(s.name, color = DoevColors.TextPrimary)
        }
    }
}
