package com.norteren.doevstream.feature.vpn.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.feature.iptv.sync.IptvSyncRepository
import com.norteren.doevstream.feature.iptv.sync.SyncState
import com.norteren.doevstream.feature.vpn.VpnConfigError
import com.norteren.doevstream.feature.vpn.VpnConfigParser
import com.norteren.doevstream.feature.vpn.VpnController
import com.norteren.doevstream.feature.vpn.VpnMode
import com.norteren.doevstream.feature.vpn.VpnStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Thin forwarder: profiles/settings from [VpnStore], status/error/ipCheck from [VpnController],
 *  and vaultSyncOn derived from [IptvSyncRepository]. */
class VpnViewModel(
    private val context: Context,
    private val store: VpnStore,
    private val controller: VpnController,
    sync: IptvSyncRepository,
) : ViewModel() {

    val profiles = store.profiles
    val settings = store.settings
    val status = controller.status
    val error = controller.error
    val ipCheck = controller.ipCheck

    /** Whether IPTV vault sync is currently on. */
    val vaultSyncOn: StateFlow<Boolean> =
        sync.state.map { it is SyncState.On }.stateIn(viewModelScope, SharingStarted.Eagerly, sync.isOn())

    /** A profile name from the config's server; "VPN" when the text can't be parsed. */
    private fun defaultName(text: String): String =
        runCatching { VpnConfigParser.info(VpnConfigParser.parse(text)).server }
            .getOrDefault("VPN")

    /** Validate then store. Returns null when accepted, else the specific [VpnConfigError]. */
    fun add(name: String, text: String): VpnConfigError? {
        // Nothing is stored when the check reports an error.
        val err = VpnConfigParser.check(text)
        if (err != null) return err
        // A blank or whitespace-only name falls back to the config's server, or "VPN".
        store.add(name.ifBlank { defaultName(text) }, text)
        return null
    }

    fun setMode(m: VpnMode) {
        // The store is written before the controller is notified, so a controller reading settings
        // sees the new mode.
        store.setMode(m)
        controller.settingsChanged(true)
    }

    fun setKillSwitch(on: Boolean) {
        store.setKillSwitch(on)
        controller.settingsChanged(false)
    }

    /**
     * Auto-connect and sync only change stored settings. The controller is not notified.
     */
    fun setAutoConnect(on: Boolean) = store.setAutoConnect(on)

    fun setSync(on: Boolean) = store.setSync(on)

    fun use(id: String) {
        store.setActive(id)
        controller.settingsChanged(true)
    }

    fun rename(id: String, name: String) = store.rename(id, name)

    fun remove(id: String) {
        // This must be read before removing, because afterwards the active id may already have
        // changed.
        val deletedActive = store.settings.value.activeId == id
        store.remove(id)
        // The active profile was removed while the VPN is on -> tell the controller whether one is still active.
        if (deletedActive && store.settings.value.enabled)
            controller.settingsChanged(store.profile(store.settings.value.activeId) != null)
        // Removed the last profile while on -> switch the VPN off.
        if (store.profiles.value.isEmpty() && store.settings.value.enabled) controller.disconnect()
    }

    fun anotherVpnActive(): Boolean = controller.anotherVpnActive()

    fun permissionIntent(): Intent? = controller.permissionIntent()

    /**
     * Launched in viewModelScope, so it is cancelled when the ViewModel is cleared. Returns the
     * Job.
     */
    fun connect() = viewModelScope.launch { controller.connect() }

    fun disconnect() = controller.disconnect()

    fun checkIp() = controller.checkIp()

    /**
     * Any failure to open or read the asset yields an empty string.
     */
    fun licenseText(): String = try {
        context.assets.open("licenses/apache-2.0.txt").bufferedReader().use { it.readText() }
    } catch (_: Throwable) { "" }
}
