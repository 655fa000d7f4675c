/*
 * Calls YouTubeLiveRepository.refresh with the Supabase client from SupabaseModule while StandIn
 * is open, then reads the per-channel results back through cached. refresh must report true. One
 * channel's cached info has all four fields filled, and the other's has all four null.
 */
package com.norteren.doevstream.feature.livetv.youtube

import com.norteren.doevstream.core.supabase.SupabaseModule
import com.norteren.doevstream.feature.livetv.YouTubeLiveInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class YouTubeLiveRepositoryTest {

    @Test
    fun refreshFetchesWhichChannelsAreLiveFromTheEdgeFunction() = runBlocking {
        StandIn.start().use {
            val supabase = SupabaseModule.provideSupabaseClient()
            val repository = YouTubeLiveRepository(supabase)
            assertTrue(repository.refresh())
            assertEquals(
                YouTubeLiveInfo("newsAllDay1", "World News 24/7", "https://i.ytimg.com/vi/newsAllDay1/hqdefault_live.jpg",
                    "https://i.ytimg.com/channel/UCstandInNewsAroundClock/logo.jpg"),
                repository.cached("UCstandInNewsAroundClock"),
            )
            // Off the air, with a logo that is not https: nothing to show but the bundled logo.
            assertEquals(YouTubeLiveInfo(null, null, null, null), repository.cached("UCstandInCityCamHarbours"))
            // The client is closed inside use, before StandIn itself is closed.
            supabase.close()
        }
    }
}
