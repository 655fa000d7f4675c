/*
 * Tests LiveMarksRepository's favorites and recents. Marks are kept per active profile and
 * mirrored to the live_channel_marks table. A device with no local copy gets them back from the
 * table. A mark goes to whichever profile is active when it is made, even before that profile's
 * lists have loaded. Each test signs a new account in, sets the active profile in AppPreferences,
 * and waits through eventually while the repository's flows catch up.
 */
package com.norteren.doevstream.feature.livetv.marks

import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.feature.livetv.ChannelPayload
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveKeys
import com.norteren.doevstream.feature.livetv.eventually
import com.norteren.doevstream.feature.livetv.signedInSupabase
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class LiveMarksRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new in-memory database for each test instance, closed after each test. Only its
     * search-history dao is used, to build AuthRepository.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() {
        db.close()
    }

    /**
     * Builds a YouTube channel in the free source's news group. Its key comes from
     * LiveKeys.youtubeChannel applied to the channel id.
     */
    private fun channel(ucId: String, name: String) = LiveChannel(
        LiveKeys.youtubeChannel(ucId), name, LiveKeys.FREE, "news", "YouTube", ChannelPayload.YouTube(ucId),
    )

    private val news = channel("UCstandinnewsone00000000", "News One")
    private val jazz = channel("UCstandinmusicjazz000000", "Jazz Cafe")

    /**
     * Each call builds a new repository over the same app context, so the second one below reads
     * whatever local storage is left.
     */
    private fun repository(supabase: SupabaseClient, prefs: AppPreferences) =
        LiveMarksRepository(app, prefs, supabase, AuthRepository(supabase, db.searchHistoryDao(), prefs))

    @Test
    fun favouritesAndRecentsAreKeptPerProfileAndSyncedThroughTheServer() = runBlocking {
        StandIn.start().use { server ->
            val supabase = signedInSupabase(server)
            val prefs = AppPreferences(app)
            prefs.setActiveProfileId("profile-a")
            val marks = repository(supabase, prefs)
            // Waits until favorites reads empty before the first mark is made.
            eventually { marks.favorites.value.isEmpty() }
            // join waits for each write to finish before the lists and the server rows are read.
            marks.toggleFavorite(news).join()
            marks.recordWatched(jazz).join()
            assertEquals(listOf(news.key), marks.favorites.value.map { it.key })
            assertEquals(listOf(jazz.key), marks.recents.value.map { it.key })
            // Rows are reduced to kind and channel key pairs and compared as a set, because row
            // order is not fixed.
            val rows = supabase.from("live_channel_marks").select { filter { eq("profile_id", "profile-a") } }
                .decodeList<JsonObject>().map { it["kind"]!!.jsonPrimitive.content to it["channel_key"]!!.jsonPrimitive.content }
            assertEquals(setOf("favorite" to news.key, "recent" to jazz.key), rows.toSet())

            // Another profile starts with its own, empty marks; coming back shows the first one's again.
            prefs.setActiveProfileId("profile-b")
            // Both lists must become empty for profile-b, showing that profile-a's marks are not
            // carried over.
            eventually { marks.favorites.value.isEmpty() && marks.recents.value.isEmpty() }
            prefs.setActiveProfileId("profile-a")
            eventually { marks.favorites.value.map { it.key } == listOf(news.key) }

            // A device with nothing stored gets the profile's marks from the server.
            app.getSharedPreferences("live_channel_marks", 0).edit().clear().commit()
            val fresh = repository(supabase, prefs)
            eventually { fresh.favorites.value.map { it.key } == listOf(news.key) && fresh.recents.value.map { it.key } == listOf(jazz.key) }

            // Un-favouriting removes the server row.
            fresh.toggleFavorite(news).join()
            // After un-favoriting, no favorite row is left for the account, and the recent row is
            // not checked here.
            val favs = supabase.from("live_channel_marks").select { filter { eq("kind", "favorite") } }.decodeList<JsonObject>()
            assertEquals(emptyList<JsonObject>(), favs)
            supabase.close()
        }
    }

    @Test
    fun aMarkMadeWhileTheProfileSwitchesLandsOnlyOnTheNewProfile() = runBlocking {
        StandIn.start().use { server ->
            val supabase = signedInSupabase(server)
            val prefs = AppPreferences(app)
            prefs.setActiveProfileId("profile-a")
            val marks = repository(supabase, prefs)
            // Waiting until profileId reports profile-a keeps the first marks on that profile.
            eventually { marks.profileId == "profile-a" }
            marks.toggleFavorite(news).join()
            marks.recordWatched(jazz).join()
            assertEquals(listOf(jazz.key), marks.recents.value.map { it.key })

            // Profile b is active but its lists are not loaded yet: memory still holds a's marks.
            marks.profileId = "profile-b"
            marks.recordWatched(news).join()
            marks.toggleFavorite(jazz).join()
            // read takes a profile id and a short list name ("rec" or "fav"). Each of profile-b's
            // lists holds only the one mark made after the switch, with nothing from profile-a.
            assertEquals(listOf(news.key), marks.read("profile-b", "rec").map { it.key })
            assertEquals(listOf(jazz.key), marks.read("profile-b", "fav").map { it.key })
            supabase.close()
        }
    }
}
