// STAND-IN, not the library: NewPipe Extractor (org.schabi.newpipe.extractor) is served by no
// registry, so stubs/newpipe (a MAIN source root of the Kotlin compile in pom.xml) holds a small
// replacement with only the members the app calls: NewPipe.init/getDownloader, the Downloader with
// its Request/Response, and StreamInfo.getInfo(url) with its video-only, muxed and audio streams.
// It reads a watch page the way the library does (through the app's Downloader, the
// ytInitialPlayerResponse JSON in the page); the stand-in server's YouTube host serves such pages.
package org.schabi.newpipe.extractor

import org.schabi.newpipe.extractor.downloader.Downloader

object NewPipe {
    @Volatile
    private var downloader: Downloader? = null

    @JvmStatic
    fun init(d: Downloader) {
        downloader = d
    }

    @JvmStatic
    fun getDownloader(): Downloader? = downloader
}
