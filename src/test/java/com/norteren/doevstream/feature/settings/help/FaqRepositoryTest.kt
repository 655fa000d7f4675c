/*
 * Checks that the bundled FAQ loads sorted by order, with "remote" and "account" as its first two
 * items, and that languages without a file of their own read the English list. It also checks that
 * parse throws on malformed items.
 */
package com.norteren.doevstream.feature.settings.help

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaqRepositoryTest {

    @Test
    fun loadsTheBundledFaqInOrderAndFallsBackToEnglish() {
        val context = RuntimeEnvironment.getApplication()
        val en = FaqRepository.load(context, "en")
        assertEquals(en.sortedBy { it.order }, en)
        assertEquals(setOf("remote", "account"), setOf(en[0].id, en[1].id))
        // No German file is bundled, and "pt-BR" is not a bundled language: both read English.
        assertEquals(en, FaqRepository.load(context, "de"))
        assertEquals(en, FaqRepository.load(context, "pt-BR"))
    }

    @Test
    fun oneBadItemDropsItsPart() {
        // An item whose order is a string instead of a number makes parse throw rather than return
        // a partial list.
        assertThrows(Exception::class.java) { FaqRepository.parse("""{"items":[{"id":"x","order":"first"}]}""") }
    }
}
