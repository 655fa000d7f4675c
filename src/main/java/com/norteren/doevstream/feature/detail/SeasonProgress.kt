package com.norteren.doevstream.feature.detail

/** Per-season progress: how many episodes have been watched / how many there are in total. */
data class SeasonProgress(val watched: Int, val total: Int)
