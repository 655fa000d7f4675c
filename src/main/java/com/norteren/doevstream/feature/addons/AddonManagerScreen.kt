/*
 * Draws the add-on manager from the view model's state flow and passes each user action back to
 * it. The install field and the + button feed onInstallUrlChange and installAddon. Each row in the
 * list below calls move, toggleEnabled and, after a confirmation dialog, removeAddon. The only
 * local state is toRemove, the add-on waiting for confirmation: setting it opens the AlertDialog,
 * and both dialog buttons and a dismiss set it back to null.
 */
package com.norteren.doevstream.feature.addons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.ui.theme.DoevColors

/**
 * The add-on manager: an install field (manifest or `stremio://` URL), then the profile's add-ons
 * with an on/off switch, up/down arrows and a remove button (not for built-in add-ons).
 */
@Composable
fun AddonManagerScreen(viewModel: AddonManagerViewModel = hiltViewModel()) {
    // The screen recomposes each time the view model replaces its state, including when the
    // repository's add-on list changes.
    val state by viewModel.state.collectAsState()
    // Holds the add-on whose removal waits for confirmation; null means no dialog is open.
    var toRemove by remember { mutableStateOf<AddonEntity?>(null) }
    Column(Modifier.fillMaxSize().background(DoevColors.Background).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = state.installUrl,
                onValueChange = viewModel::onInstallUrlChange,
                placeholder = manifestUrlPlaceholder,
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // The button is disabled while the field is blank or an install is running, the same
            // conditions installAddon checks, so repeated taps cannot start a second install.
            Button(onClick = viewModel::installAddon, enabled = state.installUrl.isNotBlank() && !state.isInstalling) {
                Text("+")
            }
        }
        // An error is set only by a failed install, and onInstallUrlChange clears it as soon as
        // the user edits the URL.
        state.error?.let { Text(it, color = DoevColors.TextSecondary, modifier = Modifier.padding(top = 8.dp)) }
        LazyColumn(Modifier.fillMaxWidth().padding(top = 16.dp)) {
            // Keying rows by add-on id keeps each row's identity when a move changes the order.
            itemsIndexed(state.addons, key = { _, a -> a.id }) { index, addon ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(addon.name, color = DoevColors.TextPrimary)
                        addon.description?.let { Text(it, color = DoevColors.TextSecondary, maxLines = 2) }
                    }
                    // The arrows are disabled at the ends of the list. With three add-ons, index 0
                    // has no up arrow and index 2 has no down arrow; move also checks the bounds
                    // itself.
                    IconButton(onClick = { viewModel.move(addon.id, -1) }, enabled = index > 0) {
                        Icon(Icons.Default.KeyboardArrowUp, null, tint = DoevColors.TextPrimary)
                    }
                    IconButton(onClick = { viewModel.move(addon.id, 1) }, enabled = index < state.addons.lastIndex) {
                        Icon(Icons.Default.KeyboardArrowDown, null, tint = DoevColors.TextPrimary)
                    }
                    // isEnabled is stored as an Int, and 1 shows as on. The switch is locked for
                    // built-in add-ons, so their state cannot be changed from this screen.
                    Switch(checked = addon.isEnabled == 1, onCheckedChange = { viewModel.toggleEnabled(addon.id, it) }, enabled = !addon.isBuiltIn)
                    // Built-in add-ons get no remove button; removeAddon also refuses them after
                    // reading the stored row.
                    if (!addon.isBuiltIn) IconButton(onClick = { toRemove = addon }, content = removeIcon)
                }
            }
        }
    }
    // The confirm button calls removeAddon with the id captured in this add-on, then clears
    // toRemove, which closes the dialog.
    toRemove?.let { addon ->
        AlertDialog(
            onDismissRequest = { toRemove = null },
            title = removeDialogTitle,
            text = { Text(addon.name, color = DoevColors.TextSecondary) },
            confirmButton = { TextButton(onClick = { viewModel.removeAddon(addon.id); toRemove = null }, content = removeConfirmText) },
            dismissButton = { TextButton(onClick = { toRemove = null }, content = removeCancelText) },
        )
    }
}
