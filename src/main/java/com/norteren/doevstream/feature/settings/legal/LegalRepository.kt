package com.norteren.doevstream.feature.settings.legal

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** Where the legal documents are published: `<base>/<slug>.<lang>.json`. */
internal const val LEGAL_BASE_URL = "https://legal.app.example"

/** One heading and its text. */
data class LegalSection(val heading: String, val body: String)

/** A legal document in one language. */
data class LegalDocument(
    val doc: LegalDocId,
    val language: String,
    val title: String,
    val updated: String,
    val sections: List<LegalSection>,
)

/**
 * Fetches the Terms and the Privacy Policy from the legal host, in the asked language or else in
 * English. The last copy fetched of each is kept in the app's files, so a document read once
 * still opens offline.
 */
class LegalRepository(
    private val context: Context,
    private val http: OkHttpClient,
) {
    private val dir: File get() = File(context.filesDir, "legal")

    /** The document in [language], else in English; null when neither is reachable nor kept. */
    suspend fun load(doc: LegalDocId, language: String): LegalDocument? = withContext(Dispatchers.IO) {
        val languages = listOf(language.substringBefore('-').lowercase(), "en").distinct()
        for (lang in languages) {
            fetch(doc, lang)?.let { return@withContext it }
        }
        languages.firstNotNullOfOrNull { lang -> kept(doc, lang) }
    }

    private fun fetch(doc: LegalDocId, lang: String): LegalDocument? = runCatching {
        val request = Request.Builder().url("$LEGAL_BASE_URL/${doc.slug}.$lang.json").build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@runCatching null
            val text = response.body.string()
            val parsed = parse(doc, lang, text) ?: return@runCatching null
            dir.mkdirs()
            File(dir, "${doc.slug}.$lang.json").writeText(text)
            parsed
        }
    }.getOrNull()

    private fun kept(doc: LegalDocId, lang: String): LegalDocument? =
        File(dir, "${doc.slug}.$lang.json").takeIf { it.exists() }?.let { parse(doc, lang, it.readText()) }

    private fun parse(doc: LegalDocId, lang: String, text: String): LegalDocument? = runCatching {
        val root = JSONObject(text)
        val sections = root.getJSONArray("sections")
        LegalDocument(
            doc = doc,
            language = lang,
            title = root.getString("title"),
            updated = root.optString("updated"),
            sections = (0 until sections.length()).map {
                val s = sections.getJSONObject(it)
                LegalSection(s.optString("heading"), s.optString("body"))
            },
        )
    }.getOrNull()
}
