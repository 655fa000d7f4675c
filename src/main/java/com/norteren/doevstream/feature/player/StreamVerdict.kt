package com.norteren.doevstream.feature.player

/** What a just-started stream turned out to be: a real file, not known yet, or a short placeholder. */
enum class StreamVerdict { WORKS, WAIT, PLACEHOLDER }
