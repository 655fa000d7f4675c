// Stand-in for the app's Supabase project (the host of BuildConfig.SUPABASE_URL): GoTrue auth
// (sign-up confirmed by a 6-digit code that goes to the server's log instead of an e-mail,
// password sign-in, refresh, current user, sign-out, recovery by code, new password; Google id-token
// sign-in refused) and PostgREST over tables kept in memory (stubs/data/supabase/tables.json names
// them), with row-level security on each table's owner column (open to whoever names a row by an
// openBy column, as the device pairing needs; a keepOne table refuses to delete a user's last row),
// the filters, orders, ranges, upserts, updates and deletes the app's queries use, and
// rpc/delete_account. Realtime
// (RealtimeStandIn.kt) and the edge functions (FunctionsStandIn.kt) live in files of their own.
package stubs

import com.norteren.doevstream.BuildConfig
import java.io.File
import java.net.URI
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse

class SupabaseStandIn(private val standIn: StandIn) : Host {

    companion object {
        val HOST: String = URI(BuildConfig.SUPABASE_URL).host
        private const val ACCESS_TOKEN_SECONDS = 3600L
        private const val CODE_SECONDS = 3600L
    }

    private val project = readJson(File(standIn.dataDir, "data/supabase/tables.json")).jsonObject
    private val secret = project.str("jwtSecret")!!.toByteArray()
    private val specs: Map<String, JsonObject> = project["tables"]!!.jsonObject.mapValues { it.value.jsonObject }
    private val random = SecureRandom()
    private val realtime = RealtimeStandIn(standIn, this)
    val functions = FunctionsStandIn(standIn)

    private class User(val id: String, var email: String, var passwordHash: String, val createdAt: String) {
        var confirmedAt: String? = null
        var lastSignInAt: String? = null
        var metadata: JsonObject = JsonObject(emptyMap())
    }

    private class Code(val code: String, val type: String, val until: Long)

    private val users = mutableMapOf<String, User>()
    private val codes = mutableMapOf<String, Code>()
    private val refreshTokens = mutableMapOf<String, Pair<String, String>>() // token -> (user id, session id)
    private val tables: Map<String, MutableList<JsonObject>> = specs.mapValues { mutableListOf() }
    private var serial = 0L

    @Synchronized
    override fun answer(call: Call): MockResponse? = when {
        call.segments.take(2) == listOf("auth", "v1") -> auth(call, call.segments.drop(2).joinToString("/"))
        call.segments.take(2) == listOf("rest", "v1") -> rest(call, call.segments.drop(2))
        call.segments.take(2) == listOf("realtime", "v1") -> realtime.answer(call, call.segments.drop(2).joinToString("/"))
        call.segments.take(2) == listOf("functions", "v1") -> when {
            !isAnonKey(call.header("apikey")) -> error(401, "no_api_key", "Invalid API key")
            // Edge functions verify the caller's JWT: the anon key or a signed-in user's token.
            claims(bearer(call)) == null -> error(401, "bad_jwt", "Invalid JWT")
            else -> functions.answer(call, call.segments.drop(2))
        }
        else -> null
    }

    // ---- Auth (GoTrue) ----

    private fun auth(call: Call, route: String): MockResponse {
        if (!isAnonKey(call.header("apikey"))) return error(401, "no_api_key", "Invalid API key")
        val body = call.json() as? JsonObject ?: JsonObject(emptyMap())
        return when ("${call.method} $route") {
            "POST signup" -> signUp(body)
            "POST resend", "POST otp", "POST recover" -> sendCode(body, route)
            "POST verify" -> verify(body)
            "POST token" -> token(call.query("grant_type"), body)
            "GET user" -> userOf(call)?.let { jsonResponse(200, userJson(it)) } ?: badJwt()
            "PUT user" -> userOf(call)?.let { updateUser(it, body) } ?: badJwt()
            "POST logout" -> logout(call)
            else -> error(404, "not_found", "no auth route $route")
        }
    }

