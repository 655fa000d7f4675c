/*
 * Republishes Watch Next recommendations once the device finishes booting, doing the work on an IO
 * coroutine while goAsync keeps the broadcast open.
 */
package com.norteren.doevstream.feature.home

import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint
class BootReceiver : Hilt_BootReceiver() {

    @Inject lateinit var tvRecommendationsManager: TvRecommendationsManager

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt-generated super call performs injection, so tvRecommendationsManager is set
        // before it is used.
        super.onReceive(context, intent)
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val pendingResult = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                tvRecommendationsManager.publishWatchNext()
            } finally {
                // finish sits in finally so the pending broadcast is released even if publishing
                // throws.
                pendingResult.finish()
            }
        }
    }
}
