// Stand-in for TMDB's API v3 (api.themoviedb.org/3): /find by IMDb id, movie and show details,
// videos, recommendations, credits, images (a placeholder backdrop, logo and poster), watch providers, external ids, release dates (certifications)
// and TV content ratings, now playing, trending, search, discover (providers, genres, languages,
// dates, release types, certifications, vote counts; sorted and paged), and people (details,
// combined credits, popular, search). Worked out from stubs/data/stremio/titles.json (names,
// overviews, genres, cast, trailers in English) and stubs/data/tmdb (TMDB ids, translations,
// ratings, providers, people). Every request needs the app's key (the `api_key` query parameter
// of tv.BuildConfig.TMDB_API_KEY, or its read access token as a Bearer token): else 401. Images
// named here (poster_path, profile_path, logo_path) are served by image.tmdb.org (FilesStandIn).
package stubs

import com.norteren.doevstream.tv.BuildConfig
import java.io.File
import java.time.LocalDate
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse

/**
 * Answers GET requests under /3 on the TMDB host: it checks the key first and the page range
 * second, then picks a builder by path segments, and answers null for any path it does not handle.
 * Each title joins a record from data/tmdb with the Stremio record that has the same IMDb id.
 * Titles and people are built from these records through item and personBase. Lists are cut into
 * pages by the data's fixed pageSize. `today` can be changed between calls and moves the
 * now_playing window.
 */
class TmdbStandIn(standIn: StandIn) : Host {

    companion object {
        const val HOST = "api.themoviedb.org"
    }

    /** One title: its TMDB record and its Stremio record (same IMDb id). */
    private class Title(val tmdb: JsonObject, val meta: JsonObject) {
        val id = tmdb["id"]!!.jsonPrimitive.int
        val type = tmdb.str("media_type")!!
        val imdb = tmdb.str("imdb_id")!!
        val movie get() = type == "movie"
        val popularity = tmdb["popularity"]!!.jsonPrimitive.double
        val date: String = tmdb.str("date") ?: meta["seasons"]!!.jsonArray[0].jsonObject.str("firstAired")!!
        val adult = tmdb["adult"]?.jsonPrimitive?.booleanOrNull ?: false
        fun names(key: String) = meta[key]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
        fun translation(lang: String) = (tmdb["translations"] as? JsonObject)?.get(lang) as? JsonObject
        fun name(lang: String) = translation(lang)?.str("title")?.takeIf { it.isNotBlank() } ?: meta.str("name")!!
        fun overview(lang: String) = if (lang == "en") meta.str("description")!! else translation(lang)?.str("overview").orEmpty()
        fun releases(country: String?): List<JsonObject> = (tmdb["release_dates"] as? JsonObject).orEmpty()
            .filterKeys { country == null || it == country }.values.flatMap { it.jsonArray.map { r -> r.jsonObject } }
    }

    private val dir = File(standIn.dataDir, "data/tmdb")
    private val data = readJson(File(dir, "titles.json")).jsonObject
    private val pageSize = data["pageSize"]!!.jsonPrimitive.int
    private val titles: List<Title> = run {
        val stremio = readJson(File(standIn.dataDir, "data/stremio/titles.json")).jsonObject
        val metas = (stremio["movies"]!!.jsonArray + stremio["series"]!!.jsonArray).map { it.jsonObject }.associateBy { it.str("id") }
        data["titles"]!!.jsonArray.map { it.jsonObject }.map { Title(it, metas[it.str("imdb_id")]!!) }
    }
    private val people: List<JsonObject> = readJson(File(dir, "people.json")).jsonObject["people"]!!.jsonArray.map { it.jsonObject }
    private val providers = data["providers"]!!.jsonArray.map { it.jsonObject }.associateBy { it["provider_id"]!!.jsonPrimitive.int }

    /** The stand-in's date: now_playing lists the theatrical releases of the weeks up to it. */
    @Volatile
    var today: LocalDate = LocalDate.parse(data.str("today"))

