package com.norteren.doevstream.feature.iptv.ui

/** The favourites list: favourite keys resolved to channels in favourite order (see IptvViewModel.byKeys). */
typealias ChannelFavoritesFlow = ChannelsByKeysFirstFlow
