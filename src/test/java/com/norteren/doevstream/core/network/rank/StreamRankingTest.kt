/*
 * Pins StreamRanking's order for four streams whose language, resolution and cam markers sit in
 * the name, the title or the behavior hints file name. rankStreams takes the user's locale and a
 * languageFirst switch. rankOf exposes the parsed languages and tier for a single text.
 */
package com.norteren.doevstream.core.network.rank

import com.norteren.doevstream.core.network.model.StreamBehaviorHints
import com.norteren.doevstream.core.network.model.StreamObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamRankingTest {

    /**
     * The fixtures put their tags in different fields, so ranking has to read the name, the title
     * and the hinted filename alike.
     */
    private val german1080 = StreamObject(name = "Addon\n1080p", title = "Film.2019.GERMAN.1080p.WEB")
    private val english2160 = StreamObject(name = "Addon\n4K", title = "Film.2019.2160p.HDR.ENGLISH")
    private val cam = StreamObject(name = "Addon", title = "Film 2019 HDCAM 1080p")
    private val multi720 = StreamObject(name = "Addon", behaviorHints = StreamBehaviorHints("Film.2019.MULTI.720p.mkv"))

    @Test
    fun ranksAGermanUsersStreamsByLanguageOrByQuality() {
        // The same list is ranked twice, once with the locale de-DE and once with de. The region
        // suffix in de-DE still matches the GERMAN tag.
        val streams = listOf(cam, multi720, english2160, german1080)
        // Language first: own language, then multi-audio or untagged (best first), then other languages.
        assertEquals(listOf(german1080, multi720, cam, english2160), StreamRanking.rankStreams(streams, "de-DE", languageFirst = true))
        // Quality first: 4K HDR, 1080p, 720p, and a cam below every real rip.
        assertEquals(listOf(english2160, german1080, multi720, cam), StreamRanking.rankStreams(streams, "de", languageFirst = false))
    }

    @Test
    fun subtitleNotesDoNotCountAsAudioLanguage() {
        // German and French appear only after a Subtitles: note, so no audio language is found,
        // and the tier comes out as 1.
        val rank = StreamRanking.rankOf("Film 1080p | Subtitles: German, French", "en")
        assertEquals(emptySet<String>(), rank.languages)
        assertEquals(1, rank.tier)
    }
}
