package com.norteren.doevstream.feature.livetv.player

import android.content.Context
import android.view.accessibility.CaptioningManager

/**
 * Whether the user has captions enabled in the system accessibility
 * settings. Any failure to query the captioning service yields false.
 */
fun captionsWanted(context: Context): Boolean = try {
    (context.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager).isEnabled
} catch (_: Throwable) {
    // A missing captioning service fails the cast and lands here too.
    false
}
