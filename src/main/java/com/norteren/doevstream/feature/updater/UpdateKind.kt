package com.norteren.doevstream.feature.updater

/** What kind of prompt a release calls for on this device. */
enum class UpdateKind {
    /** Nothing to offer. */
    NONE,

    /** Newer release; the user may be snoozed. */
    OPTIONAL,

    /** This build is below the release's minimum. */
    REQUIRED,
}
