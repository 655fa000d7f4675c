/*
 * Follows one addon write from an offline push to the server. A fresh account is signed up on the
 * StandIn server, and NetworkGate is closed so pushAddon fails and leaves a pending op in Room.
 * Once the gate reopens, drainQueue replays the op and pullAddons reads the stored row back. All
 * repositories share one Supabase client, one in-memory database and one AuthRepository, built in
 * dependency order: the queue from auth, the addons repository from the queue.
 */
package com.norteren.doevstream.core.supabase

import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.NetworkGate
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class AddonSyncRepositoryTest {

    @Test
    fun anAddonPushedOfflineIsQueuedAndReachesTheServerWhenBackOnline() = runBlocking {
        StandIn.start().use { server ->
            val app = RuntimeEnvironment.getApplication()
            val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).build()
            val supabase = SupabaseModule.provideSupabaseClient()
            // Clearing the session after initialization drops any session the client restored, so
            // sign-up starts signed out.
            supabase.auth.awaitInitialization()
            supabase.auth.clearSession()
            val auth = AuthRepository(supabase, db.searchHistoryDao(), AppPreferences(app))
            val email = "addons-${UUID.randomUUID()}@mail.example"
            auth.signUp(email, "correct horse").getOrThrow()
            // firstNotNullOf takes the first log line with this address's signup code and throws
            // if none was logged. The random address keeps the match to this run.
            val code = server.log.firstNotNullOf { Regex("e-mail to $email: your signup code is (\\d{6})").find(it) }.groupValues[1]
            auth.confirmSignupWithCode(email, code).getOrThrow()
            val queue = SyncQueueRepository(db.pendingSyncOpDao(), supabase, auth)
            val addons = AddonSyncRepository(supabase, auth, queue)
            val url = "https://addon.example/manifest.json"

            // NetworkGate is a shared object, so the finally reopens it even if the assertion
            // fails; otherwise later code would stay offline.
            NetworkGate.close("test: offline")
            try {
                val offline = addons.pushAddon("p1", url, "Example", "1.0.0", enabled = false, sortOrder = 3)
                assertTrue(offline.isFailure)
            } finally {
                NetworkGate.open()
            }
            // The failed push leaves exactly one queued op in Room.
            assertEquals(1, db.pendingSyncOpDao().getAll().size)

            // drainQueue reports the one op it sent.
            assertEquals(1, queue.drainQueue())
            val row = addons.pullAddons("p1").getOrThrow().single()
            // The values disabled and sort order 3 come back as enabled and installOrder, so the
            // queued op carried all of pushAddon's arguments.
            assertEquals(listOf(url, "Example", false, 3), listOf(row.manifestUrl, row.name, row.enabled, row.installOrder))
            // A sent op is removed from the local queue.
            assertTrue(db.pendingSyncOpDao().getAll().isEmpty())
            // The client is closed before the database it was built alongside.
            supabase.close()
            db.close()
        }
    }
}
