// Stand-in for the hosts that serve plain files: image hosts (images.metahub.space,
// episodes.metahub.space, image.tmdb.org, i.ytimg.com: every image is the placeholder PNG of
// stubs/data/files) and the release hosts of the updater (downloads.app.example and
// updates.example: latest.json announces stubs/data/files/release.json's release, with the size and
// sha-256 of its file worked out when served, and the file itself), and the legal host
// (legal.app.example: the Terms and Privacy Policy of stubs/data/legal, by language).
package stubs

import java.io.File
import java.security.MessageDigest
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse

class FilesStandIn(private val standIn: StandIn) : Host {

    private val dir = File(standIn.dataDir, "data/files")

    override fun answer(call: Call): MockResponse? {
        val host = call.header("Host")?.substringBefore(':')
        return when {
            host in setOf("downloads.app.example", "updates.example") -> release(host!!, call.segments)
            host == "legal.app.example" -> legal(call.segments)
            call.method == "GET" && call.segments.isNotEmpty() -> file(File(dir, "placeholder.png"), "image/png")
            else -> null
        }
    }

    /** The legal documents: /<doc>.<lang>.json from stubs/data/legal; 404 for a language not published. */
    private fun legal(path: List<String>): MockResponse? {
        val name = path.singleOrNull()?.takeIf { Regex("[a-z]+\\.[a-z]{2}\\.json").matches(it) } ?: return null
        val doc = File(standIn.dataDir, "data/legal/$name")
        return if (doc.exists()) file(doc, "application/json") else null
    }

    private fun release(host: String, path: List<String>): MockResponse? {
        val release = readJson(File(dir, "release.json")).jsonObject
        val apk = File(dir, release.str("file")!!)
        val apkName = "doevstream-tv-${release.str("versionName")}.apk"
        return when (path) {
            listOf("latest.json") -> jsonResponse(200, buildJsonObject {
                put("schema", 1)
                put("apps", buildJsonObject {
                    put(release.str("platform")!!, JsonObject(release.filterKeys { it in setOf("versionCode", "versionName", "minVersionCode", "whatsNew") } +
                        buildJsonObject {
                            put("url", "https://$host/$apkName")
                            put("sha256", MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) })
                            put("sizeBytes", apk.length())
                        }))
                })
            })
            listOf(apkName) -> file(apk, "application/vnd.android.package-archive")
            else -> null
        }
    }
}
