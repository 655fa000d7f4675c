/*
 * Gathers avatar candidates from TMDB by starting every lookup concurrently inside one
 * coroutineScope, then merging the results into the avatars in the view model's state. Each
 * request is wrapped in runCatching, so a failed call adds nothing instead of stopping the others,
 * and the scope returns only once all of them have finished.
 */
package com.norteren.doevstream.tv.ui.profile

import com.norteren.doevstream.core.network.model.TmdbPerson
import kotlin.random.Random
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

internal suspend fun ProfileSelectorViewModel.loadProfileCandidates() = coroutineScope {
    val curatedNames = listOf(
        "Denzel Washington", "Viola Davis", "Lupita Nyong'o",
        "Idris Elba", "Will Smith", "Halle Berry", "Michael B. Jordan", "Zendaya",
        "Mahershala Ali", "Octavia Spencer", "Daniel Kaluuya", "Tessa Thompson", "John Boyega",
        "Letitia Wright", "Janelle Monae", "Sterling K. Brown", "Regina King",
        "Kerry Washington", "Don Cheadle", "Naomie Harris", "Donald Glover", "Issa Rae",
        "Anthony Mackie", "Lashana Lynch", "Eddie Murphy", "Whoopi Goldberg",
        "Samuel L. Jackson", "Cynthia Erivo", "Forest Whitaker", "Angela Bassett",
        "Yahya Abdul-Mateen II", "Gugu Mbatha-Raw", "Storm Reid", "Lakeith Stanfield",
        "Yara Shahidi", "Quinta Brunson", "Jamie Foxx", "Morgan Freeman", "Chiwetel Ejiofor",
        "Taraji P. Henson"
    )
    // Each regional language adds at most one person, a random pick from a popular-people page
    // chosen between 1 and 4, because nextInt excludes its upper bound.
    val regionalLanguages = listOf("hi", "ko", "ja", "es", "zh", "ar")
    val lang = activeProfileLanguage.currentTmdbLanguage.value

    val popularDeferred = async { runCatching { tmdbService.getPopularPeople(languageParam = lang) }.getOrNull() }
    val regionalDeferred = regionalLanguages.map { l ->
        async { runCatching { tmdbService.getPopularPeople(languageParam = l, page = Random.nextInt(1, 5)) }.getOrNull()?.results?.randomOrNull() }
    }
    // With 40 curated names this starts 40 searches in the profile's language and keeps only
    // results that have a non-blank profilePath. A single name can return several people.
    val curatedDeferred = curatedNames.map { name ->
        async { runCatching { tmdbService.searchPerson(name, languageParam = lang) }.getOrNull()?.results?.filter { r -> !r.profilePath.isNullOrBlank() } ?: emptyList() }
    }
    // Cartoon searches always use English and keep results even when they have no profilePath.
    val cartoonDeferred = cartoonMovieTitles.map { title ->
        async { runCatching { tmdbService.searchPerson(title, languageParam = "en") }.getOrNull()?.results ?: emptyList() }
    }

    val popular = popularDeferred.await()?.results?.filter { !it.profilePath.isNullOrBlank() } ?: emptyList()
    // Regional picks are rebuilt as TmdbPerson with only id, name and profilePath, and they are
    // not filtered on profilePath.
    val regional = regionalDeferred.awaitAll().filterNotNull().map { TmdbPerson(id = it.id, name = it.name, profilePath = it.profilePath) }
    // distinctBy keeps the first entry for each id, and named comes first, so a curated match wins
    // over the same person from the regional or popular lists.
    val named = curatedDeferred.awaitAll().flatten()
    // Cartoon results skip the id dedup and the 60 cap, so duplicates among them are kept.
    val allCartoonCharacters = cartoonDeferred.awaitAll().flatten().toMutableList()
    allCartoonCharacters.shuffle()

    // At most 60 distinct people in random order, followed by all cartoon characters
    val combined = (named + regional + popular)
        .distinctBy { it.id }
        .shuffled()
        .take(60) + allCartoonCharacters

    // If every lookup failed or came back empty, the current avatars are kept rather than
    // cleared.
    if (combined.isNotEmpty()) {
        _state.update { it.copy(avatars = combined) }
    }
}
