package com.norteren.doevstream.feature.iptv.data

import com.norteren.doevstream.feature.iptv.parse.IptvKeys

private fun IptvRepository.importChannelsUniqueKey(id: String, seen: HashSet<String>, slug: String?, title: String): String {
        val base = IptvKeys.channelKey(id, slug, title, IptvKeys.MODE_LIVE)
        var key = base
        var n = 1
        // Collisions get numbered suffixes, base, base+1, base+2; seen is mutated.
        while (!seen.add(key)) key = "$base+${n++}"
        return key
    }
