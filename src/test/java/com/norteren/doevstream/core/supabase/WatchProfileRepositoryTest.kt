/*
 * Takes a signed-up account through creating, listing, renaming and deleting watch profiles, with
 * list returning them in creation order. The final delete of the only remaining profile must fail
 * with the server's message. That profile must stay in place, and the pending-op queue must stay
 * empty.
 */
package com.norteren.doevstream.core.supabase

import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class WatchProfileRepositoryTest {

    @Test
    fun profilesAreCreatedListedRenamedAndDeletedButNeverTheLastOne() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, "family-${UUID.randomUUID()}@mail.example")
                val profiles = WatchProfileRepository(tv.supabase, tv.auth, tv.queue)
                val ana = profiles.create("Ana").getOrThrow()
                val kids = profiles.create("Kids", isKids = true, kidsAge = 7).getOrThrow()
                assertEquals(listOf("Ana", "Kids"), profiles.list().getOrThrow().map { it.name })

                // update takes every field, so the avatar colour and the kids flag and age are
                // passed back unchanged beside the new name and avatar.
                profiles.update(kids.id, "Little ones", kids.avatarColor, "🐻", isKids = true, kidsAge = 7).getOrThrow()
                profiles.delete(ana.id).getOrThrow()
                assertEquals(listOf("Little ones" to true), profiles.list().getOrThrow().map { it.name to it.isKids })

                // The server refuses to delete the last profile; the refusal is not queued for later.
                val last = profiles.delete(kids.id)
                assertTrue(last.exceptionOrNull()!!.message!!.contains("Cannot delete last profile"))
                assertEquals(listOf(kids.id), profiles.list().getOrThrow().map { it.id })
                // Read straight from the DAO, because the failed Result alone does not show
                // whether a retry was queued.
                assertTrue(tv.db.pendingSyncOpDao().getAll().isEmpty())
            }
        }
    }
}
