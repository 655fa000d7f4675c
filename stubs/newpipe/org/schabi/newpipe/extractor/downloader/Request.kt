// STAND-IN, not the library: NewPipe Extractor's Request (see stubs/newpipe/.../NewPipe.kt), with
// the library's accessor methods; the library's Localization argument and Builder are left out.
package org.schabi.newpipe.extractor.downloader

class Request(
    private val httpMethod: String,
    private val url: String,
    private val headers: Map<String, List<String>>,
    private val dataToSend: ByteArray?,
) {
    fun httpMethod(): String = httpMethod
    fun url(): String = url
    fun headers(): Map<String, List<String>> = headers
    fun dataToSend(): ByteArray? = dataToSend
}
