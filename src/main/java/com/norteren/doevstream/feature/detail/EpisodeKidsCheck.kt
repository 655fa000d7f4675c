package com.norteren.doevstream.feature.detail

/** Whether the active profile may open an episode: still checking, allowed, or blocked (Kids profile). */
enum class EpisodeKidsCheck { PENDING, ALLOWED, BLOCKED }
