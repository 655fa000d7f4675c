// STAND-IN, not the library: NewPipe Extractor's ExtractionException (see
// stubs/newpipe/.../NewPipe.kt), thrown when a page holds no playable video.
package org.schabi.newpipe.extractor.exceptions

open class ExtractionException(message: String) : Exception(message)
