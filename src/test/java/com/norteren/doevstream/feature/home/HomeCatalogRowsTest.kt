/*
 * Tests HomeCatalogRows for a newly chosen profile. fetch builds rows from the default add-ons'
 * catalogs and stores them; cached then returns the same rows. withNewProfile selects a profile
 * and wires a CatalogRepository to the server StandIn.start() opens. It passes that repository,
 * the rows builder and the profile's enabled add-ons to the test. The second test filters the
 * fetched rows through kidSafeRows with a rating repository and an age-6 band.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.RatingCacheEntry
import com.norteren.doevstream.core.network.RatingCacheStore
import com.norteren.doevstream.core.network.standInTmdb
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import com.norteren.doevstream.tv.ui.profile.choose
import com.norteren.doevstream.tv.ui.profile.profileSelector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class HomeCatalogRowsTest {

    /**
     * Loads nothing and discards saves, so every rating is looked up afresh.
     */
    private object NoStore : RatingCacheStore {
        override suspend fun loadAll() = emptyList<RatingCacheEntry>()
        override suspend fun save(entry: RatingCacheEntry) {}
    }

    /** A new profile with the default add-ons, and the home rows built from them. */
    private fun withNewProfile(block: suspend (catalog: CatalogRepository, rows: HomeCatalogRows, addons: List<com.norteren.doevstream.core.database.entity.AddonEntity>) -> Unit) = runBlocking {
        StandIn.start().use { AppSupabase().use { tv ->
            val db = tv.db
            // The profile is chosen before the repository is built, since CurrentProfileProvider
            // reads the active profile from these same prefs.
            tv.profileSelector().choose(RemoteWatchProfile("new-profile", "", "Ana"))
            val gson = NetworkModule.provideGson()
            val stremio = NetworkModule.provideStremioService(
                NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), gson,
            )
            val current = CurrentProfileProvider(tv.prefs)
            val catalog = CatalogRepository(db.addonDao(), db.catalogCacheDao(), db.homeRowCacheDao(), db.metaCacheDao(), stremio, gson, current)
            // first() takes the enabled add-ons as they stand now instead of collecting the flow.
            block(catalog, HomeCatalogRows(catalog, SeriesRepository()), catalog.getEnabledAddons().first())
        } }
    }

    @Test
    fun aNewProfileSeesRowsFromItsAddonsCatalogsAndGetsThemFromTheCacheNextTime() = withNewProfile { _, rows, addons ->
        assertTrue(rows.cached(addons).isEmpty())

        val fetched = rows.fetch(addons)
        assertEquals(
            listOf("Trending Movies", "Trending TV Shows", "Popular Movies", "Popular Series", "Action", "Comedy", "Drama", "Animation"),
            fetched.map { it.title },
        )
        assertEquals("The Shawshank Redemption", fetched.first().items.first().name)
        assertTrue(fetched.first { it.title == "Animation" }.items.all { "Animation" in it.genres })
        // Compared on titles and ids only, so the cached rows must match the fetched ones in
        // content and order.
        assertEquals(fetched.map { it.title to it.items.map { i -> i.id } }, rows.cached(addons).map { it.title to it.items.map { i -> i.id } })
    }

    @Test
    fun aKidsProfilesRowsHoldNoAdultTitle() = withNewProfile { _, rows, addons ->
        run {
            val tmdb = standInTmdb()
            val all = rows.fetch(addons)
            // Confirms the title the kids filter has to remove is present before filtering, so its
            // absence afterwards comes from the filter.
            assertTrue(all.any { row -> row.items.any { it.id == "tt0111161" } })

            val kids = all.kidSafeRows(ContentRatingRepository(tmdb, NoStore), KidsBand.fromAge(6))
            // At age 6 only two rows keep any item, and every remaining item is the same single
            // id.
            assertEquals(listOf("Comedy", "Animation"), kids.map { it.title })
            assertEquals(setOf("tt0114709"), kids.flatMap { it.items }.map { it.id }.toSet())
        }
    }
}
