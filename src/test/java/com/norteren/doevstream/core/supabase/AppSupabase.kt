package com.norteren.doevstream.core.supabase

import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

const val PASSWORD = "correct horse"

/** The newest code the stand-in mailed to [email] (type signup, recovery, ...). */
fun StandIn.mailedCode(email: String, type: String = "signup"): String =
    log.mapNotNull { Regex("e-mail to $email: your $type code is (\\d{6})").find(it) }.last().groupValues[1]

/**
 * One installation's Supabase side, joined as DaggerTvApp_HiltComponents_SingletonC joins it: one
 * client, AppPreferences, AuthRepository and SyncQueueRepository, on an in-memory database.
 */
class AppSupabase : AutoCloseable {
    val app = RuntimeEnvironment.getApplication()
    val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).build()
    val prefs = AppPreferences(app)
    val supabase = SupabaseModule.provideSupabaseClient()
    val auth = AuthRepository(supabase, db.searchHistoryDao(), prefs)
    val queue = SyncQueueRepository(db.pendingSyncOpDao(), supabase, auth)

    /** Starts signed out: the client would restore the session its last run stored. */
    suspend fun signedOut(): AppSupabase = apply {
        supabase.auth.awaitInitialization()
        supabase.auth.clearSession()
    }

    /** A new account, confirmed with the code the stand-in mailed; signed in afterwards. */
    suspend fun signedUp(server: StandIn, email: String): AppSupabase = apply {
        signedOut()
        auth.signUp(email, PASSWORD).getOrThrow()
        auth.confirmSignupWithCode(email, server.mailedCode(email)).getOrThrow()
    }

    override fun close() {
        runBlocking { supabase.close() }
        db.close()
    }
}
