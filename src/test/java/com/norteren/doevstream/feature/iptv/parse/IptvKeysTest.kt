/*
 * epgName is expected to lower-case a name and drop its spaces, an HD tag and a bracketed suffix,
 * so both names give "daserste".
 */
package com.norteren.doevstream.feature.iptv.parse

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IptvKeysTest {

    @Test
    fun aChannelNameMatchesTheGuideWithoutItsPackagingAndBracketedSuffix() {
        assertEquals("daserste", IptvKeys.epgName("Das Erste"))
        assertEquals("daserste", IptvKeys.epgName("Das Erste HD (DE)"))
    }
}
