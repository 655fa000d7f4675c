// Stand-in for Supabase Realtime (wss://<project>/realtime/v1/websocket?apikey=…&vsn=1.0.0): the
// Phoenix-channel protocol as supabase-kt's realtime-kt 3.0.3 speaks it, one JSON object
// {topic, event, payload, ref} per text frame. MockWebServer does the websocket itself (upgrade,
// masking, ping/pong, close). Heartbeats on the "phoenix" topic are answered; `phx_join` on
// "realtime:<channel>" is answered with the server ids of the channel's postgres_changes; rows that
// PostgREST inserts are pushed as `postgres_changes` to the joined channels whose schema, table,
// event and filter match and whose user may read the row (the table's owner, as row-level security
// has it); `broadcast` messages go to the channel's other members (and to the sender when its join
// asked for `self`, acknowledged when it asked for `ack`), also when posted to /api/broadcast;
// `access_token` changes a channel's user; `phx_leave` is answered and the channel closed.
package stubs

import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class RealtimeStandIn(private val standIn: StandIn, private val supabase: SupabaseStandIn) {

    /** One socket joined to one channel topic. */
    private class Member(val socket: WebSocket, val topic: String, var uid: String?, val changes: List<JsonObject>, val self: Boolean, val ack: Boolean)

    private val members = mutableListOf<Member>()
    private var nextChangeId = 1L

    fun answer(call: Call, route: String): MockResponse? = when ("${call.method} $route") {
        "GET websocket" ->
            if (!supabase.isAnonKey(call.query("apikey") ?: call.header("apikey"))) jsonResponse(401, buildJsonObject { put("message", "Invalid API key") })
            else MockResponse.Builder().webSocketUpgrade(listener).build()
        "POST api/broadcast" -> {
            // {messages: [{topic, event, payload, private}]}, the topic without its "realtime:" prefix.
            val messages = (call.json() as? JsonObject)?.get("messages") as? JsonArray
            messages?.forEach { m ->
                val message = m.jsonObject
                broadcast(null, "realtime:${message.str("topic")}", message.str("event"), message["payload"] ?: JsonObject(emptyMap()))
            }
            if (messages == null) jsonResponse(400, buildJsonObject { put("message", "messages required") })
            else MockResponse.Builder().code(202).build()
        }
        else -> null
    }

    private val listener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return
            receive(webSocket, message)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            left(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = left(webSocket)
    }

    @Synchronized
    private fun left(socket: WebSocket) {
        members.removeAll { it.socket == socket }
    }

    @Synchronized
    private fun receive(socket: WebSocket, message: JsonObject) {
        val topic = message.str("topic") ?: return
        val ref = message.str("ref")
        val payload = message["payload"] as? JsonObject ?: JsonObject(emptyMap())
        val member = members.find { it.socket == socket && it.topic == topic }
        when (message.str("event")) {
            "heartbeat" -> reply(socket, topic, ref, JsonObject(emptyMap()))
            "phx_join" -> join(socket, topic, ref, payload)
            "phx_leave" -> {
                member?.let { members.remove(it) }
                reply(socket, topic, ref, JsonObject(emptyMap()))
                send(socket, topic, "phx_close", JsonObject(emptyMap()), ref)
                standIn.say("realtime: left $topic")
            }
            "access_token" -> member?.uid = supabase.userOf(payload.str("access_token"))
            "broadcast" -> {
                broadcast(socket, topic, payload.str("event"), payload["payload"] ?: JsonObject(emptyMap()))
                if (member?.ack == true) reply(socket, topic, ref, JsonObject(emptyMap()))
            }
            // Presence and anything else: acknowledged, not played.
            else -> if (ref != null) reply(socket, topic, ref, JsonObject(emptyMap()))
        }
    }

    private fun join(socket: WebSocket, topic: String, ref: String?, payload: JsonObject) {
        val config = payload["config"] as? JsonObject ?: JsonObject(emptyMap())
        val token = payload.str("access_token")
        if (token != null && !supabase.isAnonKey(token) && supabase.userOf(token) == null) {
            return send(socket, topic, "phx_reply", buildJsonObject {
                put("status", "error"); put("response", buildJsonObject { put("reason", "Invalid JWT") })
            }, ref)
        }
        // Each postgres change the channel asks for gets a server id; the client matches the
        // changes it receives to its listeners by these ids and the echoed config.
        val changes = ((config["postgres_changes"] as? JsonArray) ?: JsonArray(emptyList()))
            .map { JsonObject(it.jsonObject + ("id" to JsonPrimitive(nextChangeId++))) }
        val broadcast = config["broadcast"] as? JsonObject
        fun flag(name: String) = (broadcast?.get(name) as? JsonPrimitive)?.booleanOrNull == true
        members.removeAll { it.socket == socket && it.topic == topic }
        members += Member(socket, topic, supabase.userOf(token), changes, flag("self"), flag("ack"))
        // An answer that names postgres_changes (an empty list too) marks the channel subscribed.
        reply(socket, topic, ref, buildJsonObject { put("postgres_changes", JsonArray(changes)) })
        standIn.say("realtime: joined $topic with ${changes.size} postgres change(s)")
    }

    /** A row PostgREST inserted into [table] for the user [owner]. */
    @Synchronized
    fun inserted(table: String, row: JsonObject, owner: String) {
        val data = buildJsonObject {
            put("schema", "public"); put("table", table); put("commit_timestamp", Instant.now().toString())
            put("type", "INSERT"); put("record", row); put("columns", columns(row)); put("errors", JsonNull)
        }
        for (member in members) {
            if (member.uid != owner) continue
            val ids = member.changes.filter { matches(it, table, row) }.map { it["id"]!! }
            if (ids.isEmpty()) continue
            send(member.socket, member.topic, "postgres_changes", buildJsonObject { put("ids", JsonArray(ids)); put("data", data) }, null)
            standIn.say("realtime: INSERT on $table pushed to ${member.topic}")
        }
    }

    /** Whether a join's postgres change {schema, table, event, filter} takes this INSERT. */
    private fun matches(change: JsonObject, table: String, row: JsonObject): Boolean {
        val filter = change.str("filter")
        return change.str("schema") in setOf("public", "*") &&
            (change.str("table") ?: "*") in setOf(table, "*") &&
            change.str("event")?.uppercase() in setOf("INSERT", "*") &&
            // A filter is "column=op.value", e.g. target_device_id=eq.tv-1.
            (filter.isNullOrEmpty() || supabase.condition(filter.substringBefore('='), filter.substringAfter('='))(row))
    }

    private fun columns(row: JsonObject) = buildJsonArray {
        row.forEach { (name, value) ->
            add(buildJsonObject {
                put("name", name)
                put("type", when {
                    value !is JsonPrimitive -> "jsonb"
                    value.isString -> "text"
                    value.booleanOrNull != null -> "bool"
                    value.content.toLongOrNull() != null -> "int8"
                    else -> "float8"
                })
            })
        }
    }

    @Synchronized
    private fun broadcast(from: WebSocket?, topic: String, event: String?, payload: JsonElement) {
        val message = buildJsonObject { put("type", "broadcast"); put("event", event); put("payload", payload) }
        val to = members.filter { it.topic == topic && (it.socket != from || it.self) }
        to.forEach { send(it.socket, topic, "broadcast", message, null) }
        standIn.say("realtime: broadcast '$event' on $topic to ${to.size} member(s)")
    }

    private fun reply(socket: WebSocket, topic: String, ref: String?, response: JsonObject) =
        send(socket, topic, "phx_reply", buildJsonObject { put("status", "ok"); put("response", response) }, ref)

    private fun send(socket: WebSocket, topic: String, event: String, payload: JsonObject, ref: String?) {
        socket.send(buildJsonObject { put("topic", topic); put("event", event); put("payload", payload); put("ref", ref) }.toString())
    }
}
