package com.norteren.doevstream.tv.ui.cast

import com.norteren.doevstream.core.database.RoomRatingCacheStore
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.standInTmdb
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.tv.ui.eventually
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class TvCastDetailViewModelTest {

    @Test
    fun aPersonsPageShowsTheBiographyAndTheTitlesTheyPlayIn() = runBlocking {
        StandIn.start().use {
            AppSupabase().use { tv ->
                val tmdb = standInTmdb()
                val profiles = WatchProfileRepository(tv.supabase, tv.auth, tv.queue)
                val vm = TvCastDetailViewModel(
                    tmdb, CastDetailCache(), tv.prefs, profiles,
                    ContentRatingRepository(tmdb, RoomRatingCacheStore(tv.db.contentRatingCacheDao())),
                    ActiveProfileLanguage(profiles, tv.prefs),
                )
                vm.loadForPerson(192)
                eventually { !vm.state.value.isLoadingInfo && !vm.state.value.isLoadingRows }
                assertEquals("Morgan Freeman", vm.state.value.details?.name)
                assertTrue(vm.state.value.details!!.biography!!.startsWith("Morgan Freeman is"))
                // Credits come back as titles the app opens by their IMDb id.
                assertTrue(vm.state.value.movieItems.map { it.id }.toString(), vm.state.value.movieItems.any { it.id == "tt0111161" && it.type == "movie" })
            }
        }
    }
}
