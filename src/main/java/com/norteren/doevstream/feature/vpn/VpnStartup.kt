package com.norteren.doevstream.feature.vpn

import android.content.Context

import androidx.startup.Initializer

/** Reconnects the VPN on app start, but only if VPN is enabled in the settings. */
class VpnStartup : Initializer<Unit> {
    /**
     * No dependencies, so this initializer can run in any order relative to others.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    override fun create(context: Context) {
        // Reads the persisted flag; when disabled, startup does nothing.
        if (VpnStore.get(context).settings.value.enabled) {
            VpnController.get(context).onAppStart()
        }
    }
}
