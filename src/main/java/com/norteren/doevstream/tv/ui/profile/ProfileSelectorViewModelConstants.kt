/*
 * Holds the timing for profile loading and a fixed list of animated film titles; the JvmName
 * annotation compiles these top-level declarations into the JVM class ProfileSelectorViewModelKt.
 */
@file:JvmName("ProfileSelectorViewModelKt")

package com.norteren.doevstream.tv.ui.profile

private const val LOAD_ATTEMPT_TIMEOUT_MS = 8_000L
private const val MAX_LOAD_RETRIES = 4
/**
 * There are four waits in milliseconds, one for each of the MAX_LOAD_RETRIES, rising from 2 to 60
 * seconds.
 */
internal val LOAD_RETRY_DELAYS_MS = longArrayOf(2_000L, 5_000L, 15_000L, 60_000L)

internal val cartoonMovieTitles = listOf(
    "Frozen",
    "Moana",
    "Encanto",
    "Tangled",
    "Brave",
    "Coco",
    "Toy Story",
    "The Incredibles",
    "Finding Nemo",
    "Finding Dory",
    "Up",
    "Inside Out",
    "The Lion King",
    "Beauty and the Beast",
    "The Little Mermaid",
    "Aladdin",
    "Mulan",
    "Lilo & Stitch",
    "Soul",
    "Turning Red",
    "Luca",
    "Zootopia",
    "Wreck-It Ralph",
    "Big Hero 6",
    "Despicable Me",
    "Minions",
    "Shrek",
    "Kung Fu Panda",
    "How to Train Your Dragon",
    "Spider-Man: Into the Spider-Verse",
    "Ratatouille",
    "WALL-E",
    "Bolt",
    "Klaus",
)
