/*
 * Checks TrailerExtractor against the StandIn server, after NewPipe is set up with the app's
 * downloader over a plain OkHttpClient. A known id must give separate video and audio stream URLs.
 * An unknown id must give a Failure with the message "Video unavailable".
 */
package com.norteren.doevstream.tv.trailer

import com.norteren.doevstream.core.trailer.ExtractResult
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.schabi.newpipe.extractor.NewPipe
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class TrailerExtractorTest {

    @Before
    fun initNewPipeAsTvAppDoes() {
        // NewPipe keeps its downloader globally, so it is set up before each test.
        NewPipe.init(NewPipeDownloaderImpl(OkHttpClient()))
    }

    @Test
    fun aTrailerIdExtractsToTheBestVideoAndAudioStreams() = runBlocking {
        StandIn.start().use {
            // The cast fails the test if extractStreamUrl returns anything other than a Success.
            val result = TrailerExtractor().extractStreamUrl("stndTrlr001") as ExtractResult.Success
            assertTrue(result.videoUrl, result.videoUrl.contains("id=stndTrlr001&itag=137"))
            // audioUrl can be null, so the !! also fails the test when no audio stream was chosen.
            assertTrue("${result.audioUrl}", result.audioUrl!!.contains("id=stndTrlr001&itag=140"))
        }
    }

    @Test
    fun anUnknownIdFails() = runBlocking {
        StandIn.start().use {
            assertEquals(ExtractResult.Failure("Video unavailable"), TrailerExtractor().extractStreamUrl("noSuchVideo"))
        }
    }
}
