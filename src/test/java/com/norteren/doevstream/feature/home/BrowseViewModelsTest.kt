/*
 * Tests three browse view models against a new account whose profile is created fresh for each
 * test. withBrowse starts the server, signs up a random address, creates and selects a profile,
 * then hands a Browse bundle of repositories to the test body. Every view model registered through
 * kept is cancelled in the finally block via cancelOnMain. The tests wait with eventually on
 * StateFlow values, because each view model loads in the background.
 */
package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.RatingCacheEntry
import com.norteren.doevstream.core.network.RatingCacheStore
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.network.standInTmdb
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.feature.settings.eventually
import com.norteren.doevstream.tv.ui.profile.choose
import com.norteren.doevstream.tv.ui.profile.profileSelector
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

/** The browse pages beside home: "See all", movies and shows by streaming service, categories. */
@RunWith(RobolectricTestRunner::class)
class BrowseViewModelsTest {

    /**
     * A rating cache that loads nothing and discards every save. Each ContentRatingRepository
     * therefore starts empty, and no ratings carry over between tests.
     */
    private object NoStore : RatingCacheStore {
        override suspend fun loadAll() = emptyList<RatingCacheEntry>()
        override suspend fun save(entry: RatingCacheEntry) {}
    }

    /** One installation with the default add-ons and a signed-in grown-up profile. */
    private class Browse(val tv: AppSupabase) {
        val tmdb = standInTmdb()
        val current = CurrentProfileProvider(tv.prefs)
        val gson = NetworkModule.provideGson()
        val stremio = NetworkModule.provideStremioService(
            NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), gson,
        )
        val catalog = CatalogRepository(tv.db.addonDao(), tv.db.catalogCacheDao(), tv.db.homeRowCacheDao(), tv.db.metaCacheDao(), stremio, gson, current)
        val profiles = WatchProfileRepository(tv.supabase, tv.auth, tv.queue)
        val ratings = ContentRatingRepository(tmdb, NoStore)
        /**
         * Each view model passed to kept lands here, so withBrowse can cancel them all at the end.
         */
        val models = mutableListOf<ViewModel>()

        fun <T : ViewModel> kept(vm: T): T = vm.also { models += it }
    }

    private fun withBrowse(block: suspend (Browse) -> Unit) = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, "browse-${UUID.randomUUID()}@mail.example")
                val browse = Browse(tv)
                val profile = browse.profiles.create("Ana").getOrThrow()
                // The profile list is fetched after the profile is created and before the selector
                // chooses it.
                browse.profiles.list().getOrThrow()
                tv.profileSelector(browse.profiles).choose(profile)
                // The finally block cancels the view models even when the test body throws, so a
                // failed test leaves no pending preference write for the next one.
                try { block(browse) } finally { cancelOnMain(browse.models) }
            }
        }
    }

    @Test
    fun seeAllPagesThroughARowsCatalogUntilItEnds() = withBrowse { b ->
        val vm = b.kept(SeeAllViewModel(b.tv.app, b.catalog, b.tv.prefs, b.profiles, b.ratings))
        vm.load(HomeCatalogRows.DEFAULT_CINEMETA_BASE, "movie", "top", null)
        // The first page holds 5 items.
        eventually { vm.state.value.items.size == 5 }

        vm.loadMore()
        // The second page adds two (5 + 2 = 7). isLoadingMore must also clear before the next
        // loadMore is issued.
        eventually { vm.state.value.items.size == 7 && !vm.state.value.isLoadingMore }
        vm.loadMore()
        // The third call finds nothing more, which clears canLoadMore. The distinct count of 7
        // then shows the pages did not repeat any id.
        eventually { !vm.state.value.canLoadMore }
        assertEquals(7, vm.state.value.items.map { it.id }.distinct().size)
    }

    @Test
    fun moviesAndShowsComeInRowsByStreamingService() = withBrowse { b ->
        val vm = b.kept(MoviesShowsProviderViewModel(b.tmdb, b.tv.prefs, b.profiles, b.catalog, b.ratings))
        // Returns the ids of the row with that title, or an empty list while the row is absent, so
        // eventually can poll before any rows exist.
        val netflix = { rows: List<HomeContentRow> -> rows.firstOrNull { it.title == "Netflix" }?.items.orEmpty().map { it.id } }
        eventually { netflix(vm.moviesRows.value).isNotEmpty() && netflix(vm.showsRows.value).isNotEmpty() }

        // In the US, Netflix streams Inception and Breaking Bad and none of the other titles.
        assertEquals(listOf("tt1375666"), netflix(vm.moviesRows.value))
        assertEquals(listOf("tt0903747"), netflix(vm.showsRows.value))
        assertTrue(vm.moviesRows.value.any { it.title == "Netflix Top 10" })
    }

    @Test
    fun categoriesBrowseByTypeCatalogAndGenre() = withBrowse { b ->
        val vm = b.kept(CategoriesViewModel(b.catalog, b.tv.prefs, b.profiles, b.ratings))
        eventually { !vm.uiState.value.isLoading && vm.uiState.value.content.isNotEmpty() }
        // Types come back in the order movie, series.
        assertEquals(listOf("movie", "series"), vm.uiState.value.availableTypes.map { it.id })
        assertTrue("Animation" in vm.uiState.value.availableGenres)

        vm.selectGenre("Animation")
        // Picking a genre narrows the content to a single id.
        eventually { vm.uiState.value.content.map { it.id } == listOf("tt0114709") }

        vm.selectType("series")
        // Waiting on both fields ensures the content read below comes from the series load, not
        // the movie list left over from before.
        eventually { vm.uiState.value.selectedType == "series" && !vm.uiState.value.isLoading }
        assertTrue(vm.uiState.value.content.isNotEmpty())
        assertFalse(vm.uiState.value.content.any { it.type == "movie" })
    }
}
