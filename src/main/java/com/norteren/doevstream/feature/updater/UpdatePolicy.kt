package com.norteren.doevstream.feature.updater

/**
 * Pure decisions: time and stored snooze state are passed in, nothing is read here.
 */
object UpdatePolicy {

    /** A snoozed optional update stays quiet for this long, then is offered again. */
    const val SNOOZE_MS = 3 * 24 * 60 * 60 * 1000L

    /** At most one check a day. */
    const val CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L

    fun kind(release: AppRelease, installedVersionCode: Int): UpdateKind = when {
        // Strictly newer. An equal or lower versionCode is never an update.
        release.versionCode <= installedVersionCode -> UpdateKind.NONE
        // Reached only for a strictly newer release, so minVersionCode alone never makes an update
        // required.
        release.minVersionCode != null && installedVersionCode < release.minVersionCode -> UpdateKind.REQUIRED
        else -> UpdateKind.OPTIONAL
    }

    /**
     * Whether the update prompt should be shown now.
     *
     * [manual] is true when the user asked for the check themselves; such a check
     * ignores the snooze. A required update is shown no matter what.
     */
    fun shouldOffer(
        kind: UpdateKind,
        release: AppRelease,
        snoozedVersionCode: Int,
        snoozedUntil: Long,
        now: Long,
        manual: Boolean,
    ): Boolean = when (kind) {
        UpdateKind.NONE -> false
        UpdateKind.REQUIRED -> true
        // The snooze applies only while the stored code equals this release's; any other code
        // offers at once.
        UpdateKind.OPTIONAL -> manual ||
            // Snoozing is per release, so a newer one breaks through immediately.
            snoozedVersionCode != release.versionCode ||
            now >= snoozedUntil
    }

    /** True once it is time to ask the network again. */
    fun checkDue(lastCheckAt: Long, now: Long): Boolean =
        lastCheckAt <= 0 || now - lastCheckAt >= CHECK_INTERVAL_MS || now < lastCheckAt
}