    override fun answer(call: Call): MockResponse? {
        val s = call.segments
        if (call.method != "GET" || s.firstOrNull() != "3") return null
        if (call.query("api_key") != BuildConfig.TMDB_API_KEY &&
            call.header("Authorization") != "Bearer ${BuildConfig.TMDB_READ_ACCESS_TOKEN}"
        ) return error(401, 7, "Invalid API key: You must be granted a valid key.")
        val p = s.drop(1)
        val lang = (call.query("language") ?: "en-US").substringBefore('-').lowercase()
        val page = call.query("page")?.let { it.toIntOrNull() ?: 0 } ?: 1
        if (page !in 1..500) return error(400, 22, "Invalid page: Pages start at 1 and max at 500. They are expected to be an integer.")
        return when {
            p.size == 2 && p[0] == "find" -> find(p[1], call.query("external_source"), lang)
            p.size >= 2 && p[0] in setOf("movie", "tv") && p[1].toIntOrNull() != null -> {
                val t = titles.find { it.type == p[0] && it.id == p[1].toInt() } ?: return notFound()
                titleResource(t, p.drop(2), call, lang, page)
            }
            p == listOf("movie", "now_playing") -> nowPlaying(call.query("region"), lang, page)
            // "day" and "week" give the same list here, sorted by the data's fixed popularity,
            // whereas TMDB's two time windows rank titles differently.
            p.size == 3 && p[0] == "trending" && p[2] in setOf("day", "week") ->
                titles.filter { p[1] == "all" || it.type == p[1] }.sortedByDescending { it.popularity }
                    .let { list -> paged(list.map { item(it, lang, withType = true) }, page) }
            p.size == 2 && p[0] == "search" && p[1] in setOf("movie", "tv") -> {
                val q = call.query("query")?.trim()?.lowercase().orEmpty()
                titles.filter { t -> t.type == p[1] && q.isNotEmpty() && (listOf("en", lang).any { q in t.name(it).lowercase() }) }
                    .sortedByDescending { it.popularity }.let { list -> paged(list.map { item(it, lang) }, page) }
            }
            p == listOf("search", "person") -> {
                val q = call.query("query")?.trim()?.lowercase().orEmpty()
                paged(people.filter { q.isNotEmpty() && q in it.str("name")!!.lowercase() }.map { person(it, lang) }, page)
            }
            p == listOf("person", "popular") ->
                paged(people.sortedByDescending { it["popularity"]!!.jsonPrimitive.double }.map { person(it, lang) }, page)
            p.size in 2..3 && p[0] == "person" && p[1].toIntOrNull() != null -> {
                val who = people.find { it["id"]!!.jsonPrimitive.int == p[1].toInt() } ?: return notFound()
                when (p.getOrNull(2)) {
                    null -> ok(personDetails(who, lang))
                    "combined_credits" -> ok(combinedCredits(who, lang))
                    else -> null
                }
            }
            p.size == 2 && p[0] == "discover" && p[1] in setOf("movie", "tv") -> discover(p[1], call, lang, page)
            else -> null
        }
    }

    private fun find(externalId: String, source: String?, lang: String): MockResponse {
        val found = if (source == "imdb_id") titles.filter { it.imdb == externalId } else emptyList()
        return ok(buildJsonObject {
            put("movie_results", JsonArray(found.filter { it.movie }.map { item(it, lang, withType = true) }))
            put("person_results", JsonArray(emptyList()))
            put("tv_results", JsonArray(found.filter { !it.movie }.map { item(it, lang, withType = true) }))
            put("tv_episode_results", JsonArray(emptyList()))
            put("tv_season_results", JsonArray(emptyList()))
        })
    }

