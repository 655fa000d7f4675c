/*
 * While StandIn is running, fetches the "tv" release from LATEST_JSON_URL with manifestClient,
 * then downloads the release file. The download is checked against the manifest's size and
 * SHA-256.
 */
package com.norteren.doevstream.feature.updater

import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class ReleaseDownloadTest {

    @Test
    fun fetchesTheReleaseManifestAndDownloadsAFileThatMatchesIt() {
        StandIn.start().use {
            val client = manifestClient()
            val release = ReleaseManifest.parse(fetchText(client, LATEST_JSON_URL)!!, "tv")!!
            // With version 13 installed, this release is an optional update.
            assertEquals(UpdateKind.OPTIONAL, UpdatePolicy.kind(release, 13))
            client.newCall(Request.Builder().url(release.url).build()).execute().use { response ->
                assertTrue(response.isSuccessful)
                assertEquals(release.sizeBytes, response.body.contentLength())
                // sha256Hex reads the whole body stream, so the hash covers exactly the bytes
                // served.
                assertEquals(release.sha256, sha256Hex(response.body.byteStream()))
            }
        }
    }
}
