package com.norteren.doevstream.feature.livetv.youtube

import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.feature.livetv.YouTubeLiveInfo
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.functions.functions
import io.ktor.client.plugins.timeout
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Aciertos YouTube de las cadenas respaldadas por YouTube, servidos por la edge function
 * `youtube-live`: miniatura + título + logo de TODAS en UNA llamada.
 *
 * Si falla, nada rompe: cada cadena cae en su embed.
 *
 * Observabilidad:
 *  - el error se loguea REDACTADO (SafeLog.w): solo la clase de la excepción, nunca body ni headers.
 *  - respuesta sin ningún dato: el mapa no se tapa y NO se marca fetchedAt → se reintenta.
 */
class YouTubeLiveRepository(
    private val supabase: SupabaseClient,
) {
    private val _infos = MutableStateFlow<Map<String, YouTubeLiveInfo>>(emptyMap())
    val infos: StateFlow<Map<String, YouTubeLiveInfo>> = _infos.asStateFlow()

    /**
     * Returns null until a fetch with data includes this channel.
     */
    fun cached(channelId: String): YouTubeLiveInfo? = _infos.value[channelId]

    /** Momento del último fetch que trajo algún dato útil. */
    @Volatile private var fetchedAt = 0L
    private val mutex = Mutex()

    /**
     * Pide los aciertos (una llamada) y devuelve TRUE si llegaron con algún dato útil.
     * Dentro de MIN_GAP_MS desde el último fetch válido no se llama y se devuelve true:
     * el llamador ya tiene el mapa actual.
     */
    suspend fun refresh(): Boolean = mutex.withLock {
        // fetchedAt starts at 0, so the first call always fetches. Because this check runs under
        // the mutex, callers queued behind a successful fetch get true without a second request.
        if (System.currentTimeMillis() - fetchedAt < MIN_GAP_MS) return@withLock true
        val parsed = runCatching {
            val response = supabase.functions.invoke(FUNCTION) {
                timeout { requestTimeoutMillis = 20_000 }
            }
            check(response.status.isSuccess()) { "HTTP ${response.status.value}" }
            parse(response.bodyAsText())
        }.getOrElse { t ->
            SafeLog.w(TAG, "youtube-live unavailable (${t.javaClass.name}): channel embeds are used")
            // Any failure returns false and leaves the previous map and fetchedAt untouched. This
            // covers a non-2xx status, a timeout or malformed JSON.
            return@withLock false
        }
        // Una respuesta sin videoId ni logo en ningún canal no tapa el mapa anterior
        // ni marca fetchedAt, así el próximo intento vuelve a pedir.
        val hasData = parsed.values.any { it.videoId != null || it.logoUrl != null }
        if (hasData) {
            fetchedAt = System.currentTimeMillis()
            // The whole map is replaced, so channels missing from a response that has data
            // disappear from infos.
            _infos.value = parsed
        }
        hasData
    }

    @Serializable
    data class Answer(
        val channels: List<Item> = emptyList(),
    )

    @Serializable
    data class Item(
        val channelId: String,
        val videoId: String? = null,
        val title: String? = null,
        val thumbnailUrl: String? = null,
        val channelLogoUrl: String? = null,
        val isLive: Boolean = false,
    )

    companion object {
        private const val TAG = "LiveYouTube"
        const val FUNCTION = "youtube-live"

        /** Separación mínima entre llamadas a la función tras un fetch válido. */
        const val MIN_GAP_MS = 5 * 60 * 1000L

        const val REFRESH_MS = 30 * 60 * 1000L

        /**
         * Unknown fields are ignored. A body without channels parses to an empty map, which counts
         * as no data.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * Parser PURO (channelId → info). videoId, título y miniatura solo se publican si el
         * canal está en vivo con un videoId no vacío; miniatura y logo solo si son https.
         */
        fun parse(body: String): Map<String, YouTubeLiveInfo> {
            val answer = json.decodeFromString(Answer.serializer(), body)
            // associate keeps the last item when a channelId repeats.
            return answer.channels.associate {
                // A channel marked live but with a blank videoId counts as not live, so its title
                // and thumbnail are dropped too, while its logo is kept.
                val live = it.isLive && !it.videoId.isNullOrBlank()
                val stream = if (live) it.videoId else null
                // La miniatura se renderiza en el player: solo https.
                val thumb = it.thumbnailUrl?.takeIf { u -> live && u.startsWith("https://") }
                // Cualquier logo que no sea https cae al logo bundleado.
                val logo = it.channelLogoUrl?.takeIf { u -> u.startsWith("https://") }
                it.channelId to YouTubeLiveInfo(
                    stream,
                    if (live) it.title else null,
                    thumb,
                    logo,
                )
            }
        }
    }
}