    private fun titleResource(t: Title, rest: List<String>, call: Call, lang: String, page: Int): MockResponse? = when (rest) {
        emptyList<String>() -> ok(details(t, lang))
        listOf("videos") -> {
            // Videos in the request's language plus those of include_video_language ("null": no language).
            val langs = setOf(lang) + call.query("include_video_language")?.split(',')?.map { it.trim() }.orEmpty()
            ok(buildJsonObject { put("id", t.id); put("results", JsonArray(videos(t).filter { (it.str("iso_639_1") ?: "null") in langs })) })
        }
        // Recommendations here are titles of the same type that share a genre, most shared genres
        // first and then by popularity, so they need not match the lists TMDB computes itself.
        listOf("recommendations") -> {
            val genres = genreIds(t).toSet()
            paged(titles.filter { it !== t && it.type == t.type && genreIds(it).any { g -> g in genres } }
                .sortedWith(compareByDescending<Title> { genreIds(it).count { g -> g in genres } }.thenByDescending { it.popularity })
                .map { item(it, lang, withType = true) }, page)
        }
        listOf("credits") -> ok(buildJsonObject {
            put("id", t.id)
            val characters = t.tmdb["characters"]!!.jsonArray.map { it.jsonPrimitive.content }
            put("cast", JsonArray(t.names("cast").mapIndexedNotNull { i, name ->
                personNamed(name)?.let { castEntry(it, characters.getOrNull(i).orEmpty(), i, "${t.type}-${t.id}-cast-$i") }
            }))
            // Crew holds only the directors, each with job Director, where TMDB lists the title's
            // full crew with every job.
            put("crew", JsonArray(t.names("director").mapIndexedNotNull { i, name ->
                personNamed(name)?.let { crewEntry(it, "${t.type}-${t.id}-crew-$i") }
            }))
        })
        listOf("watch", "providers") -> ok(buildJsonObject {
            put("id", t.id)
            put("results", JsonObject(watchRegions(t).mapValues { (region, offers) ->
                JsonObject(mapOf("link" to JsonPrimitive("https://www.themoviedb.org/${t.type}/${t.id}/watch?locale=$region")) +
                    offers.mapValues { (_, ids) -> JsonArray(ids.mapIndexed { i, id -> provider(id, i + 1) }) })
            }))
        })
        listOf("external_ids") -> ok(buildJsonObject { put("id", t.id); put("imdb_id", t.imdb) })
        // One backdrop (no language), logo and poster (English) each, as the placeholder image.
        listOf("images") -> ok(buildJsonObject {
            put("id", t.id)
            listOf("backdrops" to "backdrop", "logos" to "logo", "posters" to "poster").forEach { (kind, name) ->
                put(kind, JsonArray(listOf(buildJsonObject {
                    put("aspect_ratio", 1.778); put("height", 720); put("width", 1280)
                    put("iso_639_1", if (name == "backdrop") null else "en"); put("file_path", "/standin-${t.type}-${t.id}-$name.jpg")
                    put("vote_average", 0); put("vote_count", 0)
                })))
            }
        })
        listOf("release_dates") -> if (!t.movie) null else ok(buildJsonObject {
            put("id", t.id)
            put("results", JsonArray((t.tmdb["release_dates"] as JsonObject).map { (country, list) ->
                buildJsonObject {
                    put("iso_3166_1", country)
                    put("release_dates", JsonArray(list.jsonArray.map { r ->
                        val o = r.jsonObject
                        buildJsonObject {
                            put("certification", o.str("certification")); put("descriptors", JsonArray(emptyList()))
                            put("iso_639_1", ""); put("note", o.str("note").orEmpty())
                            put("release_date", o.str("release_date") + "T00:00:00.000Z"); put("type", o["type"]!!)
                        }
                    }))
                }
            }))
        })
        listOf("content_ratings") -> if (t.movie) null else ok(buildJsonObject {
            put("id", t.id)
            put("results", JsonArray((t.tmdb["content_ratings"] as JsonObject).map { (country, rating) ->
                buildJsonObject { put("descriptors", JsonArray(emptyList())); put("iso_3166_1", country); put("rating", rating) }
            }))
        })
        else -> null
    }

    private fun nowPlaying(region: String?, lang: String, page: Int): MockResponse {
        val from = today.minusDays(data["nowPlayingDays"]!!.jsonPrimitive.int.toLong())
        val playing = titles.filter { t ->
            t.movie && t.releases(region).any {
                it["type"]!!.jsonPrimitive.int in 2..3 && LocalDate.parse(it.str("release_date")).let { d -> d in from..today }
            }
        }.sortedByDescending { it.popularity }
        return paged(playing.map { item(it, lang) }, page, buildJsonObject { put("maximum", today.toString()); put("minimum", from.toString()) })
    }

