package com.norteren.doevstream.feature.settings.legal

/** The legal documents the app shows; [slug] names the document on the legal host. */
enum class LegalDocId(val slug: String) {
    Terms("terms"),
    Privacy("privacy"),
}
