@file:JvmName("SupabaseModuleKt")

package com.norteren.doevstream.core.supabase

import com.norteren.doevstream.core.network.NetworkGate
import io.ktor.client.plugins.api.createClientPlugin

/** Runs the [NetworkGate] check before every request the Supabase client sends. */
internal val gatePlugin = createClientPlugin(name = "NetworkGate") {
    // An exception from check() fails the request before it is sent.
    onRequest { _, _ -> NetworkGate.check() }
}
