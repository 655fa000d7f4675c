package com.norteren.doevstream.feature.updater

import java.io.File

/**
 * Outcome of one release download; only Ok carries a file to install.
 */
sealed interface DownloadResult {
    data class Ok(val file: File) : DownloadResult
    data object NoNetwork : DownloadResult
    data object Interrupted : DownloadResult
    /** Not enough free space; [neededBytes] is the space required. */
    data class NoSpace(val neededBytes: Long) : DownloadResult
    /** The downloaded file does not match the release. */
    data object BadFile : DownloadResult
    data object Failed : DownloadResult
}