    /** discover/movie and discover/tv: the filters and sort orders of TMDB's discover on the data. */
    private fun discover(type: String, call: Call, lang: String, page: Int): MockResponse {
        val q = call::query
        val movie = type == "movie"
        val dateKey = if (movie) "primary_release_date" else "first_air_date"
        var list = titles.filter { it.type == type }
        if (q("include_adult") != "true") list = list.filterNot { it.adult }
        q("with_watch_providers")?.let { f ->
            val region = q("watch_region")
            list = list.filter { t ->
                val offered = watchRegions(t).filterKeys { region == null || it == region }.values.flatMap { it.values.flatten() }.toSet()
                anyOrAll(f) { it.toIntOrNull() in offered }
            }
        }
        q("with_genres")?.let { f -> list = list.filter { t -> anyOrAll(f) { it.toIntOrNull() in genreIds(t) } } }
        q("without_genres")?.let { f -> list = list.filter { t -> f.split(',', '|').none { it.toIntOrNull() in genreIds(t) } } }
        q("with_original_language")?.let { l -> list = list.filter { (it.tmdb.str("original_language") ?: "en") == l } }
        q("vote_count.gte")?.toIntOrNull()?.let { n -> list = list.filter { it.tmdb["vote_count"]!!.jsonPrimitive.int >= n } }
        q("vote_average.gte")?.toDoubleOrNull()?.let { n -> list = list.filter { it.tmdb["vote_average"]!!.jsonPrimitive.double >= n } }
        q("$dateKey.gte")?.let { d -> list = list.filter { it.date >= d } }
        q("$dateKey.lte")?.let { d -> list = list.filter { it.date <= d } }
        if (movie) {
            q("with_release_type")?.let { f ->
                list = list.filter { t -> anyOrAll(f) { rt -> t.releases(q("region")).any { it["type"]!!.jsonPrimitive.int == rt.toIntOrNull() } } }
            }
            val country = q("certification_country")
            val ranks = country?.let { (data["certifications"] as JsonObject)[it]?.jsonArray?.map { c -> c.jsonPrimitive.content } }
            if (ranks != null) {
                fun rank(t: Title) = t.releases(country).mapNotNull { it.str("certification")?.takeIf { c -> c.isNotBlank() } }
                    .map { ranks.indexOf(it) }.filter { it >= 0 }
                q("certification")?.let { c -> list = list.filter { t -> c.split('|').any { ranks.indexOf(it) in rank(t) } } }
                q("certification.lte")?.let { c -> list = list.filter { t -> rank(t).any { it <= ranks.indexOf(c) } } }
                q("certification.gte")?.let { c -> list = list.filter { t -> rank(t).any { it >= ranks.indexOf(c) } } }
            }
        }
        val sort = q("sort_by") ?: "popularity.desc"
        val key: (Title) -> Comparable<*> = when (sort.substringBeforeLast('.')) {
            "primary_release_date", "release_date", "first_air_date" -> { t -> t.date }
            "vote_average" -> { t -> t.tmdb["vote_average"]!!.jsonPrimitive.double }
            "vote_count" -> { t -> t.tmdb["vote_count"]!!.jsonPrimitive.int }
            "title", "original_title", "name", "original_name" -> { t -> t.name("en") }
            else -> { t -> t.popularity }
        }
        val ascending = compareBy(key)
        list = list.sortedWith(if (sort.endsWith(".asc")) ascending else ascending.reversed())
        return paged(list.map { item(it, lang) }, page)
    }

    /** A filter value with "|" (any of) or "," (all of). */
    private fun anyOrAll(filter: String, matches: (String) -> Boolean): Boolean =
        if ('|' in filter) filter.split('|').any(matches) else filter.split(',').all(matches)

    private fun genreIds(t: Title): List<Int> {
        val map = (data["genres"] as JsonObject)[t.type] as JsonObject
        return t.names("genres").mapNotNull { map[it]?.jsonPrimitive?.int }.distinct()
    }

    private fun genreName(id: Int, lang: String): String {
        val names = (data["genreNames"] as JsonObject)[id.toString()]!!.jsonObject
        return (names[lang] ?: names["en"])!!.jsonPrimitive.content
    }

