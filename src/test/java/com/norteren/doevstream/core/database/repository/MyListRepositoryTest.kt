/*
 * Checks that MyListRepository scopes its reads and writes to the profile AppPreferences marks
 * active, read through CurrentProfileProvider, so switching the active id changes which list the
 * same calls see.
 */
package com.norteren.doevstream.core.database.repository

import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.MyListEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyListRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).build()
    private val prefs = AppPreferences(app)
    private val repo = MyListRepository(db.myListDao(), CurrentProfileProvider(prefs))

    @After
    fun close() = db.close()

    /**
     * Only the id varies; the other constructor fields are fixed filler.
     */
    private fun title(id: String) = MyListEntity(id, "movie", "Title $id", null, null, "Drama", 2020)

    @Test
    fun addsAndRemovesPerProfile() = runBlocking {
        prefs.setActiveProfileId("anna")
        repo.add(title("tt1"))
        repo.add(title("tt2"))

        prefs.setActiveProfileId("ben")
        // Ben can't see Anna's tt1, and adding then removing his own tt1 leaves his list empty.
        assertNull(repo.getById("tt1"))
        repo.add(title("tt1"))
        repo.remove("tt1")
        assertEquals(emptyList<MyListEntity>(), repo.getAll().first())

        // Ben's removal left Anna's list as it was.
        prefs.setActiveProfileId("anna")
        assertEquals(setOf("tt1", "tt2"), repo.getAll().first().map { it.id }.toSet())
        // The profile is named explicitly here, and the list read back while Anna is active is
        // empty.
        repo.clearAllForProfile("anna")
        assertEquals(emptyList<MyListEntity>(), repo.getAll().first())
    }
}
