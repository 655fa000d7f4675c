/*
 * Runs SearchViewModel end to end. A new account is signed up and confirmed with a code read from
 * the StandIn log, and a profile is chosen. A query is then searched and narrowed with the series
 * filter. The test also checks that the trimmed query is stored in the signed-in user's search
 * history and shown as the recent list. View-model work runs on the main looper, so each wait
 * pumps it through until.
 */
package com.norteren.doevstream.feature.search

import android.os.Looper
import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.network.ContentLocalizationRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.RatingCacheEntry
import com.norteren.doevstream.core.network.RatingCacheStore
import com.norteren.doevstream.core.network.standInTmdb
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import com.norteren.doevstream.core.supabase.SupabaseModule
import com.norteren.doevstream.core.supabase.SyncQueueRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.tv.ui.profile.choose
import com.norteren.doevstream.tv.ui.profile.profileSelector
import io.github.jan.supabase.auth.auth
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {

    /**
     * A rating cache that starts empty and keeps nothing, so ContentRatingRepository begins with
     * no stored entries.
     */
    private object NoRatings : RatingCacheStore {
        override suspend fun loadAll() = emptyList<RatingCacheEntry>()
        override suspend fun save(entry: RatingCacheEntry) {}
    }

    /** Runs the main looper (where viewModelScope works) until [done] holds. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            // until never fails by itself. After 20 s it returns, and the assertion that follows
            // reports the state it found.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun searchReturnsMatchingTitlesAndRecordsTheQuery() = runBlocking {
        StandIn.start().use { server ->
            run {
                val tmdb = standInTmdb()
                val app = RuntimeEnvironment.getApplication()
                // Room rejects blocking queries on the main thread unless they are allowed, and
                // under Robolectric both the test and the looper run there.
                val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).allowMainThreadQueries().build()
                val prefs = AppPreferences(app)
                val supabase = SupabaseModule.provideSupabaseClient()
                supabase.auth.awaitInitialization()
                // The stored session is loaded and then cleared, so sign-up starts signed out
                // whatever earlier tests left behind.
                supabase.auth.clearSession()
                val auth = AuthRepository(supabase, db.searchHistoryDao(), prefs)
                // A random address makes each run's sign-up new and lets the regex below match
                // only this run's code.
                val email = "search-${UUID.randomUUID()}@mail.example"
                auth.signUp(email, "correct horse").getOrThrow()
                // The six-digit code is read from the log line for this address, and
                // firstNotNullOf throws if no line matches.
                val code = server.log.firstNotNullOf { Regex("e-mail to $email: your signup code is (\\d{6})").find(it) }.groupValues[1]
                auth.confirmSignupWithCode(email, code).getOrThrow()

                val gson = NetworkModule.provideGson()
                val stremio = NetworkModule.provideStremioService(
                    NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), gson,
                )
                val current = CurrentProfileProvider(prefs)
                val profiles = WatchProfileRepository(supabase, auth, SyncQueueRepository(db.pendingSyncOpDao(), supabase, auth))
                profileSelector(app, db, prefs, auth, profiles).choose(RemoteWatchProfile("profile-1", "", "Ana"))
                val vm = SearchViewModel(
                    stremio, ProfileScopedAddons(db.addonDao(), current), db.searchHistoryDao(), gson, prefs,
                    ContentLocalizationRepository(tmdb),
                    profiles,
                    tmdb, ContentRatingRepository(tmdb, NoRatings), auth,
                )

                // The query ends with a space. Both searchedQuery and the stored history entry are
                // the trimmed "the", which is what the wait below looks for.
                vm.onQueryChange("the ")
                vm.search()
                until { vm.state.value.searchedQuery == "the" }
                // Titles are compared as a set, so the order of results does not matter.
                assertEquals(
                    setOf("The Shawshank Redemption", "The Godfather", "The Dark Knight", "The Matrix", "The Office"),
                    vm.state.value.results.map { it.name }.toSet(),
                )
                vm.setFilter(SearchFilter.SERIES)
                // The SERIES filter leaves one of the five titles.
                until { vm.state.value.results.size == 1 }
                assertEquals(listOf("The Office"), vm.state.value.results.map { it.name })

                val userId = auth.getCurrentUserId()!!
                // History is read for the signed-in user's id, up to 10 entries, and holds the
                // query exactly once.
                assertEquals(listOf("the"), db.searchHistoryDao().getRecent(userId, 10).first().map { it.query })
                // recent fills in asynchronously, so the test waits for it before asserting.
                until { vm.state.value.recent == listOf("the") }
                assertEquals(listOf("the"), vm.state.value.recent)
                // Both the client and the database are closed before StandIn closes.
                supabase.close()
                db.close()
            }
        }
    }
}
