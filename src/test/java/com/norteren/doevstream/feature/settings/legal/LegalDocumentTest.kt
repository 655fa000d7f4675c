/*
 * Checks that LegalRepository picks a document's language, falls back to English, and keeps a
 * fetched copy to show once the host is gone. It also checks that legalParts splits a translated
 * notice into text and links.
 */
package com.norteren.doevstream.feature.settings.legal

import android.content.Context
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class LegalDocumentTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun aLegalDocumentLoadsInTheUiLanguageOrElseInEnglishAndStillOpensOffline() {
        val repo = LegalRepository(context, OkHttpClient())
        StandIn.start().use {
            // Worked: "pt-BR" is served by the "pt" document, so the language reported is "pt".
            val terms = runBlocking { repo.load(LegalDocId.Terms, "pt-BR") }!!
            assertEquals("pt", terms.language)
            assertEquals("Termos de Serviço", terms.title)

            // Asking for "pt" yields the English privacy document here, the fallback when that
            // language is not available.
            val privacy = runBlocking { repo.load(LegalDocId.Privacy, "pt") }!!
            assertEquals("en", privacy.language)
            assertTrue(privacy.sections.isNotEmpty())
        }
        // The host is gone: the copy fetched above is shown.
        assertEquals("Termos de Serviço", runBlocking { repo.load(LegalDocId.Terms, "pt") }!!.title)
    }

    @Test
    fun theSignupNoticeLinksEachDocumentWhereTheTranslationPutsIt() {
        // Worked: %2$s takes the second argument, "Privacidade", and %1$s the first, "Termos". The
        // links therefore follow the translation's order, with text pieces between and after them.
        val parts = legalParts("Ao criar conta aceita a %2\$s e os %1\$s.", "Termos", "Privacidade")
        assertEquals(
            listOf(
                Part.Text("Ao criar conta aceita a "), Part.Link("Privacidade", LegalDocId.Privacy),
                Part.Text(" e os "), Part.Link("Termos", LegalDocId.Terms), Part.Text("."),
            ),
            parts,
        )
    }
}
