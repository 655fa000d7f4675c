package com.norteren.doevstream.tv.ui.profile

import com.norteren.doevstream.core.supabase.AccountRepository
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.PASSWORD
import com.norteren.doevstream.core.supabase.PinAttemptGate
import com.norteren.doevstream.core.supabase.PinEntryResult
import com.norteren.doevstream.tv.ui.eventually
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class KidsLockViewModelTest {

    @Test
    fun aKidsPinIsSetOnceKnownAsAHashAndCheckedByTheHomeGate() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, "tv-kids-${UUID.randomUUID()}@mail.example")
                val lock = KidsLockViewModel(AccountRepository(tv.supabase, tv.auth, tv.queue), tv.auth)
                // A new account has no PIN yet: entering a kids profile asks to set one.
                eventually { lock.pinState.value == KidsPinState.Known(null) }

                assertTrue(lock.setPin("1234").isSuccess)
                val hash = (lock.pinState.value as KidsPinState.Known).hash!!
                assertNotEquals("1234", hash)

                // Another screen (a new view model and repository) reads the same hash back.
                val again = KidsLockViewModel(AccountRepository(tv.supabase, tv.auth, tv.queue), tv.auth)
                eventually { again.pinState.value is KidsPinState.Known }
                assertEquals(KidsPinState.Known(hash), again.pinState.value)

                // The home gate's pad checks the typed digits in the form they are kept in.
                val gate = PinAttemptGate()
                assertEquals(PinEntryResult.Incorrect, gate.attempt(lock.hashOf("4321"), hash))
                assertEquals(PinEntryResult.Correct, gate.attempt(lock.hashOf("1234"), hash))

                // A forgotten PIN: the account's password lets a new one be set.
                assertFalse(lock.verifyPassword("not the password"))
                assertTrue(lock.verifyPassword(PASSWORD))
                assertTrue(lock.setPin("5678").isSuccess)
                assertEquals(PinEntryResult.Correct, gate.attempt(lock.hashOf("5678"), (lock.pinState.value as KidsPinState.Known).hash!!))
            }
        }
    }
}
