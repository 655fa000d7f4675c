package com.norteren.doevstream.feature.iptv.parse

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.BufferedReader
import java.io.StringReader

@RunWith(RobolectricTestRunner::class)
class M3uParserTest {

    private fun parse(text: String): List<M3uEntry> {
        val out = mutableListOf<M3uEntry>()
        val count = M3uParser.parse(BufferedReader(StringReader(text))) { out += it }
        assertEquals(out.size, count)
        return out
    }

    @Test
    fun readsChannelsWithTheirAttributesAndGroups() {
        val entries = parse(
            """
            ﻿#EXTM3U
            #EXTINF:-1 tvg-id="news.pt" tvg-logo="http://logo.test/n.png" tvg-country="PT" group-title="News",News, Live
            http://iptv.test/news.m3u8
            #EXTINF:-1 tvg-id="" group-title="",Movies One
            #EXTGRP:Films
            http://iptv.test/movies.m3u8
            http://iptv.test/path/bare.ts?token=1
            """.trimIndent(),
        )
        assertEquals(3, entries.size)
        val news = entries[0]
        assertEquals("News, Live", news.name)
        assertEquals("news.pt", news.tvgId)
        assertEquals("http://logo.test/n.png", news.logo)
        assertEquals("PT", news.country)
        assertEquals("News", news.group)
        // An empty group-title falls back to the #EXTGRP between the #EXTINF and its URL.
        assertEquals(null, entries[1].tvgId)
        assertEquals("Films", entries[1].group)
        // A URL without #EXTINF is named after its last path segment.
        assertEquals("bare.ts", entries[2].name)
    }
}
