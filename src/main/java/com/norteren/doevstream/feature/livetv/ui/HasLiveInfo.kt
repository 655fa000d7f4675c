/*
 * Reports whether the live-info map holds at least one entry; an empty map gives false.
 */
package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.YouTubeLiveInfo

private suspend fun Map<String, YouTubeLiveInfo>.hasLiveInfo(): Boolean =
    isNotEmpty()
