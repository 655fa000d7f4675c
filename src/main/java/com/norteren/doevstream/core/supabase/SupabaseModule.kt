/*
 * Builds a Supabase client from the URL and anon key in BuildConfig, with the database, auth,
 * storage, realtime and functions plugins installed and the gate plugin added to its HTTP layer.
 */
package com.norteren.doevstream.core.supabase

import com.norteren.doevstream.BuildConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.storage.Storage

object SupabaseModule {

    /**
     * Each call creates a new client, because the object keeps no instance, so callers decide how
     * many clients exist.
     */
    fun provideSupabaseClient(): SupabaseClient = createSupabaseClient(
        supabaseUrl = BuildConfig.SUPABASE_URL,
        supabaseKey = BuildConfig.SUPABASE_ANON_KEY,
    ) {
        install(Postgrest)
        install(Auth)
        install(Storage)
        install(Realtime)
        install(Functions)
        // Connectivity gate: every request of this client passes the
        // NetworkGate check before it is sent.
        httpConfig {
            install(gatePlugin)
        }
    }
}
