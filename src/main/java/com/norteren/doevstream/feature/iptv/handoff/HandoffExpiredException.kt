package com.norteren.doevstream.feature.iptv.handoff

/** A payload arrived for a session whose time ran out. */
class HandoffExpiredException : IllegalStateException("handoff session expired")
