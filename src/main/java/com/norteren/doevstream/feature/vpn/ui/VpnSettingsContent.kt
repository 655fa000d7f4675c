/*
 * Lets the user paste a VPN config, give it an optional name, and add it through VpnViewModel. The
 * name, the config text and the last error live in local remembered state. Add stores the result
 * of model.add as the error and calls onClose only when that result is null. A shown error is
 * formatted by configErrorText and disappears as soon as the config text is edited.
 */
package com.norteren.doevstream.feature.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.feature.vpn.R
import com.norteren.doevstream.feature.vpn.VpnConfigError

/**
 * Paste-a-config dialog body: an optional name and the config text. Add validates through
 * [VpnViewModel.add]; a broken config stays on screen with its error, an accepted one closes.
 */
@Composable
fun VpnSettingsContent(onClose: () -> Unit, model: VpnViewModel = hiltViewModel()) {
    // Plain remember, not rememberSaveable, so the typed text is lost if the host activity is
    // recreated.
    var name by remember { mutableStateOf("") }
    var text by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<VpnConfigError?>(null) }
    // The first padding is the outer margin, clip and background shape the dark card, and the
    // second padding insets the contents.
    Column(
        Modifier.widthIn(max = 560.dp).fillMaxWidth().padding(16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF1E1E1E))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(stringResource(R.string.vpn_paste), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.vpn_field_name)) },
            singleLine = true,
        )
        // Editing the config clears the error, but editing the name does not, so a shown error
        // stays while only the name changes.
        OutlinedTextField(
            value = text,
            onValueChange = { text = it; error = null },
            modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp),
            placeholder = ComposableSingletons.lambda,
        )
        // The error line appears only while error is non-null, between the config field and the
        // buttons.
        error?.let { Text(configErrorText(it), color = Color(0xFFCF6679), fontSize = 13.sp) }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
            TextButton(onClick = onClose) { Text(stringResource(R.string.vpn_cancel)) }
            // The add result is stored before checking it, so a rejection shows immediately and
            // the dialog stays open.
            TextButton(onClick = {
                error = model.add(name, text)
                if (error == null) onClose()
            }) { Text(stringResource(R.string.vpn_add)) }
        }
    }
}
