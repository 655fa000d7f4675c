package com.norteren.doevstream.feature.livetv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

interface LiveExtension {
    /** Label of the extension's tab. */
    val tabLabel: String
    /** True once the extension has channels to show. */
    val hasChannels: State<Boolean>
    /**
     * Because hasChannels is a Compose State, composables that read it recompose when it changes.
     */
    @Composable fun PhoneContent(host: LiveExtensionHost, modifier: Modifier)
    @Composable fun TenFootContent(host: LiveExtensionHost, modifier: Modifier)
}
