/*
 * Checks that the catalog cache DAO separates fresh rows from stale ones: getValid returns only
 * unexpired rows, getAny returns either kind, and clearExpired deletes only the stale ones.
 */
package com.norteren.doevstream.core.database.dao

import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.entity.CatalogCacheEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalogCacheDaoTest {

    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), DoevDatabase::class.java).build()
    private val dao = db.catalogCacheDao()

    @After
    fun close() = db.close()

    @Test
    fun givesBackOnlyUnexpiredRowsAndClearsTheRest() = runBlocking {
        val now = System.currentTimeMillis()
        dao.insert(CatalogCacheEntity(key = "cinemeta:movie:top", json = "[1]"))
        // now is taken before the inserts, so 7 * 3_600_000 ms puts this row seven hours back,
        // which the assertions show is past expiry; the first row takes the entity's default
        // cachedAt and counts as fresh.
        dao.insert(CatalogCacheEntity(key = "cinemeta:series:top", json = "[2]", cachedAt = now - 7 * 3_600_000L))

        assertEquals("[1]", dao.getValid("cinemeta:movie:top")?.json)
        assertNull(dao.getValid("cinemeta:series:top"))
        // The stale copy is still there for when the network fails.
        assertEquals("[2]", dao.getAny("cinemeta:series:top")?.json)

        dao.clearExpired()
        assertNull(dao.getAny("cinemeta:series:top"))
        assertEquals("[1]", dao.getAny("cinemeta:movie:top")?.json)
    }
}
