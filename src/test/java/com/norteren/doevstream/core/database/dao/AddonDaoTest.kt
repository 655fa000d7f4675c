/*
 * Checks the addon DAO against an in-memory Room database in which every row belongs to a profile
 * and the same addon id can exist under several profiles. The first test fills two profiles with
 * overlapping ids, then swaps, disables and clears rows within one profile and shows the other
 * unchanged. The second test shows that a swap naming another profile's addon leaves the orders as
 * they were.
 */
package com.norteren.doevstream.core.database.dao

import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.entity.AddonEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AddonDaoTest {

    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), DoevDatabase::class.java).build()
    private val dao = db.addonDao()

    @After
    fun close() = db.close()

    private fun addon(profileId: String, id: String, order: Int) = AddonEntity(
        id = id, name = id, manifestUrl = "https://$id.example/manifest.json",
        manifestJson = "{}", sortOrder = order, profileId = profileId,
    )

    @Test
    fun eachProfileKeepsItsOwnAddonsAndOrderAcrossASwap() = runBlocking {
        listOf("cinemeta", "subs", "torrents").forEachIndexed { i, id -> dao.insertAddon(addon("kids", id, i)) }
        listOf("cinemeta", "subs").forEachIndexed { i, id -> dao.insertAddon(addon("adult", id, i)) }

        // kids starts as cinemeta 0, subs 1, torrents 2; swapping the first and last gives
        // torrents 0, subs 1, cinemeta 2, the order the next assertion reads back.
        dao.swapSortOrder("kids", "cinemeta", "torrents")
        dao.setEnabled("kids", "subs", 0)

        assertEquals(listOf("torrents", "subs", "cinemeta"), dao.getAllAddons("kids").first().map { it.id })
        assertEquals(listOf("torrents", "cinemeta"), dao.getEnabledAddons("kids").first().map { it.id })
        // The other profile's rows with the same ids are untouched.
        assertEquals(listOf("cinemeta", "subs"), dao.getEnabledAddons("adult").first().map { it.id })

        dao.clearAll("kids")
        assertEquals(0, dao.count("kids"))
        assertEquals(2, dao.count("adult"))
    }

    @Test
    fun swapWithAnUnknownAddonChangesNothing() = runBlocking {
        dao.insertAddon(addon("p1", "a", 0))
        dao.insertAddon(addon("p1", "b", 1))
        dao.insertAddon(addon("p2", "c", 0))

        dao.swapSortOrder("p1", "a", "c")

        assertEquals(listOf(0, 1), dao.getAllAddons("p1").first().map { it.sortOrder })
    }
}
