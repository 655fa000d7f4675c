package com.norteren.doevstream.core.network.api

import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.model.StreamObject
import java.time.Instant
import java.time.ZoneOffset
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.withTimeout

/**
 * Sanity-checks provider streams against what was asked for.
 *
 * The checks below are purely lexical: they compare the title/episode a provider
 * put in a stream's filename/title (and the stream id we built) against the title
 * and episode data Cinemeta has for it.
 */

private const val DISC_RELEASE_MIN_AGE_MS = 10_368_000_000L

private val REQUESTED_EPISODE = Regex("""^.*:(\d+):(\d+)$""")
// "Show.Name.S01E02", "Show Name - 1x02", ...
private val TITLE_AND_EPISODE =
    Regex("""(?i)^(?<title>.*?)[._\s-]*(?:S(?<s1>\d{1,2})E(?<e1>\d{1,3})|(?<s2>\d{1,2})x(?<e2>\d{1,3}))(?!\d)""")

// ---- metadata hints fetched from Cinemeta ----

private val hintCache = ConcurrentHashMap<String, MetaFull>()

/** Episode hints for a stream id like `tt0944947:8:1`; the show's metadata is cached. */
internal suspend fun fetchEpisodeHint(service: StremioAddonService, streamId: String): EpisodeHint? {
    val parts = streamId.split(':')
    if (parts.size < 3) return null
    val imdb = parts[0]
    val season = parts[1].toIntOrNull() ?: return null
    val episode = parts[2].toIntOrNull() ?: return null
    // Only successful fetches are cached; failures and timeouts are retried on the next call. The
    // map is keyed by the bare id for both series and movies.
    val meta = hintCache[imdb] ?: runCatching {
        withTimeout(8_000) {
            service.getMeta("https://v3-cinemeta.strem.io/meta/series/$imdb.json").meta
        }
    }.getOrNull()?.also { hintCache[imdb] = it } ?: return null
    // With no matching video the hint still carries the show year, but no episode title or air
    // date.
    val video = meta.videos?.firstOrNull { it.season == season && it.episode == episode }
    return EpisodeHint(
        showStartYear = metaYear(meta),
        episodeTitle = video?.name ?: video?.title,
        releasedEpochMs = video?.released?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() },
    )
}

/** Year + title for a movie (bare IMDb id, no season/episode suffix); `null` for ids with a suffix. */
internal suspend fun fetchMovieHint(service: StremioAddonService, streamId: String): MovieHint? {
    if (streamId.isBlank() || streamId.contains(':')) return null
    val meta = hintCache[streamId] ?: runCatching {
        withTimeout(8_000) {
            service.getMeta("https://v3-cinemeta.strem.io/meta/movie/$streamId.json").meta
        }
    }.getOrNull()?.also { hintCache[streamId] = it } ?: return null
    return MovieHint(meta.name, metaYear(meta))
}

private val YEAR = Regex("""(?<!\d)(19[5-9]\d|20[0-4]\d)(?!\d)""")
/**
 * The lookarounds keep resolutions like "1920x1080" and "2000p" from reading as years. This
 * pattern covers 1900–2049, while YEAR starts at 1950.
 */
private val MOVIE_YEAR = Regex("""(?<![\dx])(19\d\d|20[0-4]\d)(?![\dxp])""")
private val DISC_TAG = Regex("""(?i)(?<![a-z])(blu-?ray|bdrip|brrip|bdremux|remux)(?![a-z])""")
private val EPISODE_TAG = Regex("""(?i)(?:S\d{1,2}E\d{1,3}|\d{1,2}x\d{1,3})(?!\d)""")

/**
 * True when a release name looks like a different movie than the one described by [hint].
 *
 * A year in the release name decides on its own; without one, the title words are compared.
 */
