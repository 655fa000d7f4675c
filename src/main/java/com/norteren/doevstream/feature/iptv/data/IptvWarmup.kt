package com.norteren.doevstream.feature.iptv.data

import android.content.Context
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.ui.util.DeviceTier
import com.norteren.doevstream.feature.iptv.work.IptvRefreshRules
import com.norteren.doevstream.feature.iptv.work.IptvRefreshWorker
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Lê da base local, em segundo plano, o estado inicial da tela de IPTV: países, o país e o
 * gênero padrão, os canais desse gênero e, fora do modo leve, o guia dos primeiros canais.
 *
 * O espelho é entregue uma única vez por [take] e é descartado se a base entrar numa
 * importação ou se a preferência de conteúdo adulto mudar depois da leitura.
 */
class IptvWarmup(
    private val repo: IptvRepository,
    private val prefs: AppPreferences,
) {
    /** Entry-point Hilt para obter a instância a partir do contexto da aplicação. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Access {
        fun iptvWarmup(): IptvWarmup
    }

    /** O estado da tela pronto — entregue 1× ao primeiro view-model que chegar. */
    @Volatile
    private var snapshot: IptvSnapshot? = null

    private val started = AtomicBoolean(false)

    /**
     * Consome o espelho — devolve e apaga (uso único). Só entrega o espelho se ele ainda
     * estiver fresco em `now`.
     */
    fun take(now: Long = System.currentTimeMillis()): IptvSnapshot? {
        // The snapshot is cleared before the freshness check, so a stale one is dropped rather
        // than kept for a later caller.
        val snap = snapshot ?: return null
        snapshot = null
        return if (snap.isFresh(now)) snap
        else null
    }

    /** O espelho ainda não consumido (ou `null`), sem consumi-lo. */
    internal fun current(): IptvSnapshot? = snapshot

    /**
     * Lê o [IptvSnapshot] da base no momento. `null` se não há playlists ou nenhum país
     * cadastrado — aí a tela assume o caminho normal pelos fluxos vivos.
     */
    internal suspend fun read(light: Boolean, now: Long): IptvSnapshot? {
        val dao = repo.dao
        val playlists = dao.playlistsBlocking()
        if (playlists.isEmpty()) return null
        val adult = prefs.showAdultContent.first()
        val countries = dao.countriesBlocking(adult)
        if (countries.isEmpty()) return null
        val country = IptvFirstScreen.firstCountry(countries)
        // With no country there are no groups, no group and no channels. The snapshot then carries
        // only the country list.
        val groups = country?.let { dao.groupsBlocking(it, adult) }.orEmpty()
        val group = groups.firstOrNull()?.groupName
        val channels = country?.let { c ->
            group?.let { g -> dao.channelsBlocking(c, g, adult, if (light) CHANNEL_LIMIT_LIGHT else 5_000) }
        }.orEmpty()
        // The guide covers at most the first 120 channels, and light mode skips it entirely.
        // Non-light mode reads up to 5,000 channels.
        val epg = if (light) emptyMap() else guide(channels.take(120), now)
        return IptvSnapshot(
            adult = adult,
            countries = countries,
            country = country,
            groups = groups,
            group = group,
            channels = channels,
            playlistNames = playlists.associate { it.id to it.name },
            epg = epg,
            leanGuide = light,
            takenAt = now,
        )
    }

    /**
     * Dispara a leitura em segundo plano (só na primeira chamada) e, em seguida, enfileira o
     * refresh se alguma playlist estiver devida. Falhas de cada etapa só vão ao log.
     */
    fun start(context: Context) {
        // Only the first caller on any thread proceeds. The flag is never reset, so the read and
        // the launch-refresh check run at most once per instance.
        if (!started.compareAndSet(false, true)) return
        // The device tier is decided on the caller's thread, before the launch.
        val lean = DeviceTier.isLowTier(context)
        scope.launch {
            try {
                val t0 = System.currentTimeMillis()
                val snap = read(lean, t0)
                if (snap != null) {
                    snapshot = snap
                    val ms = System.currentTimeMillis() - t0
                    val firstLinked = snap.channels.take(120).count { it.epgRef != null }
                    val firstCount = minOf(snap.channels.size, 120)
                    val allLinked = snap.channels.count { it.epgRef != null }
                    SafeLog.i(TAG, "warm-up ready in $ms ms (light=$lean, ${snap.countries.size} countries, " +
                        "${snap.channels.size} channels, ${snap.epg.size} with guide; guide links: " +
                        "$firstLinked of the first $firstCount, $allLinked of the genre's ${snap.channels.size})")
                    // descarta o espelho se uma importação começar ou se a preferência de adulto mudar
                    scope.launch { repo.busy.first { it.isNotEmpty() }; snapshot = null }
                    // Captures the adult flag the snapshot was read with. The first differing
                    // value clears it, so a later caller never gets lists filtered the old way.
                    scope.launch { prefs.showAdultContent.first { it != snap.adult }; snapshot = null }
                }
            } catch (t: Throwable) {
                SafeLog.w(TAG, "warm-up skipped: ${t.javaClass.simpleName}")
            }
            // This is a separate try, so the refresh check still runs when the read failed or
            // returned null.
            try {
                val warms = repo.dao.playlistsBlocking()
                if (warms.isNotEmpty() && IptvRefreshRules.anyDue(warms, System.currentTimeMillis())) {
                    IptvRefreshWorker.enqueueLaunchRefresh(context.applicationContext)
                    SafeLog.i(TAG, "refresh due at launch: queued")
                }
            } catch (t: Throwable) {
                SafeLog.w(TAG, "launch refresh check failed: ${t.javaClass.simpleName}")
            }
        }
    }

    /**
     * Guia dos canais com referência de EPG, de 2 h atrás a 24 h adiante, consultado por
     * playlist em lotes de 400 referências e mapeado pela chave de cada canal.
     */
    private fun guide(channels: List<ChannelRow>, now: Long): Map<String, List<ProgrammeEntity>> {
        val out = HashMap<String, List<ProgrammeEntity>>()
        // For example, with now at 10:00 the window runs from 08:00 to 10:00 the next day.
        val from = now - 2 * 3_600_000L
        val to = now + 24 * 3_600_000L
        channels.filter { it.epgRef != null }
            .groupBy { it.playlistId }
            .forEach { (playlistId, rows) ->
                val byRef = rows.groupBy { it.epgRef!! }
                // At most 400 refs go into each query. For example, 950 refs give three queries of
                // 400, 400 and 150.
                byRef.keys.chunked(400).forEach { refs ->
                    val programmes = repo.dao.programmesBlocking(playlistId, refs, from, to)
                    // Rows sharing one ref all get the same list. Channels whose ref has no
                    // programmes get no key in the map.
                    programmes.groupBy { it.channelRef }.forEach { (ref, progs) ->
                        byRef[ref]?.forEach { row -> out[row.key] = progs }
                    }
                }
            }
        return out
    }

    companion object {
        private const val TAG = "IptvWarmup"

        /** Teto de canais lidos no modo leve. */
        private const val CHANNEL_LIMIT_LIGHT = 40

        /**
         * Escopo próprio, de 1 thread de baixa prioridade. Daemon: não segura o processo no fim.
         */
        private val scope by lazy {
            val executor = Executors.newSingleThreadExecutor { r ->
                Thread({
                    // The priority is set from inside the new thread, so it applies to that thread
                    // itself.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
                    r.run()
                }, "iptv-warmup").apply { isDaemon = true }
            }
            // SupervisorJob means one failed child, such as a watcher, doesn't cancel the others.
            CoroutineScope(SupervisorJob() + executor.asCoroutineDispatcher())
        }

        /**
         * Inicia o warm-up no escopo próprio com o contexto da aplicação; uma falha só vai ao log.
         */
        fun startAfterFirstFrame(context: Context) {
            val app = context.applicationContext
            scope.launch {
                try {
                    // The entry-point lookup also runs on the background thread, not on the
                    // caller's.
                    EntryPoints.get(app, Access::class.java).iptvWarmup().start(app)
                } catch (t: Throwable) {
                    SafeLog.w(TAG, "warm-up not started: ${t.javaClass.simpleName}")
                }
            }
        }
    }
}
