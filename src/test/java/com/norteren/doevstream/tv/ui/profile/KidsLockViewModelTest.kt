package com.norteren.doevstream.tv.ui.profile

import com.norteren.doevstream.core.supabase.AccountRepository
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.tv.ui.eventually
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class KidsLockViewModelTest {

    @Test
    fun aKidsPinIsSetOnceAndKnownAfterwardsAsAHash() = runBlocking {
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
            }
        }
    }
}
