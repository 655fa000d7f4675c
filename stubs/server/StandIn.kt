// The stand-in server: one HTTPS server on 127.0.0.1:443 that plays every outside host the app
// calls, telling them apart by the Host header. Its certificate is signed by the stand-in CA
// (stubs/tls/ca.pem); the JVM reaches it by settings alone (stubs/hosts as -Djdk.net.hosts.file,
// stubs/tls/truststore.p12 as the trust store; see pom.xml). Each host's behaviour lives in its own
// file beside this one and works on the data in stubs/data. Tests start it in-process
// (`StandIn.start().use { … }`); `main` runs it until stopped.
package stubs

import java.io.File
import java.net.BindException
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Protocol
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/** One host played by the stand-in: answers a request, or null when it has nothing at that path. */
fun interface Host {
    fun answer(call: Call): MockResponse?
}

/** A request as the hosts see it. */
class Call(val request: RecordedRequest) {
    val method: String get() = request.method
    val path: String get() = request.url.encodedPath
    val segments: List<String> get() = request.url.pathSegments.filter { it.isNotEmpty() }
    fun query(name: String): String? = request.url.queryParameter(name)
    fun header(name: String): String? = request.headers[name]
    val text: String get() = request.body?.utf8() ?: ""
    fun json(): JsonElement? = text.takeIf { it.isNotBlank() }?.let { runCatching { Json.parseToJsonElement(it) }.getOrNull() }
}

class StandIn private constructor(val dataDir: File) : AutoCloseable {
    private val server = MockWebServer()

    /** What the server tells: e-mailed codes and every request, newest last. */
    val log: MutableList<String> = CopyOnWriteArrayList()

    val supabase = SupabaseStandIn(this)
    private val stremio = StremioStandIn(this)
    private val files = FilesStandIn(this)
    val trakt = TraktStandIn(this)
    val tmdb = TmdbStandIn(this)
    private val youtube = YouTubeStandIn(this)
    private val iptv = IptvStandIn(this)
    private val live = LiveStandIn(this)

    /** Host name to the stand-in that plays it; the host names are those of stubs/hosts. */
    private val hosts: Map<String, Host> = mapOf(
        SupabaseStandIn.HOST to supabase,
        "v3-cinemeta.strem.io" to stremio,
        "opensubtitles-v3.strem.io" to stremio,
        StremioStandIn.STREAMS_HOST to stremio,
        "images.metahub.space" to files,
        "episodes.metahub.space" to files,
        "image.tmdb.org" to files,
        "i.ytimg.com" to files,
        "downloads.app.example" to files,
        "updates.example" to files,
        "legal.app.example" to files,
        TraktStandIn.HOST to trakt,
        TmdbStandIn.HOST to tmdb,
        YouTubeStandIn.HOST to Host { youtube.answer(it) ?: live.answer(it) },
        IptvStandIn.LISTS to iptv,
        IptvStandIn.PANEL to iptv,
        LiveStandIn.CATALOG_HOST to live,
        LiveStandIn.ADDON_HOST to live,
        TraceStandIn.HOST to TraceStandIn(),
    )

    fun say(line: String) {
        log += line
        println("[stand-in] $line")
    }

    private fun dispatch(request: RecordedRequest): MockResponse {
        val host = (request.headers["Host"] ?: request.headers[":authority"])?.substringBefore(':')?.lowercase() ?: request.url.host
        val call = Call(request)
        val response = runCatching { hosts[host]?.answer(call) }
            .getOrElse { e -> jsonResponse(500, buildJsonObject { put("message", e.toString()) }) }
            ?: jsonResponse(404, buildJsonObject { put("message", "the stand-in does not play $host${call.path}") })
        say("${request.method} https://$host${request.url.encodedPath} -> ${response.code}")
        // The server keeps every request for takeRequest(); nothing here reads them back.
        while (server.takeRequest(0, java.util.concurrent.TimeUnit.MILLISECONDS) != null) Unit
        return response
    }

    private fun start(port: Int, waitMs: Long): StandIn {
        val ca = HeldCertificate.decode(File(dataDir, "tls/ca.pem").readText())
        val names = File(dataDir, "hosts").readLines().map { it.substringBefore('#').trim() }
            .filter { it.isNotEmpty() }.flatMap { it.split(Regex("\\s+")).drop(1) }
        val leaf = HeldCertificate.Builder().commonName("stand-in").signedBy(ca)
            .apply { names.forEach { addSubjectAlternativeName(it) } }.build()
        val tls = HandshakeCertificates.Builder().heldCertificate(leaf, ca.certificate).build()
        server.useHttps(tls.sslSocketFactory())
        // HTTP/1.1 only: the Host header names the host played, and websockets upgrade from it.
        server.protocols = listOf(Protocol.HTTP_1_1)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = this@StandIn.dispatch(request)
        }
        // Another test run on this machine may hold the port for a while: wait for it.
        val until = System.currentTimeMillis() + waitMs
        while (true) {
            try {
                server.start(InetAddress.getLoopbackAddress(), port)
                break
            } catch (e: BindException) {
                if (System.currentTimeMillis() > until) throw e
                Thread.sleep(250)
            }
        }
        say("listening on https://localhost:${server.port} for ${names.size} host names")
        return this
    }

    override fun close() = server.close()

    companion object {
        /** The folder of the stand-ins (stubs/): the -Dstubs.dir setting, else ./stubs. */
        fun dir(): File = File(System.getProperty("stubs.dir") ?: "stubs")

        /** The server, and the device's MP3 decoder that its streams need ([DecoderStandIn]). */
        fun start(port: Int = 443, waitMs: Long = 120_000): StandIn = StandIn(dir()).start(port, waitMs).also { DecoderStandIn.register() }

        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = StandIn(dir()).start(443, 120_000)
            Runtime.getRuntime().addShutdownHook(Thread { standIn.close() })
            Thread.currentThread().join()
        }
    }
}

fun jsonResponse(code: Int, body: JsonElement?, headers: Map<String, String> = emptyMap()): MockResponse =
    MockResponse.Builder().code(code)
        .apply { headers.forEach { (k, v) -> setHeader(k, v) } }
        .apply {
            if (body != null) {
                setHeader("Content-Type", "application/json; charset=utf-8")
                body(body.toString())
            }
        }
        .build()

fun JsonObject.str(key: String): String? = (this[key] as? kotlinx.serialization.json.JsonPrimitive)?.takeIf { it.isString }?.content

fun readJson(file: File): JsonElement = Json.parseToJsonElement(file.readText())
