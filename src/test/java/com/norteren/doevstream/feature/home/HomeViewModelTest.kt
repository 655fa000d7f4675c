package com.norteren.doevstream.feature.home

import android.os.Looper
import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.PlaybackSignals
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.ContentLocalizationRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.RatingCacheEntry
import com.norteren.doevstream.core.network.RatingCacheStore
import com.norteren.doevstream.core.network.standInTmdb
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.network.interceptor.TraktAuthInterceptor
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.CwExclusionRepository
import com.norteren.doevstream.core.supabase.MyListSyncRepository
import com.norteren.doevstream.core.supabase.SettingsSyncCoordinator
import com.norteren.doevstream.core.supabase.SupabaseModule
import com.norteren.doevstream.core.supabase.SyncQueueRepository
import com.norteren.doevstream.core.supabase.TraktLinkSyncRepository
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.UserSettingsSyncRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
import com.norteren.doevstream.feature.addons.AddonRepository
import com.norteren.doevstream.feature.settings.TraktRepository
import io.github.jan.supabase.auth.auth
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {

    private object NoStore : RatingCacheStore {
        override suspend fun loadAll() = emptyList<RatingCacheEntry>()
        override suspend fun save(entry: RatingCacheEntry) {}
    }

    /** Runs the main looper (where viewModelScope works) until [done] holds. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun aTitleRemovedFromContinueWatchingLeavesItAndComesBackWhenRestored() = runBlocking {
        StandIn.start().use { server ->
            run {
                val tmdb = standInTmdb()
                val app = RuntimeEnvironment.getApplication()
                val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).allowMainThreadQueries().build()
                val prefs = AppPreferences(app)
                val supabase = SupabaseModule.provideSupabaseClient()
                supabase.auth.awaitInitialization()
                supabase.auth.clearSession()
                val auth = AuthRepository(supabase, db.searchHistoryDao(), prefs)
                val email = "home-${UUID.randomUUID()}@mail.example"
                auth.signUp(email, "correct horse").getOrThrow()
                val code = server.log.firstNotNullOf { Regex("e-mail to $email: your signup code is (\\d{6})").find(it) }.groupValues[1]
                auth.confirmSignupWithCode(email, code).getOrThrow()
                val queue = SyncQueueRepository(db.pendingSyncOpDao(), supabase, auth)
                val profiles = WatchProfileRepository(supabase, auth, queue)
                val profile = profiles.create("Ana").getOrThrow()
                profiles.list().getOrThrow()
                prefs.setActiveProfileId(profile.id)
                val current = CurrentProfileProvider(prefs)
                val history = WatchHistoryRepository(db.watchHistoryDao(), current)
                history.applyBatch(
                    listOf(
                        WatchHistoryEntity(id = "tt0111161", type = "movie", title = "The Shawshank Redemption",
                            progressMs = 600_000, durationMs = 8_520_000, lastWatchedAt = 2_000, profileId = profile.id),
                        WatchHistoryEntity(id = "tt0133093", type = "movie", title = "The Matrix",
                            progressMs = 300_000, durationMs = 8_160_000, lastWatchedAt = 1_000, profileId = profile.id),
                    ),
                    emptyList(),
                )
                val gson = NetworkModule.provideGson()
                val http = NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor())
                val stremio = NetworkModule.provideStremioService(http, gson)
                AddonRepository(db.addonDao(), stremio, gson, current).preInstallDefaults()
                val interceptor = TraktAuthInterceptor()
                val trakt = NetworkModule.provideTraktService(http, gson, "client", interceptor)
                val traktLinks = TraktLinkSyncRepository(supabase, auth, queue)
                val catalog = CatalogRepository(db.addonDao(), db.catalogCacheDao(), db.homeRowCacheDao(), db.metaCacheDao(), stremio, gson, current)
                val vm = HomeViewModel(
                    app, catalog, SeriesRepository(), tmdb, history, MyListRepository(db.myListDao(), current), prefs,
                    trakt,
                    WatchProgressSyncRepository(supabase, auth, queue), MyListSyncRepository(supabase, auth, queue),
                    traktLinks, UserSettingsSyncRepository(supabase, auth, queue, prefs),
                    auth, SettingsSyncCoordinator(), profiles, ContentLocalizationRepository(tmdb),
                    TraktWatchedRepository(supabase), CwExclusionRepository(supabase),
                    TraktRepository(trakt, prefs, interceptor, traktLinks, auth, "client", "secret"),
                    ContentRatingRepository(tmdb, NoStore), PlaybackSignals(), TraktSyncMarks(app),
                )
                val cwIds = { vm.continueWatching.value.map { it.id } }

                until { cwIds().size == 2 && vm.state.value.rows.isNotEmpty() }
                assertEquals(listOf("tt0111161", "tt0133093"), cwIds())
                assertTrue(vm.state.value.rows.any { it.title == "Trending Movies" })

                vm.excludeFromCw("tt0111161")
                until { cwIds() == listOf("tt0133093") }
                assertEquals(listOf("tt0133093"), cwIds())

                vm.restoreToCw("tt0111161")
                until { cwIds().size == 2 }
                assertEquals(listOf("tt0111161", "tt0133093"), cwIds())
                supabase.close()
                db.close()
            }
        }
    }
}
