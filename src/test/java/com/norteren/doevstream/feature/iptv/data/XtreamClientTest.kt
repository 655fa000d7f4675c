/*
 * Tests XtreamClient against an OkHttpClient whose interceptor answers every request, so no
 * network is used. The client normalises the panel address and logs in to get an output format. It
 * then streams live channels through a callback and builds play URLs from the base address, user
 * name and password.
 */
package com.norteren.doevstream.feature.iptv.data

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XtreamClientTest {

    /** A panel played by an interceptor: answers player_api.php by its `action` parameter. */
    private fun panel(account: String, streams: String = "[]"): OkHttpClient =
        OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url
            // No action parameter returns the account answer, get_live_streams returns the stream
            // list, any other action returns an empty array, and any other path returns "not
            // found".
            val body = when {
                url.encodedPath != "/player_api.php" -> "not found"
                url.queryParameter("action") == "get_live_streams" -> streams
                url.queryParameter("action") == null -> account
                else -> "[]"
            }
            // Only /player_api.php gets 200; every other path gets 404.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(if (url.encodedPath == "/player_api.php") 200 else 404).message("")
                .body(body.toResponseBody(null)).build()
        }.build()

    @Test
    fun addsAnXtreamAccountAndListsItsLiveChannels() {
        val http = panel(
            account = """{"user_info":{"auth":1,"allowed_output_formats":["m3u8","rtmp"]}}""",
            streams = """[
                {"stream_id":7,"name":"News One","stream_type":"live","stream_icon":"http://img/7.png","epg_channel_id":"news1","category_id":"3","num":"1"},
                {"stream_id":8,"name":"A Film","stream_type":"movie"},
                {"stream_id":9,"name":"Sports","stream_icon":"file:///x.png","epg_channel_id":" "}
            ]""",
        )
        // The address has surrounding spaces, no scheme, and a path and query. The line below
        // expects all of these to be trimmed or dropped, leaving http with the host and port.
        val client = XtreamClient(http, " panel.example.test:8080/some/path?x=1 ", "me", "pw", null)

        assertEquals("http://panel.example.test:8080/", client.base.toString())
        // The allowed formats are m3u8 and rtmp, and login answers "m3u8".
        assertEquals("m3u8", client.login())
        val seen = mutableListOf<XtreamStream>()
        // The count is 2 because the movie entry is skipped. The third entry has no stream_type
        // and is still kept.
        assertEquals(2, client.liveStreams { seen += it })
        assertEquals(XtreamStream(7, "News One", "http://img/7.png", "news1", "3", 1), seen[0])
        assertEquals(XtreamStream(9, "Sports", null, null, null, 0), seen[1])
        // liveUrl appends live/<user>/<password>/ and the given file name to the base address.
        assertEquals("http://panel.example.test:8080/live/me/pw/7.m3u8", client.liveUrl("7.m3u8"))
    }

    @Test
    fun refusedCredentialsAndTsPanels() {
        val refused = XtreamClient(panel("""{"user_info":{"auth":0}}"""), "panel.example.test", "me", "bad", null)
        // An auth value of 0 makes login throw AuthException.
        assertThrows(XtreamClient.AuthException::class.java) { refused.login() }

        // Here auth is the string "1" and is still accepted. With "ts" listed first, login answers
        // "ts" even though m3u8 is also allowed.
        val ts = XtreamClient(panel("""{"user_info":{"auth":"1","allowed_output_formats":["ts","m3u8"]}}"""), "panel.example.test", "me", "pw", null)
        assertEquals("ts", ts.login())
    }
}
