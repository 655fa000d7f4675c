/*
 * Draws the phone's top bar as one row and only reports taps: the caller owns the selection,
 * passing selectedId in and receiving tab ids through onSelect.
 */
package com.norteren.doevstream.feature.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.norteren.doevstream.core.ui.theme.DoevColors

/** One entry of the phone top bar. */
data class TopBarTab(val id: String, val label: String)

/** The phone top bar: the logo, then one text button per tab, the selected one brighter. */
@Composable
fun DoevTopBar(
    tabs: List<TopBarTab>,
    selectedId: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The logo has no content description and takes no clicks.
        Image(painterResource(R.drawable.ic_doev_logo), contentDescription = null, modifier = Modifier.size(32.dp))
        // Tabs appear in list order, one button each.
        tabs.forEach { tab ->
            TextButton(onClick = { onSelect(tab.id) }) {
                // Only the text color marks the selection; a selectedId matching no tab leaves
                // every tab dim.
                Text(tab.label, color = if (tab.id == selectedId) DoevColors.TextPrimary else DoevColors.TextSecondary)
            }
        }
    }
}
