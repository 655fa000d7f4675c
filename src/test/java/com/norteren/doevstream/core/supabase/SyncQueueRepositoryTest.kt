/*
 * Tests the ordering and retry rules of the pending-write queue against an in-memory Room
 * database. Writes are enqueued, then drain runs a caller-supplied sender over them in enqueue
 * order and returns how many it sent. The assertions sort failures by type: an IOException stops
 * the drain and raises the failed op's attempts, while an IllegalStateException drops the op after
 * its one try, and an op already at MAX_ATTEMPTS is dropped untried.
 */
package com.norteren.doevstream.core.supabase

import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.PendingSyncOpEntity
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SyncQueueRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * allowMainThreadQueries lets the DAO reads inside runBlocking test bodies run on the test
     * thread; JUnit builds a fresh instance, and so a fresh database, for each test, and close
     * releases it.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).allowMainThreadQueries().build()
    private val supabase = SupabaseModule.provideSupabaseClient()
    private val auth = AuthRepository(supabase, db.searchHistoryDao(), AppPreferences(app))
    private val queue = SyncQueueRepository(db.pendingSyncOpDao(), supabase, auth)

    @After
    fun close() {
        db.close()
    }

    @Test
    fun aTransientFailureStopsTheDrainAndTheRestIsSentLaterInOrder() = runBlocking {
        queue.enqueue("upsert", "devices", """{"device_id":"a"}""")
        queue.enqueue("upsert", "devices", """{"device_id":"b"}""")
        // The delete gets an empty row plus a key as the fourth argument; the expected sent list
        // shows its row comes back null, so the sender's op.row ?: op.key prints the key.
        queue.enqueue("delete", "devices", "", """{"device_id":"c"}""")
        val sent = mutableListOf<String>()

        val first = queue.drain { kind, op ->
            val id = (op.row ?: op.key).toString()
            if ("\"b\"" in id) throw IOException("offline again")
            sent += "$kind $id"
        }
        // Trace: a is sent (count 1), b throws and stops the drain, and c is never tried, so b is
        // left with attempts 1 and c with 0, both still queued.
        assertEquals(1, first)
        assertEquals(listOf(1, 0), db.pendingSyncOpDao().getAll().map { it.attempts })

        // The second drain resends b and then c in their original order, returns 2 and leaves the
        // queue empty.
        assertEquals(2, queue.drain { kind, op -> sent += "$kind ${op.row ?: op.key}" })
        assertEquals(
            listOf("""upsert {"device_id":"a"}""", """upsert {"device_id":"b"}""", """delete {"device_id":"c"}"""),
            sent,
        )
        assertEquals(0, db.pendingSyncOpDao().getAll().size)
    }

    @Test
    fun refusedWritesAndWritesTriedTooOftenAreDropped() = runBlocking {
        queue.enqueue("insert", "watch_profiles", """{"id":"p1"}""")
        // Inserted straight through the DAO, so it starts at the attempt limit without ever having
        // been drained.
        db.pendingSyncOpDao().insert(
            PendingSyncOpEntity(kind = "insert", payload = """{"table":"my_list"}""", attempts = SyncQueueRepository.MAX_ATTEMPTS),
        )
        val tables = mutableListOf<String>()
        val sent = queue.drain { _, op ->
            tables += op.table
            throw IllegalStateException("row-level security")
        }
        assertEquals(0, sent)
        // Only watch_profiles reaches the sender: the op at MAX_ATTEMPTS is dropped untried, and
        // the refused one is dropped after one try, so nothing counts as sent and both rows are
        // gone.
        assertEquals(listOf("watch_profiles"), tables)
        assertEquals(0, db.pendingSyncOpDao().getAll().size)
    }
}
