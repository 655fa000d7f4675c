package com.norteren.doevstream.feature.iptv

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.feature.iptv.data.IptvRepository
import com.norteren.doevstream.feature.iptv.ui.IptvPhonePage
import com.norteren.doevstream.feature.iptv.ui.IptvTenFootPage
import com.norteren.doevstream.feature.iptv.ui.IptvViewModel
import com.norteren.doevstream.feature.livetv.LiveExtension
import com.norteren.doevstream.feature.livetv.LiveExtensionHost
import androidx.compose.ui.Modifier
import dagger.hilt.android.EntryPointAccessors

/**
 * IPTV tab of the live TV container: exposes [tabLabel] and [hasChannels]
 * and renders the IPTV phone and ten-foot pages.
 */
class IptvExtension(
    repo: IptvRepository,
) : LiveExtension {

    override val tabLabel: String = "IPTV"

    /**
     * Read from the repository once, when the extension is constructed; the repository is never
     * referenced afterwards.
     */
    override val hasChannels = repo.hasChannels

    @Composable
    override fun PhoneContent(host: LiveExtensionHost, tabState: Modifier) {
        // ViewModel from the current LocalViewModelStoreOwner via Hilt.
        val viewModel: IptvViewModel = hiltViewModel()
        IptvPhonePage(viewModel, host, tabState)
    }

    @Composable
    override fun TenFootContent(host: LiveExtensionHost, tabState: Modifier) {
        // Same class and default key as in PhoneContent, so under the same owner both layouts get
        // the same IptvViewModel instance.
        val viewModel: IptvViewModel = hiltViewModel()
        IptvTenFootPage(viewModel, host, tabState)
    }

    /**
     * Lookup interface for the companion's get, which passes the application context.
     */
    interface Access {
        fun iptvExtension(): IptvExtension
    }

    companion object {
        /** Looks up the instance through the application's [Access] entry point. */
        fun get(context: Context): IptvExtension =
            EntryPointAccessors.fromApplication(context.applicationContext, Access::class.java)
                .iptvExtension()
    }
}
