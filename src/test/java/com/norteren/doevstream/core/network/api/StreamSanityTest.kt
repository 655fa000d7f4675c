/*
 * Checks the stream sanity helpers against release file names. streamLooksMislabeled flags a
 * stream whose file names another episode or another show, and streamSanityPenalty turns those
 * mismatches into a sort key, where a lower value sorts first. Each stream comes from the file
 * helper, which fixes the addon name and puts the release name into the behavior hints, so only
 * the file name differs between cases.
 */
package com.norteren.doevstream.core.network.api

import com.norteren.doevstream.core.network.model.StreamBehaviorHints
import com.norteren.doevstream.core.network.model.StreamObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamSanityTest {

    /**
     * The name and hints are the only inputs, so every verdict in this class rests on the file
     * name alone.
     */
    private fun file(name: String) = StreamObject(name = "Addon", behaviorHints = StreamBehaviorHints(name))

    @Test
    fun mislabelledStreamsOfAnEpisodeGoLast() {
        val right = file("Game.of.Thrones.S03E09.The.Rains.of.Castamere.1080p.mkv")
        val otherEpisode = file("Game.of.Thrones.S03E10.Mhysa.1080p.mkv")
        val otherShow = file("House.of.the.Dragon.S03E09.1080p.mkv")
        // The hint gives the show's start year and the episode title, and leaves the release date
        // null so no check can use it.
        val hint = EpisodeHint(showStartYear = 2011, episodeTitle = "The Rains of Castamere", releasedEpochMs = null)

        // The id tt0944947:3:9 asks for season 3 episode 9. S03E10 names another episode, and the
        // House of the Dragon file names another show even though its S03E09 matches.
        assertTrue(streamLooksMislabeled(otherEpisode, "tt0944947:3:9", "Game of Thrones", hint))
        assertTrue(streamLooksMislabeled(otherShow, "tt0944947:3:9", "Game of Thrones", hint))
        assertFalse(streamLooksMislabeled(right, "tt0944947:3:9", "Game of Thrones", hint))

        // sortedBy is stable and right is listed last, so it reaches the front only with a
        // strictly lower penalty than both mislabelled streams.
        val sorted = listOf(otherEpisode, otherShow, right)
            .sortedBy { streamSanityPenalty(it, "tt0944947:3:9", "Game of Thrones", hint, null) }
        assertEquals(right, sorted.first())
    }

    @Test
    fun aTitleWithAnApostropheMatchesItsReleaseName() {
        // Release names drop the apostrophe: "Greys" is "Grey's".
        assertFalse(streamLooksMislabeled(file("Greys.Anatomy.S01E01.1080p.mkv"), "tt0413573:1:1", "Grey's Anatomy"))
    }

    @Test
    fun aMovieReleaseOfAnotherYearIsFlagged() {
        val movie = MovieHint("Dune", 2021)
        // The release year 1984 differs from the hinted 2021 and gives a penalty of 1; the
        // matching year gives 0.
        assertTrue(streamSanityPenalty(file("Dune.1984.1080p.BluRay.mkv"), "tt1160419", "Dune", null, movie) == 1)
        assertTrue(streamSanityPenalty(file("Dune.2021.2160p.WEB-DL.mkv"), "tt1160419", "Dune", null, movie) == 0)
    }
}
