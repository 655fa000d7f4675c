package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.iptv.data.IptvRedact

/** How an extra XMLTV guide is listed: its address without the scheme, credentials masked. */
internal fun guideLabel(url: String): String =
    IptvRedact.url(url.trim()).substringAfter("://")
