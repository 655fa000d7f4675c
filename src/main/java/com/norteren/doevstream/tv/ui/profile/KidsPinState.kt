package com.norteren.doevstream.tv.ui.profile

/** The account's kids PIN as far as it is known: [Loading] until read, then [Known] (null hash: no PIN set). */
sealed class KidsPinState {
    object Loading : KidsPinState()
    data class Known(val hash: String?) : KidsPinState()
}