internal fun looksLikeAnotherMovie(text: String, hint: MovieHint): Boolean {
    /** True when [words] contains [target] back-to-back somewhere. */
    fun contiguous(words: List<String>, target: List<String>): Boolean =
        target.isNotEmpty() && words.windowed(target.size, 1).any { it == target }

    val hintYear = hint.year
    val releaseYears = MOVIE_YEAR.findAll(text).map { it.value.toInt() }.toList()
    // Year path: a year in the filename counts as ours within ±1 of the expected year.
    if (hintYear != null && releaseYears.isNotEmpty()) {
        // Any single year in range clears the release. Example: hint 2019 accepts 2018, 2019 or
        // 2020.
        return releaseYears.none { it in (hintYear - 1)..(hintYear + 1) }
    }
    // Title path: the release is ours when the title words appear back-to-back in it,
    // or the leading part of the title (before ':' or " - ") does, if it has two or more words.
    val title = hint.title ?: return false
    if (title.isBlank()) return false
    val titleWords = titleWords(title)
    if (titleWords.isEmpty()) return false
    val textWords = titleWords(text)
    if (contiguous(textWords, titleWords)) return false
    // substringBefore with a "" default yields "" when the separator is absent. Example: "Star
    // Wars: Episode IV" gives "star wars".
    val mainShort = title.substringBefore(':', "").ifBlank { title.substringBefore(" - ", "") }
    val mainTitleWords = titleWords(mainShort)
    // A one-word lead like "Mission" from "Mission: Impossible" is too loose to count.
    if (mainTitleWords.size >= 2 && contiguous(textWords, mainTitleWords)) return false
    // Titles whose words run together in the release ("LiloStitch") match once all words are joined.
    val smooshed = textWords.joinToString("")
    // Example: "Lilo & Stitch" joins to "lilostitch", which matches "LiloStitch".
    if (smooshed.contains(titleWords.joinToString("")) ||
        (mainTitleWords.size >= 2 && smooshed.contains(mainTitleWords.joinToString(""))))
        return false
    return true
}

/** True when a release name looks like it belongs to a different show or episode than [hint]. */
internal fun looksLikeAnotherShow(text: String, hint: EpisodeHint, nowMs: Long): Boolean {
    // Everything before the episode tag is the show's release-name title.
    val episodeTag = EPISODE_TAG.find(text)
    // Without an episode tag the prefix is empty, so the year check never fires.
    val prefix = episodeTag?.let { text.substring(0, it.range.first) } ?: ""

    val s1Year = hint.showStartYear
    if (s1Year != null) {
        // A year in the title part is foreign only when it is more than one year off the
        // premiere year and is neither the episode's air year nor the year before it.
        val neighbourYear = hint.releasedEpochMs?.let {
            Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).year
        }

        fun foreignYear(year: Int): Boolean {
            if (year in (s1Year - 1)..(s1Year + 1)) return false
            // Also accepts the air year and the year before it. Example: premiere 2011 and air
            // date in 2019 accept 2010–2012 and 2018–2019, so 2020 is foreign.
            if (neighbourYear != null && year in (neighbourYear - 1)..neighbourYear) return false
            return true
        }

        if (YEAR.findAll(prefix).any { foreignYear(it.value.toInt()) })
            return true
    }

    val aired = hint.releasedEpochMs
    if (aired != null) {
        // A negative age (air date after nowMs) is outside the range and never counts.
        val ageMs = nowMs - aired
        // A disc release of an episode that aired less than 120 days ago is taken as a mismatch.
        if (ageMs in 0 until DISC_RELEASE_MIN_AGE_MS &&
            DISC_TAG.containsMatchIn(text)
        )
            return true
    }

    // Compare the episode-title words in the release name against the official episode title.
    val episodeTitle = hint.episodeTitle
    val titleWords = episodeTitle?.let { titleWords(it) }
        ?.takeIf { it.isNotEmpty() && !isGenericEpisodeTitle(it) }
    if (titleWords != null && episodeTag != null) {
        // The span between the tag and the first tech/year token is the episode-title slot.
        val after = text.substring(episodeTag.range.last + 1)
            .substringBefore('(').substringBefore('[')
            .split(Regex("[._\\s-]+")).filter { it.isNotBlank() }
            .takeWhile { !(TECH_TOKEN.matches(it) || YEAR.matches(it)) }
        val streamWords = after.flatMap { titleWords(it) }
        // Needs shared words to be at least half of the smaller distinct set. Example: release
        // words "lost in rain" against title "the rains of castamere" gives 1 shared; 1 * 2 = 2 <
        // min(3, 4) = 3, so it reports a mismatch. A single release word never decides.
        if (streamWords.size >= 2 &&
            streamWords.intersect(titleWords.toSet()).size * 2 < minOf(streamWords.toSet().size, titleWords.toSet().size)
        ) return true
    }
    return false
}