    private fun signUp(body: JsonObject): MockResponse {
        val email = body.str("email")?.trim()?.lowercase() ?: return error(400, "validation_failed", "An email is required")
        val password = body.str("password") ?: ""
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return error(400, "email_address_invalid", "Email address is invalid")
        if (password.length < 6) return error(422, "weak_password", "Password should be at least 6 characters.")
        val existing = users.values.find { it.email == email }
        if (existing?.confirmedAt != null) return error(422, "user_already_exists", "User already registered")
        val user = existing ?: User(UUID.randomUUID().toString(), email, "", now()).also { created ->
            users[created.id] = created
            specs.filter { it.value["perUser"] == JsonPrimitive(true) }.forEach { (name, spec) ->
                tables.getValue(name) += withDefaults(spec, spec.str("owner") ?: "user_id", created.id, JsonObject(emptyMap()))
            }
        }
        user.passwordHash = hash(password)
        (body["data"] as? JsonObject)?.let { user.metadata = it }
        mailCode(user.email, "signup")
        return jsonResponse(200, userJson(user))
    }

    /** resend (a sign-up code again), otp (a sign-in code), recover (a password reset code). */
    private fun sendCode(body: JsonObject, route: String): MockResponse {
        val email = body.str("email")?.trim()?.lowercase() ?: return error(400, "validation_failed", "An email is required")
        val user = users.values.find { it.email == email }
        when (route) {
            "resend" -> if (user != null && user.confirmedAt == null) mailCode(email, "signup")
            "otp" -> if (user != null) mailCode(email, "email") else return error(422, "otp_disabled", "Signups not allowed for otp")
            "recover" -> if (user != null) mailCode(email, "recovery")
        }
        return jsonResponse(200, JsonObject(emptyMap()))
    }

    private fun mailCode(email: String, type: String) {
        val code = (random.nextInt(900_000) + 100_000).toString()
        codes[email] = Code(code, type, System.currentTimeMillis() + CODE_SECONDS * 1000)
        standIn.say("e-mail to $email: your $type code is $code")
    }

    private fun verify(body: JsonObject): MockResponse {
        val email = body.str("email")?.trim()?.lowercase()
        val code = codes[email]
        val type = body.str("type")
        // A sign-up code also answers "email" verification, as GoTrue's one-time codes do.
        val typeOk = code != null && (code.type == type || (type == "email" && code.type in setOf("signup", "email")))
        if (code == null || !typeOk || code.code != body.str("token") || code.until < System.currentTimeMillis()) {
            return error(403, "otp_expired", "Token has expired or is invalid")
        }
        codes.remove(email)
        val user = users.values.first { it.email == email }
        if (user.confirmedAt == null) user.confirmedAt = now()
        return jsonResponse(200, session(user))
    }

