/*
 * Checks both outcomes of openInYouTube through the intent Robolectric records as the next started
 * activity. With a video id, it views that video's watch page and is aimed at the YouTube TV app's
 * package. With a null id, and only a browser resolving the channel's live page, it opens that
 * page with no package set.
 */
package com.norteren.doevstream.feature.livetv.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OpenInYouTubeTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aLiveChannelOpensItsBroadcastInTheYouTubeTvApp() {
        openInYouTube(app, "UCnewsChannel00000000000", "abcdefghijk")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.youtube.com/watch?v=abcdefghijk", intent.dataString)
        assertEquals("com.google.android.youtube.tv", intent.`package`)
    }

    @Test
    fun withoutAYouTubeAppTheChannelsLivePageOpensInTheBrowser() {
        // With activity checks on, starting an intent that nothing resolves fails, so only the
        // browser entry registered below lets the VIEW of the live page start.
        shadowOf(app).checkActivities(true)
        val page = "https://www.youtube.com/channel/UCnewsChannel00000000000/live"
        val browser = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Browser" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser)

        openInYouTube(app, "UCnewsChannel00000000000", null)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(page, intent.dataString)
        assertNull(intent.`package`)
    }
}
