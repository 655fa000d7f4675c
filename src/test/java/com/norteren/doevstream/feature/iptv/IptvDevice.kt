package com.norteren.doevstream.feature.iptv

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import androidx.room.Room
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.PASSWORD
import com.norteren.doevstream.feature.iptv.data.IptvDatabase
import com.norteren.doevstream.feature.iptv.data.IptvRepository
import com.norteren.doevstream.feature.iptv.data.IptvVault
import com.norteren.doevstream.feature.iptv.sync.IptvSyncRepository
import com.norteren.doevstream.feature.iptv.sync.SyncLedger
import com.norteren.doevstream.feature.livetv.marks.LiveMarksRepository
import com.norteren.doevstream.feature.vpn.VpnModule
import com.norteren.doevstream.feature.vpn.VpnStore
import org.robolectric.RuntimeEnvironment

/**
 * One device of an account, with the IPTV and VPN pieces joined as the app's component joins
 * them. Devices in one test share the process, so each keeps its private preferences (and the
 * vault key they hold) under its own name.
 */
internal class IptvDevice(name: String) : AutoCloseable {
    val context: Context = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
        override fun getApplicationContext(): Context = this
        override fun getSharedPreferences(file: String, mode: Int): SharedPreferences =
            super.getSharedPreferences("$name.$file", mode)
    }
    val supabase = AppSupabase()
    val db: IptvDatabase = Room.inMemoryDatabaseBuilder(context, IptvDatabase::class.java).build()
    val vault = IptvVault(context)
    val ledger = SyncLedger(context)
    val repo = IptvRepository(context, db, vault, ledger)
    val marks = LiveMarksRepository(context, supabase.prefs, supabase.supabase, supabase.auth)

    /** VpnStore keeps one instance a process; each device here needs its own. */
    val vpn: VpnStore = VpnStore::class.java.getDeclaredConstructor(Context::class.java)
        .apply { isAccessible = true }.newInstance(context)
    val sync = IptvSyncRepository(
        context, supabase.supabase, supabase.auth, vault, repo, ledger, marks, setOf(VpnModule.vaultSection(vpn)),
    )

    /** Signs in to an existing account of the stand-in. */
    suspend fun signedIn(email: String): IptvDevice = apply {
        supabase.signedOut()
        supabase.auth.signIn(email, PASSWORD).getOrThrow()
    }

    override fun close() {
        db.close()
        supabase.close()
    }
}
