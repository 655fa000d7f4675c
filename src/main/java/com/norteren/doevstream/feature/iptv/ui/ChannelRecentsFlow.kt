package com.norteren.doevstream.feature.iptv.ui

/** The recents list: recent keys resolved to channels, most recent first (see IptvViewModel.byKeys). */
typealias ChannelRecentsFlow = ChannelsByKeysSecondFlow
