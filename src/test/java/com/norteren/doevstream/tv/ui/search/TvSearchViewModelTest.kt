/*
 * Checks the TV search screen's model end to end, from data setup through browsing, a typed query
 * and clearing it. An add-on row for profile p1 is first saved from a manifest fetched over the
 * network. A TvSearchViewModel is then built from the same database, preferences and network
 * providers. The profile id and the add-on row are written inside runBlocking, so both exist
 * before the model is constructed.
 */
package com.norteren.doevstream.tv.ui.search

import com.norteren.doevstream.core.database.RoomRatingCacheStore
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.network.ContentLocalizationRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.tv.ui.eventually
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class TvSearchViewModelTest {

    @Test
    fun typedQueryFindsMatchingTitlesAcrossTheInstalledAddons() {
        StandIn.start().use {
            AppSupabase().use { tv ->
                runBlocking {
                    // The same id "p1" is stored as the active profile and on the add-on row
                    // below, and the model gets its add-ons through a CurrentProfileProvider over
                    // these prefs.
                    tv.prefs.setActiveProfileId("p1")
                    val manifestUrl = "https://v3-cinemeta.strem.io/manifest.json"
                    val gson = NetworkModule.provideGson()
                    val service = NetworkModule.provideStremioService(
                        NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), gson,
                    )
                    // The manifest comes from a live fetch and is stored as JSON with the same
                    // Gson that the model gets later, so its id and name are taken from the
                    // service's answer.
                    val manifest = service.getManifest(manifestUrl)
                    tv.db.addonDao().insertAddon(
                        AddonEntity(
                            id = manifest.id, name = manifest.name, profileId = "p1",
                            manifestUrl = manifestUrl, manifestJson = gson.toJson(manifest),
                        ),
                    )
                }
                // Fresh providers build the model's clients, and the TMDB and Stremio clients
                // share this one logging interceptor.
                val gson = NetworkModule.provideGson()
                val logging = NetworkModule.provideLoggingInterceptor()
                val tmdb = NetworkModule.provideTmdbService(NetworkModule.provideTmdbOkHttpClient(logging, ""), gson)
                val vm = TvSearchViewModel(
                    tv.app,
                    NetworkModule.provideStremioService(NetworkModule.provideOkHttpClient(logging), gson),
                    ProfileScopedAddons(tv.db.addonDao(), CurrentProfileProvider(tv.prefs)),
                    gson,
                    ContentLocalizationRepository(tmdb),
                    tv.prefs,
                    WatchProfileRepository(tv.supabase, tv.auth, tv.queue),
                    tmdb,
                    ContentRatingRepository(tmdb, RoomRatingCacheStore(tv.db.contentRatingCacheDao())),
                )
                // With no query the screen browses the popular titles.
                eventually { vm.state.value.browseItems.isNotEmpty() }

                "dark".forEach { vm.appendChar(it.toString()) }
                // The four appendChar calls build the query "dark", which is passed back to
                // searchDirect to run the search.
                vm.searchDirect(vm.state.value.query)
                // Both conditions are needed, because the searched query can already read "dark"
                // while its results are still loading.
                eventually { vm.state.value.searchedQuery == "dark" && !vm.state.value.isLoadingSearch }
                val names = vm.state.value.searchResults.map { it.name }
                // Exactly one title is expected, so any extra match fails the test.
                assertEquals(listOf("The Dark Knight"), names)

                // The backspace check runs straight after the call with no wait, and "dark"
                // becomes "dar".
                vm.backspace()
                assertEquals("dar", vm.state.value.query)
                // After the query is cleared, searching the empty text must leave no results, and
                // this is asserted at once.
                vm.onQueryChange("")
                vm.searchDirect("")
                assertTrue(vm.state.value.searchResults.isEmpty())
            }
        }
    }
}
