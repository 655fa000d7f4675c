/*
 * Loads the affiliates section from the app context and checks the card ids in order, the first
 * card's URL, and the section's title and labels. If load returns null, the !! fails the test.
 */
package com.norteren.doevstream.feature.livetv.affiliates

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveAffiliatesTest {

    @Test
    fun loadsThePartnerCardsWithTheirLabels() {
        val section = LiveAffiliates.load(RuntimeEnvironment.getApplication())!!
        assertEquals(listOf("sportspass", "matchday"), section.cards.map { it.id })
        assertEquals("https://sportspass.example/join", section.cards[0].url)
        assertEquals("Watch live sports", section.title)
        assertEquals("Paid", section.paidLabel)
        assertEquals("Open", section.openLabel)
    }
}
