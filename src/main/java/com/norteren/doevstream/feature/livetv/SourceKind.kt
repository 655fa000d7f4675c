package com.norteren.doevstream.feature.livetv

/** Kind of a Live TV source section. */
enum class SourceKind { Favorites, Recents, Free, App, Addon, Affiliates }
