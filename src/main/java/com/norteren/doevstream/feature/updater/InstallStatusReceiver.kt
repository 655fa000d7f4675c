package com.norteren.doevstream.feature.updater

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import com.norteren.doevstream.core.network.SafeLog

/**
 * Receives the PackageInstaller result of an update install.
 */
class InstallStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status reads as STATUS_FAILURE, so a malformed broadcast is logged as a
        // failure, not ignored.
        when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // The system is waiting for the user to confirm the install. Re-raise the
                // confirmation dialog.
                @Suppress("DEPRECATION")
                val confirm =
                    if (Build.VERSION.SDK_INT >= 33)
                        // The typed getParcelableExtra overload exists only from API 33; older
                        // releases need the deprecated untyped call.
                        intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
                    else
                        intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                // NEW_TASK is needed because a receiver context has no activity task; a failed
                // launch is swallowed.
                if (confirm != null) runCatching { context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            }
            PackageInstaller.STATUS_SUCCESS -> {
                // Nothing to report on success.
            }
            else -> {
                // Aborted by the user or a real failure.
                SafeLog.w("AppUpdate", "install ended with status $status")
                UpdateRequests.installEnded.tryEmit(status == PackageInstaller.STATUS_FAILURE_ABORTED)
            }
        }
    }
}
