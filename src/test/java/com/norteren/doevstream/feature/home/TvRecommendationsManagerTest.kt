package com.norteren.doevstream.feature.home

import android.content.Intent
import android.media.tv.TvContract
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.di.DatabaseModule
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.feature.player.PlayerActivity
import com.norteren.doevstream.tv.TvMainActivity
import com.norteren.doevstream.tv.ui.eventually
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class TvRecommendationsManagerTest {

    @Test
    fun atBootTheTitlesInProgressGoToTheWatchNextRow(): Unit = StandIn.start().use { runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // The app's own database, as its DI component opens it.
        val db = DatabaseModule.provideDatabase(app)
        val prefs = AppPreferences(app)
        prefs.setActiveProfileId("profile-1")
        val history = WatchHistoryRepository(db.watchHistoryDao(), CurrentProfileProvider(prefs))
        history.applyBatch(listOf(
            // Progress synced from another device: no title, which the card takes from the title's meta.
            WatchHistoryEntity(id = "tt0903747:1:2", type = "series", title = "", progressMs = 600_000, durationMs = 2_800_000, season = 1, episode = 2),
            WatchHistoryEntity(id = "tt0111161", type = "movie", title = "The Shawshank Redemption", progressMs = 8_520_000, durationMs = 8_520_000),
        ), emptyList())

        // The manifest's boot receiver, its fields filled by the DI component, publishes the row.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        eventually { shadowOf(app.contentResolver).insertStatements.isNotEmpty() }

        // The finished movie stays out; the episode resumes where it was left.
        val inserted = shadowOf(app.contentResolver).insertStatements.map { it.contentValues }
        assertEquals(listOf("Breaking Bad"), inserted.map { it.getAsString(TvContract.WatchNextPrograms.COLUMN_TITLE) })
        assertEquals(600_000, inserted.single().getAsInteger(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS))
        assertEquals("2", inserted.single().getAsString(TvContract.WatchNextPrograms.COLUMN_EPISODE_DISPLAY_NUMBER))

        // Choosing the card starts the launcher screen with the card's intent: the episode opens in the player.
        val card = Intent.parseUri(inserted.single().getAsString(TvContract.WatchNextPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME)
        val launched = Robolectric.buildActivity(TvMainActivity::class.java, card).setup()
        val player = shadowOf(launched.get()).nextStartedActivity
        launched.pause().stop().destroy()
        assertEquals(PlayerActivity::class.java.name, player.component?.className)
        assertEquals(listOf("tt0903747", 1, 2), listOf(player.getStringExtra("contentId"), player.getIntExtra("season", 0), player.getIntExtra("episode", 0)))
        db.close()
    } }
}
