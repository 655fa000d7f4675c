package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.iptv.data.GroupCount

/** An entry of the groups wheel: the group's name, channel count and first position. */
typealias GroupItem = GroupCount
