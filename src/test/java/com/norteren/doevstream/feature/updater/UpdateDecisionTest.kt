/*
 * Exercises ReleaseManifest.parse and UpdatePolicy on a manifest built in the test. The cases
 * cover which update kind a release means for an installed version, when an optional one is
 * offered, when a check is due, and which manifests are refused. manifest lets each case change
 * only the URL or the minVersionCode, or replace a piece of the JSON.
 */
package com.norteren.doevstream.feature.updater

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateDecisionTest {

    private fun manifest(url: String = "https://releases.test/tv-14.apk", min: String = "12") = """
        {"schema":1,"apps":{"android-tv":{"versionCode":14,"versionName":"1.4.0","url":"$url",
        "sha256":"${"ab".repeat(32)}","sizeBytes":1234,"minVersionCode":$min,"whatsNew":{"en":"Faster","pt":"Mais rápido"}}}}
    """.trimIndent()

    @Test
    fun decidesOnAnUpdateFromTheReleaseManifest() {
        val release = ReleaseManifest.parse(manifest(), "android-tv")!!
        assertEquals(14, release.versionCode)
        // "pt-BR" reads the "pt" note.
        assertEquals("Mais rápido", release.whatsNewFor("pt-BR"))
        assertEquals(UpdateKind.NONE, UpdatePolicy.kind(release, 14))
        assertEquals(UpdateKind.OPTIONAL, UpdatePolicy.kind(release, 13))
        // Worked with versionCode 14 and minVersionCode 12: installed 14 needs nothing. 13 is
        // below the release but at least the minimum, so the update is optional. 11 is below the
        // minimum, so it is required.
        assertEquals(UpdateKind.REQUIRED, UpdatePolicy.kind(release, 11))

        // Times here count in multiples of CHECK_INTERVAL_MS: the snooze lasts until 5 intervals
        // and now is at 1.
        val day = UpdatePolicy.CHECK_INTERVAL_MS
        // A snoozed optional release stays quiet until the snooze ends, unless asked for.
        assertFalse(UpdatePolicy.shouldOffer(UpdateKind.OPTIONAL, release, 14, snoozedUntil = 5 * day, now = day, manual = false))
        assertTrue(UpdatePolicy.shouldOffer(UpdateKind.OPTIONAL, release, 14, snoozedUntil = 5 * day, now = day, manual = true))
        // With 13 installed the same snooze does not hide the offer, and a required kind is
        // offered regardless.
        assertTrue(UpdatePolicy.shouldOffer(UpdateKind.OPTIONAL, release, 13, snoozedUntil = 5 * day, now = day, manual = false))
        assertTrue(UpdatePolicy.shouldOffer(UpdateKind.REQUIRED, release, 14, snoozedUntil = 5 * day, now = day, manual = false))
        // A check is due once exactly one interval has passed since lastCheckAt, and not due 1 ms
        // after a check.
        assertTrue(UpdatePolicy.checkDue(lastCheckAt = 0, now = day))
        assertFalse(UpdatePolicy.checkDue(lastCheckAt = day, now = day + 1))
    }

    @Test
    fun refusesAnUnsafeOrMalformedManifest() {
        // An http URL is refused unless allowHttp is set.
        assertNull(ReleaseManifest.parse(manifest(url = "http://releases.test/tv.apk"), "android-tv"))
        assertEquals(14, ReleaseManifest.parse(manifest(url = "http://releases.test/tv.apk"), "android-tv", allowHttp = true)?.versionCode)
        // A null whatsNew is not malformed: the release stands, with no notes.
        val noNotes = ReleaseManifest.parse(manifest().replace("""{"en":"Faster","pt":"Mais rápido"}""", "null"), "android-tv")
        assertEquals(14, noNotes?.versionCode)
        assertEquals(emptyMap<String, String>(), noNotes?.whatsNew)
        // A missing app key, a top-level array and schema 2 all parse to null.
        assertNull(ReleaseManifest.parse(manifest(), "android-phone"))
        assertNull(ReleaseManifest.parse("[1,2]", "android-tv"))
        assertNull(ReleaseManifest.parse(manifest().replace("\"schema\":1", "\"schema\":2"), "android-tv"))
    }
}