    private fun token(grant: String?, body: JsonObject): MockResponse = when (grant) {
        "password" -> {
            val email = body.str("email")?.trim()?.lowercase()
            val user = users.values.find { it.email == email }
            when {
                user == null || user.passwordHash != hash(body.str("password") ?: "") ->
                    error(400, "invalid_credentials", "Invalid login credentials")
                user.confirmedAt == null -> error(400, "email_not_confirmed", "Email not confirmed")
                else -> jsonResponse(200, session(user))
            }
        }
        "refresh_token" -> {
            // A refresh token works once: it is removed as soon as it is used, and reusing it
            // fails at once. GoTrue can be set to accept a just-rotated refresh token again for a
            // short reuse interval.
            val old = refreshTokens.remove(body.str("refresh_token"))
            val user = old?.let { users[it.first] }
            if (user == null) error(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
            else jsonResponse(200, session(user, old.second))
        }
        "id_token" -> error(400, "provider_disabled", "Unsupported provider: provider is not enabled")
        else -> error(400, "unsupported_grant_type", "unsupported grant type $grant")
    }

    private fun updateUser(user: User, body: JsonObject): MockResponse {
        body.str("password")?.let {
            if (it.length < 6) return error(422, "weak_password", "Password should be at least 6 characters.")
            if (hash(it) == user.passwordHash) return error(422, "same_password", "New password should be different from the old password.")
            user.passwordHash = hash(it)
        }
        (body["data"] as? JsonObject)?.let { user.metadata = JsonObject(user.metadata + it) }
        return jsonResponse(200, userJson(user))
    }

    private fun logout(call: Call): MockResponse {
        val claims = claims(bearer(call)) ?: return badJwt()
        val uid = claims.str("sub")
        val sessionId = claims.str("session_id")
        // local: this session's refresh tokens; global/others: all (or all other) sessions of the user.
        refreshTokens.entries.removeIf { (_, owner) ->
            owner.first == uid && when (call.query("scope")) {
                "others" -> owner.second != sessionId
                "global" -> true
                else -> owner.second == sessionId
            }
        }
        return MockResponse.Builder().code(204).build()
    }

    private fun session(user: User, sessionId: String = UUID.randomUUID().toString()): JsonObject {
        user.lastSignInAt = now()
        val iat = Instant.now().epochSecond
        val refresh = token(24)
        refreshTokens[refresh] = user.id to sessionId
        val claims = buildJsonObject {
            put("aud", "authenticated"); put("exp", iat + ACCESS_TOKEN_SECONDS); put("iat", iat)
            put("iss", BuildConfig.SUPABASE_URL + "/auth/v1"); put("sub", user.id); put("email", user.email)
            put("role", "authenticated"); put("session_id", sessionId); put("is_anonymous", false)
        }
        return buildJsonObject {
            put("access_token", jwt(claims)); put("token_type", "bearer"); put("expires_in", ACCESS_TOKEN_SECONDS)
            put("expires_at", iat + ACCESS_TOKEN_SECONDS); put("refresh_token", refresh); put("user", userJson(user))
        }
    }

    private fun userJson(u: User): JsonObject = buildJsonObject {
        put("id", u.id); put("aud", "authenticated"); put("role", "authenticated"); put("email", u.email)
        put("phone", ""); put("confirmation_sent_at", u.createdAt)
        u.confirmedAt?.let { put("email_confirmed_at", it); put("confirmed_at", it) }
        u.lastSignInAt?.let { put("last_sign_in_at", it) }
        put("app_metadata", buildJsonObject { put("provider", "email"); put("providers", JsonArray(listOf(JsonPrimitive("email")))) })
        put("user_metadata", u.metadata)
        put("identities", JsonArray(emptyList())); put("created_at", u.createdAt); put("updated_at", now())
        put("is_anonymous", false)
    }

    private fun userOf(call: Call): User? = claims(bearer(call))?.str("sub")?.let { users[it] }

    private fun badJwt() = error(403, "bad_jwt", "invalid JWT: unable to parse or verify signature")

    // ---- PostgREST ----

    private fun rest(call: Call, path: List<String>): MockResponse {
        if (!isAnonKey(call.header("apikey"))) return pgError(401, "PGRST301", "Invalid API key")
        val token = bearer(call)
        val uid = when {
            token == null || isAnonKey(token) -> null
            else -> claims(token)?.str("sub")?.takeIf { it in users } ?: return pgError(401, "PGRST301", "JWT expired or invalid")
        }
        if (path.firstOrNull() == "rpc") return rpc(path.getOrNull(1), uid)
        val name = path.firstOrNull() ?: return pgError(404, "PGRST205", "Could not find a table")
        val rows = tables[name] ?: return pgError(404, "PGRST205", "Could not find the table 'public.$name' in the schema cache")
        val spec = specs.getValue(name)
        val owner = spec.str("owner") ?: "user_id"
        // An openBy table's rows are also open to whoever names one of them by such a column.
        val openBy = (spec["openBy"] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()
        val named = openBy.any { call.query(it)?.startsWith("eq.") == true }
        val visible = { row: JsonObject -> (named || (uid != null && text(row[owner]) == uid)) && !expired(spec, row) }
        val prefer = call.header("Prefer") ?: ""
        val selected = call.query("select")
        val filters = filtersOf(call)
        val represent = "return=representation" in prefer

        fun answerRows(list: List<JsonObject>, code: Int): MockResponse {
            if (!represent && call.method != "GET") return MockResponse.Builder().code(if (call.method == "POST") 201 else 204).build()
            val out = list.map { project(it, selected) }
            // The range always starts at 0 and the total is always *. PostgREST starts the range
            // at the requested offset and fills in the total when a Prefer count option asks for
            // it.
            val range = mapOf("Content-Range" to (if (out.isEmpty()) "*/*" else "0-${out.size - 1}/*"))
            if (call.header("Accept")?.contains("vnd.pgrst.object") == true) {
                return if (out.size == 1) jsonResponse(code, out[0], range)
                else pgError(406, "PGRST116", "JSON object requested, multiple (or no) rows returned")
            }
            return jsonResponse(code, JsonArray(out), range)
        }

        return when (call.method) {
            "GET", "HEAD" -> {
                var found = rows.filter { visible(it) && filters.all { f -> f(it) } }
                found = ordered(found, call.query("order"))
                // Only the limit and offset query parameters page the rows. A Range request
                // header, which PostgREST also honours, is ignored here. A value that is not a
                // number throws here, where PostgREST answers with an error response.
                val offset = call.query("offset")?.toInt() ?: 0
                val limit = call.query("limit")?.toInt() ?: Int.MAX_VALUE
                answerRows(found.drop(offset).take(limit), 200)
            }
            "POST" -> {
                val input = when (val body = call.json()) {
                    is JsonArray -> body.map { it.jsonObject }
                    is JsonObject -> listOf(body)
                    else -> return pgError(400, "PGRST102", "Empty or invalid json")
                }
                if (uid == null && openBy.isEmpty()) return pgError(401, "42501", "new row violates row-level security policy for table \"$name\"")
                val conflict = call.query("on_conflict")?.split(",")?.map { it.trim() } ?: listOf(spec.str("key") ?: "id")
                val upsert = "resolution=merge-duplicates" in prefer || "resolution=ignore-duplicates" in prefer
                val written = mutableListOf<JsonObject>()
                for (given in input) {
                    val row = withDefaults(spec, owner, uid, given)
                    if (text(row[owner]) != uid && !(openBy.isNotEmpty() && row[owner] == null)) return pgError(403, "42501", "new row violates row-level security policy for table \"$name\"")
                    // A row that names a parent row must name one the caller sees (a live one).
                    (spec["parent"] as? JsonObject)?.let { parent ->
                        val column = parent.str("column")!!
                        val found = tables.getValue(parent.str("table")!!).any { p ->
                            same(p["id"], text(row[column])) && uid != null && text(p[owner]) == uid && !expired(specs.getValue(parent.str("table")!!), p)
                        }
                        if (!found) return pgError(403, "42501", "new row violates row-level security policy for table \"$name\"")
                    }
                    val clash = rows.indexOfFirst { old -> conflict.all { c -> sameOrNull(old[c], row[c]) } }
                        .takeIf { it >= 0 }
                        ?: uniqueClash(spec, rows, row)
                    when {
                        // Only inserted rows are passed to realtime. Supabase Realtime also emits
                        // UPDATE and DELETE changes for tables in its publication, and no PATCH or
                        // DELETE here reaches realtime.
                        clash == null -> { rows += row; written += row; if (uid != null) realtime.inserted(name, row, uid) }
                        !upsert -> return pgError(409, "23505", "duplicate key value violates unique constraint on \"$name\"")
                        !visible(rows[clash]) -> return pgError(403, "42501", "new row violates row-level security policy for table \"$name\"")
                        "resolution=ignore-duplicates" in prefer -> Unit
                        else -> {
                            val merged = counted(spec, JsonObject(rows[clash] + given.filterKeys { it != "id" || conflict.contains("id") }))
                            rows[clash] = merged; written += merged
                        }
                    }
                }
                standIn.say("$name: ${written.size} row(s) written")
                answerRows(written, 201)
            }
            "PATCH" -> {
                val changes = call.json() as? JsonObject ?: return pgError(400, "PGRST102", "Empty or invalid json")
                val changed = mutableListOf<JsonObject>()
                rows.indices.filter { visible(rows[it]) && filters.all { f -> f(rows[it]) } }.forEach { i ->
                    rows[i] = counted(spec, JsonObject(rows[i] + changes)); changed += rows[i]
                }
                answerRows(changed, 200)
            }
            "DELETE" -> {
                val gone = rows.filter { visible(it) && filters.all { f -> f(it) } }
                // A table that keeps one row a user refuses a delete that would leave them none.
                spec.str("keepOne")?.let { refusal ->
                    if (gone.isNotEmpty() && rows.count { visible(it) } == gone.size) return pgError(400, "P0001", refusal)
                }
                rows.removeAll(gone.toSet())
                answerRows(gone, 200)
            }
            else -> pgError(405, "PGRST117", "Unsupported HTTP method")
        }
    }

    private fun rpc(function: String?, uid: String?): MockResponse = when (function) {
        "delete_account" -> {
            if (uid == null) pgError(401, "42501", "not signed in")
            else {
                // The account and every row it owns, in every table.
                tables.forEach { (name, rows) ->
                    val owner = specs.getValue(name).str("owner") ?: "user_id"
                    rows.removeAll { text(it[owner]) == uid }
                }
                refreshTokens.values.removeAll { it.first == uid }
                standIn.say("account ${users.remove(uid)?.email} deleted")
                MockResponse.Builder().code(204).build()
            }
        }
        else -> pgError(404, "PGRST202", "Could not find the function public.$function without parameters in the schema cache")
    }

    /** A row as the table's column defaults complete it: owner, id, timestamps, other defaults. */
    private fun withDefaults(spec: JsonObject, owner: String, uid: String?, given: JsonObject): JsonObject {
        val row = given.toMutableMap()
        if (row[owner] == null && uid != null) row[owner] = JsonPrimitive(uid)
        when (spec.str("id")) {
            "uuid" -> if (row["id"] == null) row["id"] = JsonPrimitive(UUID.randomUUID().toString())
            "serial" -> if (row["id"] == null) row["id"] = JsonPrimitive(++serial)
        }
        (spec["now"] as? JsonArray)?.forEach { c -> if (row[c.jsonPrimitive.content] == null) row[c.jsonPrimitive.content] = JsonPrimitive(now()) }
        (spec["defaults"] as? JsonObject)?.forEach { (c, value) -> if (row[c] == null) row[c] = value }
        spec.str("counter")?.let { c -> row[c] = JsonPrimitive(1) }
        (spec["expires"] as? JsonObject)?.let { e ->
            val c = e.str("column")!!
            if (row[c] == null) row[c] = JsonPrimitive(clock().plusSeconds(e["seconds"]!!.jsonPrimitive.long).toString())
        }
        return JsonObject(row)
    }

    /** An updated row with the table's counter column raised by one, as its trigger does. */
    private fun counted(spec: JsonObject, row: JsonObject): JsonObject {
        val c = spec.str("counter") ?: return row
        return JsonObject(row + (c to JsonPrimitive((text(row[c])?.toLongOrNull() ?: 0L) + 1)))
    }

    /** Whether the row's expiry column (the table's `expires`) lies in the past of the server's clock. */
    private fun expired(spec: JsonObject, row: JsonObject): Boolean {
        val c = (spec["expires"] as? JsonObject)?.str("column") ?: return false
        val at = text(row[c])?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: return false
        return !at.isAfter(clock())
    }

    /** The index of a row that already holds one of the table's unique column sets, if any. */
    private fun uniqueClash(spec: JsonObject, rows: List<JsonObject>, row: JsonObject): Int? =
        (spec["unique"] as? JsonArray)?.firstNotNullOfOrNull { set ->
            val cols = set.jsonArray.map { it.jsonPrimitive.content }
            rows.indexOfFirst { old -> cols.all { c -> sameOrNull(old[c], row[c]) } }.takeIf { it >= 0 }
        }

    /**
     * The or and and parameters are not treated as logical groups here, unlike PostgREST. They
     * count as column filters, so their values reach condition() with an operator it does not
     * know.
     */
    private val reserved = setOf("select", "order", "limit", "offset", "on_conflict", "columns")

    private fun filtersOf(call: Call): List<(JsonObject) -> Boolean> {
        val url = call.request.url
        return url.queryParameterNames.filter { it !in reserved }.flatMap { column ->
            url.queryParameterValues(column).filterNotNull().map { condition(column, it) }
        }
    }

    /** One PostgREST condition such as `eq.5`, `in.(a,b)`, `like.iptv:*`, `is.null` or `not.eq.5`. */
    internal fun condition(column: String, spec: String): (JsonObject) -> Boolean {
        if (spec.startsWith("not.")) return condition(column, spec.removePrefix("not.")).let { f -> { row -> !f(row) } }
        val op = spec.substringBefore('.')
        val value = spec.substringAfter('.')
        return { row ->
            val v = text(row[column])
            when (op) {
                "eq" -> same(row[column], value)
                "neq" -> v != null && !same(row[column], value)
                "gt" -> v != null && compare(v, value) > 0
                "gte" -> v != null && compare(v, value) >= 0
                "lt" -> v != null && compare(v, value) < 0
                "lte" -> v != null && compare(v, value) <= 0
                "like", "ilike" -> v != null && likeRegex(value, op == "ilike").matches(v)
                "in" -> value.removePrefix("(").removeSuffix(")").split(",")
                    .map { it.trim().removeSurrounding("\"") }.any { same(row[column], it) }
                "is" -> when (value) { "null" -> v == null; "true" -> v == "true"; "false" -> v == "false"; else -> false }
                else -> throw IllegalArgumentException("the stand-in has no filter '$op'")
            }
        }
    }

    /**
     * Only % and * act as wildcards here, and an underscore matches itself. In SQL LIKE and ILIKE
     * an underscore matches any one character.
     */
    private fun likeRegex(pattern: String, ignoreCase: Boolean): Regex =
        Regex(pattern.split('%', '*').joinToString(".*") { Regex.escape(it) },
            if (ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet())

    private fun ordered(rows: List<JsonObject>, order: String?): List<JsonObject> {
        if (order.isNullOrBlank()) return rows
        val keys = order.split(",").map { it.trim().split(".") }
        return rows.sortedWith { a, b ->
            for (key in keys) {
                val desc = "desc" in key
                val nullsFirst = if ("nullsfirst" in key) true else if ("nullslast" in key) false else desc
                val x = text(a[key[0]]); val y = text(b[key[0]])
                val c = when {
                    x == null && y == null -> 0
                    x == null -> if (nullsFirst) -1 else 1
                    y == null -> if (nullsFirst) 1 else -1
                    else -> compare(x, y).let { if (desc) -it else it }
                }
                if (c != 0) return@sortedWith c
            }
            0
        }
    }

    private fun project(row: JsonObject, select: String?): JsonObject {
        // Entries with parentheses, which ask PostgREST to embed related rows, are dropped here.
        // Such a select returns only the plain columns and no embedded data.
        val cols = select?.replace(Regex("\\s"), "")?.split(",")?.filter { it.isNotEmpty() && '(' !in it }
        if (cols == null || "*" in cols) return row
        return JsonObject(cols.associate { c ->
            val (alias, column) = if (':' in c) c.substringBefore(':') to c.substringAfter(':') else c to c
            alias to (row[column] ?: JsonNull)
        })
    }

    private fun text(e: JsonElement?): String? = when (e) {
        null, JsonNull -> null
        is JsonPrimitive -> e.content
        else -> e.toString()
    }

    private fun same(e: JsonElement?, value: String?): Boolean {
        val v = text(e) ?: return false
        if (value == null) return false
        return v == value || (v.toDoubleOrNull() != null && v.toDoubleOrNull() == value.toDoubleOrNull())
    }

    /** Equal values, or two nulls (a unique set NULLS NOT DISTINCT). */
    private fun sameOrNull(a: JsonElement?, b: JsonElement?): Boolean =
        if (text(a) == null) text(b) == null else same(a, text(b))

    private fun compare(a: String, b: String): Int {
        val x = a.toDoubleOrNull(); val y = b.toDoubleOrNull()
        // Values that are not both numbers are compared by Kotlin's String.compareTo, in UTF-16
        // code-unit order. The database instead orders text by its collation.
        return if (x != null && y != null) x.compareTo(y) else a.compareTo(b)
    }

    private fun pgError(code: Int, pgCode: String, message: String) = jsonResponse(code, buildJsonObject {
        put("code", pgCode); put("details", JsonNull); put("hint", JsonNull); put("message", message)
    })

    // ---- tokens ----

    private fun error(code: Int, errorCode: String, message: String) = jsonResponse(code, buildJsonObject {
        put("code", code); put("error_code", errorCode); put("msg", message)
    })

    private fun bearer(call: Call): String? = call.header("Authorization")?.removePrefix("Bearer ")?.trim()

    internal fun isAnonKey(key: String?): Boolean = claims(key)?.str("role") == "anon"

    /** The user a token signed by this project stands for; null for the anon key or a bad token. */
    internal fun userOf(token: String?): String? = claims(token)?.takeIf { it.str("role") == "authenticated" }?.str("sub")

    /** The claims of a token this project signed and that has not expired, else null. */
    private fun claims(token: String?): JsonObject? {
        val parts = token?.split(".")?.takeIf { it.size == 3 } ?: return null
        if (sign("${parts[0]}.${parts[1]}") != parts[2]) return null
        val claims = runCatching { Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject }.getOrNull()
            ?: return null
        val exp = (claims["exp"] as? JsonPrimitive)?.long ?: return null
        return claims.takeIf { exp > Instant.now().epochSecond }
    }

    private fun jwt(claims: JsonObject): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = enc.encodeToString(claims.toString().toByteArray())
        return "$head.$body.${sign("$head.$body")}"
    }

    private fun sign(data: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.toByteArray()))
    }