    /** Region → monetization type ("flatrate", "ads", "free") → provider ids. */
    private fun watchRegions(t: Title): Map<String, Map<String, List<Int>>> =
        (t.tmdb["watch_providers"] as? JsonObject).orEmpty().mapValues { (_, offers) ->
            offers.jsonObject.mapValues { (_, ids) -> ids.jsonArray.map { it.jsonPrimitive.int } }
        }

    private fun provider(id: Int, priority: Int) = buildJsonObject {
        put("logo_path", "/standin-provider-$id.jpg"); put("provider_id", id)
        put("provider_name", providers[id]?.str("provider_name")); put("display_priority", priority)
    }

    private fun images(t: Title) = mapOf(
        "poster_path" to JsonPrimitive("/standin-${t.type}-${t.id}-poster.jpg"),
        "backdrop_path" to JsonPrimitive("/standin-${t.type}-${t.id}-backdrop.jpg"),
    )

    /** A title as TMDB's lists give it (discover, search, find, trending, recommendations). */
    private fun item(t: Title, lang: String, withType: Boolean = false): JsonObject {
        val names = if (t.movie) {
            mapOf("title" to t.name(lang), "original_title" to t.name("en"), "release_date" to t.date)
        } else {
            mapOf("name" to t.name(lang), "original_name" to t.name("en"), "first_air_date" to t.date)
        }
        return JsonObject(names.mapValues { JsonPrimitive(it.value) } + images(t) + buildJsonObject {
            put("id", t.id); put("adult", t.adult); put("overview", t.overview(lang))
            put("original_language", t.tmdb.str("original_language") ?: "en")
            put("genre_ids", JsonArray(genreIds(t).map { JsonPrimitive(it) }))
            listOf("popularity", "vote_average", "vote_count").forEach { put(it, t.tmdb[it]!!) }
            if (withType) put("media_type", t.type)
        })
    }

    private fun details(t: Title, lang: String): JsonObject {
        val base = item(t, lang).filterKeys { it != "genre_ids" }
        val extra = buildJsonObject {
            // Movies always get status "Released" and every title gets an empty tagline and
            // homepage, where TMDB gives each title's own; a series counts as returning only when
            // its Stremio releaseInfo ends in an open dash.
            put("imdb_id", t.imdb); put("status", if (t.movie) "Released" else if (t.meta.str("releaseInfo")!!.endsWith("–")) "Returning Series" else "Ended")
            put("tagline", ""); put("homepage", "")
            put("genres", JsonArray(genreIds(t).map { id -> buildJsonObject { put("id", id); put("name", genreName(id, lang)) } }))
            if (t.movie) {
                put("runtime", t.meta.str("runtime")?.substringBefore(' ')?.toIntOrNull())
            } else {
                val seasons = t.meta["seasons"]!!.jsonArray.map { it.jsonObject }
                put("number_of_seasons", seasons.size)
                put("number_of_episodes", seasons.sumOf { it["episodes"]!!.jsonArray.size })
                put("seasons", JsonArray(seasons.map { s ->
                    buildJsonObject {
                        val n = s["season"]!!.jsonPrimitive.int
                        put("season_number", n); put("name", "Season $n"); put("air_date", s.str("firstAired"))
                        put("episode_count", s["episodes"]!!.jsonArray.size)
                    }
                }))
            }
        }
        return JsonObject(base + extra)
    }

    /** The title's trailers (stubs/data/stremio), as TMDB's YouTube videos in English. */
    private fun videos(t: Title): List<JsonObject> = t.meta["trailers"]!!.jsonArray.map { it.jsonObject }.map { v ->
        buildJsonObject {
            // Every video is marked official, English and US, and is dated to the title's date,
            // unlike TMDB, which gives each video's own values.
            put("id", "standin-${v.str("source")}"); put("key", v.str("source")); put("name", "Official ${v.str("type")}")
            put("site", "YouTube"); put("size", 1080); put("type", v.str("type")); put("official", true)
            put("iso_639_1", "en"); put("iso_3166_1", "US"); put("published_at", t.date + "T00:00:00.000Z")
        }
    }

