package com.norteren.doevstream.feature.livetv.apps

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.net.toUri
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.feature.livetv.catalog.FreeApp
import com.norteren.doevstream.feature.livetv.catalog.FreeAppChannel

/**
 * Opens an external free-TV app (see [FreeApp]).
 *
 * Fallback ladder in [open]; returns the [Outcome] so the UI can report
 * what happened:
 * 1. the app is installed → its channel deeplink (if a channel was picked),
 * 2. else the provider `guideLink`,
 * 3. else the launcher intent,
 * 4. not installed at all → the Play Store page (`market://` → https).
 */
object FreeAppLauncher {

    /** What actually happened, so the caller can give accurate feedback. */
    enum class Outcome { OpenedChannel, OpenedGuide, OpenedApp, OpenedStore, Failed }

    /** Leanback (TV) vs. touch device. */
    fun isTv(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    /** The package to target given the hardware: TV variant when on TV, else
     *  the phone one. */
    fun packageFor(context: Context, app: FreeApp): String? =
        if (isTv(context)) app.tvPackage else app.phonePackage

    /** Whether [pkg] is currently installed (no exception on missing). */
    fun isInstalled(context: Context, pkg: String): Boolean {
        // getPackageInfo throws when the package is absent; runCatching maps that to false.
        return runCatching {
            context.packageManager.getPackageInfo(pkg, 0)
        }.isSuccess
    }

    /**
     * Substitutes the channel's values into an Android [template] (`{id}`,
     * `{slug}`). Returns null when the template is null or needs a value the
     * channel doesn't have — so the caller falls through to the next target.
     */
    fun fillLink(template: String?, channel: FreeAppChannel): String? {
        if (template == null) return null
        var out = template
        if (out.contains("{id}")) {
            // If the template needs a value the channel lacks, return null rather than a link that
            // still contains a literal placeholder.
            val id = channel.id ?: return null
            // Uri.encode escapes reserved characters, e.g. "a b/c" becomes "a%20b%2Fc", so a value
            // cannot split the link's path or query.
            out = out.replace("{id}", Uri.encode(id))
        }
        if (out.contains("{slug}")) {
            val slug = channel.slug ?: return null
            out = out.replace("{slug}", Uri.encode(slug))
        }
        return out
    }

    /**
     * Opens [app] tuned to [channel] (or just the app when null), walking the
     * fallback ladder.
     */
    fun open(context: Context, app: FreeApp, channel: FreeAppChannel?): Outcome {
        // With no package for this hardware, the result is Failed; the store is not tried.
        val pkg = packageFor(context, app)
            ?: return Outcome.Failed
        if (!isInstalled(context, pkg)) return openStore(context, pkg)

        val deep = channel?.let { fillLink(app.channelLink, it) }
        // setPackage pins the deeplink to this app so no other handler claims it; a failed start
        // falls through to the guide link.
        if (deep != null && start(context, Intent(Intent.ACTION_VIEW, deep.toUri()).setPackage(pkg))) {
            return Outcome.OpenedChannel
        }
        app.guideLink?.let { guide ->
            if (start(context, Intent(Intent.ACTION_VIEW, guide.toUri()).setPackage(pkg))) {
                return Outcome.OpenedGuide
            }
        }
        // On TV, prefer the leanback launcher intent, else the regular one.
        val pm = context.packageManager
        // The leanback intent is only tried on TV, and a null result there falls back to the
        // regular launcher intent.
        val launch = (if (isTv(context)) pm.getLeanbackLaunchIntentForPackage(pkg) else null)
            ?: pm.getLaunchIntentForPackage(pkg)
        if (launch != null && start(context, launch)) return Outcome.OpenedApp
        return Outcome.Failed
    }

    /** Sends to the store listing: `market://` first, https web fallback. */
    fun openStore(context: Context, pkg: String): Outcome {
        val market = Intent(Intent.ACTION_VIEW, "market://details?id=$pkg".toUri())
        if (start(context, market)) return Outcome.OpenedStore
        val web = Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=$pkg".toUri())
        return if (start(context, web)) Outcome.OpenedStore else Outcome.Failed
    }

    /** Starts [intent] as a new task; false when nothing could handle it (or
     *  the target refused). */
    private fun start(context: Context, intent: Intent): Boolean = try {
        // NEW_TASK lets this start from a non-Activity context.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (_: ActivityNotFoundException) {
        false
    } catch (e: SecurityException) {
        // The launch was refused; log it and report failure.
        SafeLog.w("LiveApps", "launch refused: ${e.message}")
        false
    }
}