    private fun hash(password: String): String =
        Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(("stand-in:" + password).toByteArray()))

    private fun token(bytes: Int): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also { random.nextBytes(it) })

    /** How far the rows' clock (defaults, expiry) runs ahead of the real one; tokens keep real time. */
    private var skewSeconds = 0L

    /** Lets [seconds] pass for the rows: what expires by then is gone. */
    @Synchronized
    fun passTime(seconds: Long) {
        skewSeconds += seconds
        standIn.say("$seconds s pass")
    }

    private fun clock(): Instant = Instant.now().plusSeconds(skewSeconds)

    private fun now(): String = clock().toString()

    // The accounts tables.json names (users): signed up and confirmed, with their rows.
    init {
        (project["users"] as? JsonArray)?.map { it.jsonObject }?.forEach { seed ->
            val user = User(seed.str("id")!!, seed.str("email")!!, hash(seed.str("password")!!), now()).also { it.confirmedAt = now() }
            users[user.id] = user
            specs.forEach { (name, spec) ->
                val owner = spec.str("owner") ?: "user_id"
                val given = (seed["rows"] as? JsonObject)?.get(name)?.jsonArray?.map { it.jsonObject }.orEmpty()
                tables.getValue(name) += given.map { withDefaults(spec, owner, user.id, it) } +
                    listOfNotNull(withDefaults(spec, owner, user.id, JsonObject(emptyMap())).takeIf { spec["perUser"] == JsonPrimitive(true) })
            }
        }
    }
}