/** Year of an item: the first four-digit run in `releaseInfo`, else `year`. */
internal fun metaYear(full: MetaFull): Int? {
    // Example: "2011–2019" gives 2011. The return leaves metaYear from inside the let.
    full.releaseInfo?.let { """\d{4}""".toRegex().find(it)?.value?.toIntOrNull()?.let { y -> return y } }
    return full.year
}

/** Generic titles like "Episode 6" or "Part 2", too bare to compare against. */
private fun isGenericEpisodeTitle(words: List<String>): Boolean =
    words.size <= 2 &&
        (words.firstOrNull() in setOf("episode", "chapter", "part"))

/**
 * True when a stream looks mislabeled: its filename names another season/episode or another
 * show title than requested, or it looks like another show ([hint]) or another movie ([movie]).
 */
fun streamLooksMislabeled(
    stream: StreamObject,
    streamId: String,
    expectedTitle: String?,
    hint: EpisodeHint? = null,
    nowMs: Long = System.currentTimeMillis(),
    movie: MovieHint? = null,
): Boolean {
    if (nameOrEpisodeMismatch(stream, streamId, expectedTitle)) return true
    // The filename wins over the description, then the title. Without any text the stream is not
    // flagged.
    val text = stream.behaviorHints?.filename ?: stream.description ?: stream.title ?: return false
    if (hint != null && looksLikeAnotherShow(text, hint, nowMs)) return true
    return movie != null && looksLikeAnotherMovie(text, movie)
}

private fun nameOrEpisodeMismatch(stream: StreamObject, streamId: String, expectedTitle: String?): Boolean {
    fun normalize(s: String): String =
        s.replace(Regex("['’]"), "").replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim().lowercase()

    // Uses the last two numeric fields. A bare movie id gives nulls, which skips the number check.
    val requested = REQUESTED_EPISODE.find(streamId)
    val wantedSeason = requested?.groupValues?.get(1)?.toIntOrNull()
    val wantedEpisode = requested?.groupValues?.get(2)?.toIntOrNull()
    val text = stream.behaviorHints?.filename ?: stream.description ?: stream.title ?: return false
    val named = TITLE_AND_EPISODE.find(text) ?: return false
    val g = named.groups
    val releaseTitle = g["title"]?.value ?: ""
    val season = (g["s1"]?.value ?: g["s2"]?.value)
    val episode = (g["e1"]?.value ?: g["e2"]?.value)

    // Number check: if the filename declares a season/episode that differs from the request, it's wrong.
    if (wantedSeason != null && wantedEpisode != null && season != null && episode != null
        && (season.toInt() != wantedSeason || episode.toInt() != wantedEpisode)
    ) return true

    // Name check: the title before the episode tag must contain the expected title's words back-to-back.
    if (expectedTitle.isNullOrBlank()) return false
    val release = normalize(releaseTitle)
    val expected = normalize(expectedTitle)
    // A blank release title means the filename starts at the episode tag.
    if (release.isBlank() || release == expected) return false // no name given, or it matches ⇒ fine
    val wanted = release.split(Regex("\\s+"))
    val want = expected.split(Regex("\\s+"))
    // When the release title has fewer words than the expected title, no window exists and this
    // reports a mismatch.
    return wanted.windowed(want.size, 1).none { it == want }
}

private val WORD = Regex("[\\p{L}\\p{N}']+")
private val TECH_TOKEN = Regex(
    // Exact-token noise for the episode-title slot: stream tags, releasers, scene words.
    "(?i)^(\\d{3,4}p|4k|uhd|web|webrip|web-?dl|webdl|hdtv|hdrip|dvdrip|bluray|blu-?ray|bdrip|brrip|remux|x26[45]|h\\.?26[45]|hevc|avc|av1|hdr|hdr10|dv|dovi|sdr|amzn|nf|dsnp|atvp|hmax|max|hulu|pcok|proper|repack|internal|multi|dual|10bit|8bit|aac|ac3|eac3|ddp\\d?|dd\\d?|truehd|dts|atmos|ita|eng|french|german|spanish|lat|rus?)$",
)

private fun titleWords(s: String): List<String> =
    WORD.findAll(s.lowercase().replace(Regex("['’]"), "")).map { it.value }.toList()