    private fun personNamed(name: String) = people.find { it.str("name") == name }

    private fun personBase(p: JsonObject) = buildJsonObject {
        // Gender is fixed at 0 and adult at false for every person, where TMDB gives each person's
        // recorded values.
        put("id", p["id"]!!); put("name", p.str("name")); put("adult", false); put("gender", 0)
        put("known_for_department", p.str("known_for_department")); put("popularity", p["popularity"]!!)
        put("profile_path", "/standin-person-${p["id"]!!.jsonPrimitive.int}.jpg")
    }

    private fun castEntry(p: JsonObject, character: String, order: Int, creditId: String) =
        JsonObject(personBase(p) + buildJsonObject {
            put("character", character); put("order", order); put("credit_id", creditId); put("original_name", p.str("name"))
        })

    private fun crewEntry(p: JsonObject, creditId: String) = JsonObject(personBase(p) + buildJsonObject {
        put("job", "Director"); put("department", "Directing"); put("credit_id", creditId); put("original_name", p.str("name"))
    })

    /** A person in the popular and search lists, with the titles they are known for. */
    private fun person(p: JsonObject, lang: String) = JsonObject(personBase(p) + buildJsonObject {
        put("known_for", JsonArray(creditsOf(p).map { it.first }.distinct().sortedByDescending { it.popularity }.take(3).map { item(it, lang, withType = true) }))
    })

    /** Titles a person is in: (title, character index in cast, or -1 for directing). */
    private fun creditsOf(p: JsonObject): List<Pair<Title, Int>> {
        val name = p.str("name")!!
        return titles.flatMap { t ->
            val cast = t.names("cast").indexOf(name).takeIf { it >= 0 }?.let { listOf(t to it) }.orEmpty()
            cast + if (name in t.names("director")) listOf(t to -1) else emptyList()
        }
    }

    private fun personDetails(p: JsonObject, lang: String) = JsonObject(personBase(p) + buildJsonObject {
        put("biography", if (lang == "en") p.str("biography").orEmpty() else "")
        put("birthday", p.str("birthday")); put("deathday", p.str("deathday")); put("place_of_birth", p.str("place_of_birth"))
        // also_known_as is always empty and imdb_id and homepage are always null, unlike TMDB,
        // which fills them from the person's record.
        put("also_known_as", JsonArray(emptyList())); put("imdb_id", null as String?); put("homepage", null as String?)
    })

    private fun combinedCredits(p: JsonObject, lang: String): JsonObject {
        val (cast, crew) = creditsOf(p).partition { it.second >= 0 }
        return buildJsonObject {
            put("id", p["id"]!!)
            put("cast", JsonArray(cast.map { (t, i) ->
                val character = t.tmdb["characters"]!!.jsonArray.getOrNull(i)?.jsonPrimitive?.content.orEmpty()
                JsonObject(item(t, lang, withType = true) + buildJsonObject {
                    put("character", character); put("order", i); put("credit_id", "${t.type}-${t.id}-cast-$i")
                })
            }))
            put("crew", JsonArray(crew.map { (t, _) ->
                JsonObject(item(t, lang, withType = true) + buildJsonObject {
                    put("job", "Director"); put("department", "Directing"); put("credit_id", "${t.type}-${t.id}-crew")
                })
            }))
        }
    }

    /** One page of [items] in TMDB's list shape. */
    private fun paged(items: List<JsonObject>, page: Int, dates: JsonObject? = null): MockResponse = ok(buildJsonObject {
        if (dates != null) put("dates", dates)
        put("page", page)
        put("results", JsonArray(items.drop((page - 1) * pageSize).take(pageSize)))
        put("total_pages", (items.size + pageSize - 1) / pageSize)
        put("total_results", items.size)
    })

    private fun ok(body: JsonElement) = jsonResponse(200, body)

    private fun notFound() = error(404, 34, "The resource you requested could not be found.")

    private fun error(code: Int, status: Int, message: String) = jsonResponse(code, buildJsonObject {
        put("success", false); put("status_code", status); put("status_message", message)
    })
}
