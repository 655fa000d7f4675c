/*
 * Feeds NextEpisodeCollector two events for S1E3 and checks the play callback and the three
 * Compose state holders it was given. An event whose first field is null changes nothing. One
 * carrying a URL passes that URL to the callback and moves the episode and title to the event's
 * values.
 */
package com.norteren.doevstream.feature.player

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NextEpisodeCollectorTest {

    @Test
    fun theNextEpisodePlaysAndIsShownButOneWithoutAUrlIsSkipped() = runBlocking {
        val played = mutableListOf<String>()
        val season = mutableIntStateOf(1)
        val episode = mutableIntStateOf(2)
        val episodeTitle = mutableStateOf<String?>("Grilled")
        val collector = NextEpisodeCollector({ played += it }, AtomicLong(0), season, episode, episodeTitle)

        // The first field is null here, so nothing is played and the episode stays at its starting
        // 2.
        collector.emit(NextEpisodeEvent(null, "abc123", 1, 3, "Bit by a Dead Bee", null, null))
        assertEquals(emptyList<String>(), played)
        assertEquals(2, episode.intValue)

        collector.emit(NextEpisodeEvent("https://streams.addon.example/s1e3.mp4", null, 1, 3, "Bit by a Dead Bee", null, null))
        assertEquals(listOf("https://streams.addon.example/s1e3.mp4"), played)
        assertEquals(3, episode.intValue)
        assertEquals("Bit by a Dead Bee", episodeTitle.value)
    }
}
