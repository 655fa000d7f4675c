/*
 * Exposes whether the device has internet as a StateFlow. The value is seeded by a one-off check
 * of the active network, then kept current by a default-network callback registered at
 * construction. Collectors read isOnline, and only the callback writes it.
 */
package com.norteren.doevstream.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NetworkConnectivityMonitor(context: Context) {
    private val cm = context.getSystemService(ConnectivityManager::class.java)!!

    /**
     * This must stay after cm because isCurrentlyOnline reads it, and property initializers run in
     * declaration order.
     */
    private val _isOnline = MutableStateFlow(isCurrentlyOnline())
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    init {
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                _isOnline.value = true
            }

            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                // This is stricter than the startup and onLost checks: a network with INTERNET but
                // not yet VALIDATED reads offline here, even though onAvailable already set true.
                val internetValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                _isOnline.value = internetValidated
            }

            override fun onLost(network: Network) {
                // Re-check the actual current state: onLost reports the network that
                // left, and another network may still be connected.
                _isOnline.value = isCurrentlyOnline()
            }
        })
    }

    private fun isCurrentlyOnline(): Boolean {
        val active = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(active)
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }
}
