package com.norteren.doevstream.feature.iptv.parse

/** One programme slot from an XMLTV schedule, epochs already decoded. */
data class XmltvProgramme(
    val channel: String, // XMLTV channel id it belongs to
    val startMs: Long,
    val stopMs: Long,
    val title: String,
    val subTitle: String? = null,
    val description: String? = null,
    val episode: String? = null, // textual code (e.g. "S1 E2") if present
    val rating: String? = null,
    val icon: String? = null,
)
