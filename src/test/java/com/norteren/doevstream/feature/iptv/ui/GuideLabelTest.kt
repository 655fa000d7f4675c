/*
 * guideLabel is expected to drop the scheme, keep the host and port, and mask the two path
 * segments before the last with ***.
 */
package com.norteren.doevstream.feature.iptv.ui

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideLabelTest {

    @Test
    fun masksTheCredentialsInTheGuideAddressButNotTheHost() {
        assertEquals("host:8080/***/***/123.ts", guideLabel("http://host:8080/user/pass/123.ts"))
        assertEquals("1.2.3.4:8080/***/***/123", guideLabel("http://1.2.3.4:8080/12345/67890/123"))
    }
}
