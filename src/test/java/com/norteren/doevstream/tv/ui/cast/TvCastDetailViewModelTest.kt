/*
 * Opens the same person's page twice through TvCastDetailViewModel, with both models sharing one
 * CastDetailCache. The first load runs with no profile and expects the name, the biography and a
 * movie row that holds a given title. Then an account is signed up and a kids profile aged 7 is
 * made active. A second model must show the same details but leave that title out of its rows. The
 * castDetail factory builds both models with the same client, cache, prefs and profile repository,
 * so the only change between the loads is the active profile.
 */
package com.norteren.doevstream.tv.ui.cast

import com.norteren.doevstream.core.database.RoomRatingCacheStore
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.standInTmdb
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.tv.ui.eventually
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class TvCastDetailViewModelTest {

    @Test
    fun aPersonsPageShowsTheBiographyAndTheTitlesTheyPlayIn() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                val tmdb = standInTmdb()
                val profiles = WatchProfileRepository(tv.supabase, tv.auth, tv.queue)
                val cache = CastDetailCache()
                // A local factory gives both models the same cache and dependencies; each call
                // builds a new ContentRatingRepository and ActiveProfileLanguage.
                fun castDetail() = TvCastDetailViewModel(
                    tmdb, cache, tv.prefs, profiles,
                    ContentRatingRepository(tmdb, RoomRatingCacheStore(tv.db.contentRatingCacheDao())),
                    ActiveProfileLanguage(profiles, tv.prefs),
                )
                val vm = castDetail()
                vm.loadForPerson(192)
                // Details and rows load separately, each with its own flag, so the test waits for
                // both flags to drop.
                eventually { !vm.state.value.isLoadingInfo && !vm.state.value.isLoadingRows }
                assertEquals("Morgan Freeman", vm.state.value.details?.name)
                assertTrue(vm.state.value.details!!.biography!!.startsWith("Morgan Freeman is"))
                // Credits come back as titles the app opens by their IMDb id.
                assertTrue(vm.state.value.movieItems.map { it.id }.toString(), vm.state.value.movieItems.any { it.id == "tt0111161" && it.type == "movie" })

                // A Kids profile opening the same person, now from the cache, gets only kid-safe titles.
                tv.signedUp(server, "cast-${UUID.randomUUID()}@mail.example")
                // The new profile's id is stored as the active profile in prefs, so any model
                // built afterwards sees a kids profile.
                tv.prefs.setActiveProfileId(profiles.create("Leo", isKids = true, kidsAge = 7).getOrThrow().id)
                // Opened off the main thread, so the new model's profile flows cannot have emitted yet.
                val kids = withContext(Dispatchers.IO) { castDetail().apply { loadForPerson(192) } }
                // Only the rows are awaited here; the details are asserted right after without a
                // wait.
                eventually { !kids.state.value.isLoadingRows }
                assertEquals("Morgan Freeman", kids.state.value.details?.name)
                assertFalse(kids.state.value.movieItems.map { it.id }.toString(), kids.state.value.movieItems.any { it.id == "tt0111161" })
            }
        }
    }
}
