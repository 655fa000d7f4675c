/*
 * Checks that TvBillboardTrailerViewModel handles a billboard item that carries only an IMDb id.
 * It must look up a trailer through the client standInTmdb returns, resolve it through
 * TrailerExtractor to a video URL, and clear that URL once the trailer ends. NewPipe is
 * initialised with an OkHttp-backed downloader before the extractor is built, and the preferences
 * the loading reads are set explicitly first.
 */
package com.norteren.doevstream.tv.ui.home

import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.standInTmdb
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.tv.trailer.NewPipeDownloaderImpl
import com.norteren.doevstream.tv.trailer.TrailerExtractor
import com.norteren.doevstream.tv.ui.eventually
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.schabi.newpipe.extractor.NewPipe
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class TvBillboardTrailerViewModelTest {

    @Test
    fun theBillboardTitlesTrailerIsFoundOnTmdbAndPlaysUntilItEnds() = runBlocking {
        NewPipe.init(NewPipeDownloaderImpl(OkHttpClient())) // as TvApp does
        StandIn.start().use {
            val prefs = AppPreferences(RuntimeEnvironment.getApplication())
            // Earlier tests may have left other settings in the store: previews on, in English.
            prefs.setAutoplayPreviews(true)
            prefs.setActiveUiLanguage("en")
            val vm = TvBillboardTrailerViewModel(TrailerExtractor(), standInTmdb(), prefs)
            // The billboard item carries no trailer id: TMDB's trailer of the IMDb id is taken.
            vm.loadBillboardTrailer(ContentItem(id = "tt0111161", type = "movie", name = "The Shawshank Redemption"))
            // The URL is resolved asynchronously; the assertion below passes the URL as its
            // message, so a mismatch shows what was returned.
            eventually { vm.state.value.videoUrl != null }
            assertTrue(vm.state.value.videoUrl!!, vm.state.value.videoUrl!!.contains("id=stndTrlr001"))

            vm.onBillboardTrailerEnded()
            // onBillboardTrailerEnded is expected to clear videoUrl at once, so no wait is needed.
            assertNull(vm.state.value.videoUrl)
        }
    }
}
