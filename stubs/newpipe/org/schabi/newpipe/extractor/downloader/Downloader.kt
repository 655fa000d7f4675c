// STAND-IN, not the library: NewPipe Extractor's Downloader (see stubs/newpipe/.../NewPipe.kt).
// The app supplies the implementation; the extractor sends every page request through execute().
package org.schabi.newpipe.extractor.downloader

abstract class Downloader {
    abstract fun execute(request: Request): Response
}
