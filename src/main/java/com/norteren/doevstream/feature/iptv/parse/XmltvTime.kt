package com.norteren.doevstream.feature.iptv.parse

import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * XMLTV date handling.
 *
 * Start/stop stamps look like `yyyyMMddHHmmss +hhmm` (an empty or missing
 * offset means UTC). [LocalDateTime.parse] needs an exact-length field
 * sequence, so the stamp is right-padded to the canonical 14 digits first —
 * shorter forms down to the 8-digit date are accepted.
 */
object XmltvTime {
    private val fmt = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")

    /** Epoch millis of an XMLTV instant, or null when unparseable. */
    fun parse(raw: String?): Long? {
        if (raw.isNullOrBlank()) return null
        val s = raw.trim()
        val datePart = s.takeWhile { it.isDigit() }
        if (datePart.length < 8) return null
        // An 8-digit stamp gets six zeros, so time of day is 00:00:00. Digits beyond 14 are
        // ignored.
        val canonical = (datePart + "000000").substring(0, 14)
        val offsetPart = s.substring(datePart.length).trim()
        // +HHMM / +HH:MM — normalize to a ZoneOffset; anything else means UTC.
        val zone = Regex("""^([+-])(\d{2}):?(\d{2})""").find(offsetPart)?.let {
            val sign = if (it.groupValues[1] == "-") -1 else 1
            ZoneOffset.ofHoursMinutes(
                sign * it.groupValues[2].toInt(),
                sign * it.groupValues[3].toInt(),
            )
        } ?: ZoneOffset.UTC
        return runCatching {
            // Impossible fields such as month 13 throw inside runCatching and yield null.
            LocalDateTime.parse(canonical, fmt).toInstant(zone).toEpochMilli()
        }.getOrNull()
    }

    /**
     * Best-effort rendering of an `xmltv_ns` `episode-num` value
     * (`season.episode.part`, each 0-based, each part optional) as a textual
     * code like `S2 E5`. Returns null when nothing usable is present.
     */
    fun episodeFromNs(ns: String): String? {
        // Example: "1.4.0/1" gives "S2 E5"; the "/total" part is dropped. ".4." gives "E5" because
        // the empty season does not parse.
        val parts = ns.split('.')
        val season = parts.getOrNull(0)?.substringBefore('/')?.trim()?.toIntOrNull()
        val episode = parts.getOrNull(1)?.substringBefore('/')?.trim()?.toIntOrNull()
        return when {
            season != null && episode != null -> "S${season + 1} E${episode + 1}"
            episode != null -> "E${episode + 1}"
            season != null -> "S${season + 1}"
            else -> null
        }
    }
}
