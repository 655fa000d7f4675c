/*
 * Feeds a small XMLTV guide to XmltvParser through Android's pull parser. It checks that each
 * channel's display names are reported in order by a callback. Only programmes inside the from–to
 * window reach the programme callback, and the return value counts them.
 */
package com.norteren.doevstream.feature.iptv.parse

import android.util.Xml
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.StringReader

@RunWith(RobolectricTestRunner::class)
class XmltvParserTest {

    private val guide = """
        <tv>
          <channel id="one.test"><display-name>One</display-name><display-name>One HD</display-name></channel>
          <programme channel="one.test" start="20260101120000 +0000" stop="20260101130000 +0000">
            <title>News</title><desc>Midday news</desc>
          </programme>
          <programme channel="one.test" start="20250101120000 +0000" stop="20250101130000 +0000">
            <title>Old</title>
          </programme>
        </tv>
    """.trimIndent()

    @Test
    fun readsChannelsAndTheProgrammesInTheWindow() {
        // Xml.newPullParser is an Android API, which is why the Robolectric runner is used.
        val p = Xml.newPullParser().apply { setInput(StringReader(guide)) }
        val channels = mutableMapOf<String, List<String>>()
        val programmes = mutableListOf<XmltvProgramme>()
        val from = 1767225600000L // 2026-01-01T00:00Z
        // The window is one day, 86_400_000 ms, from midnight on the start date.
        val kept = XmltvParser.parse(p, from, from + 86_400_000L, { id, names -> channels[id] = names }, { programmes += it })
        // The 2025 programme falls outside the window, leaving a count of 1.
        assertEquals(1, kept)
        assertEquals(listOf("One", "One HD"), channels["one.test"])
        assertEquals("News", programmes[0].title)
        // 12:00 UTC is the window start plus 12 hours: 1767225600000 + 43_200_000 = 1767268800000.
        assertEquals(1767268800000L, programmes[0].startMs)
        assertEquals(3_600_000L, programmes[0].stopMs - programmes[0].startMs)
    }
}
