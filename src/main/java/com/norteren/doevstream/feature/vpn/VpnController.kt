package com.norteren.doevstream.feature.vpn

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import com.norteren.doevstream.core.network.NetworkGate
import com.norteren.doevstream.core.network.SafeLog
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Estado unico del tunel: decide el candado (kill switch) y es el unico acceso al backend de WireGuard.
 *
 * Escucha el estado del backend y de las redes, y cierra o abre la puerta de red segun el estado real
 * del tunel.
 */
class VpnController private constructor(private val context: Context) {

    private val store = VpnStore.get(context)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val cm = context.getSystemService(ConnectivityManager::class.java)!!
    private val mutex = Mutex()

    private val backend: GoBackend by lazy { GoBackend(context) }
    private val tunnel = object : Tunnel {
        override fun getName(): String = TUNNEL_NAME
        override fun onStateChange(newState: Tunnel.State) { scope.launch { evaluate() } }
    }

    private val _status = MutableStateFlow<VpnStatus>(VpnStatus.Off)
    val status: StateFlow<VpnStatus> = _status.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _ip = MutableStateFlow<IpCheck?>(null)
    val ipCheck: StateFlow<IpCheck?> = _ip.asStateFlow()

    @Volatile private var server: String = ""

    // ¿nos estamos reiniciando nosotros?: los setState propios disparan onStateChange y no queremos loop.
    @Volatile private var restarting = false
    // ¿el tunel llego a estar arriba desde que se activo?: sin esto el arranque en frio no distingue
    // no-liga-todavia de caida.
    @Volatile private var everUp = false
    // Desde cuando la fase es UP (0 = no conectado).
    @Volatile private var connectedSince = 0L
    // Red del tunel real (la red VPN de nuestro uid), ligada por el kill switch.
    @Volatile private var vpnNetwork: Network? = null
    // Ultima VPN vista de otro uid; solo cuenta mientras el nuestro no corre (ver anotherVpnActive).
    @Volatile private var otherVpn: Network? = null
    // Red a la que esta ligado el proceso (null = red por defecto).
    @Volatile private var bound: Network? = null
    // DNS del config: destino de la sonda.
    @Volatile private var dns: InetAddress? = null
    // Sondas DNS fallidas seguidas (una respuesta las reinicia).
    @Volatile private var probeFailures = 0
    // ¿el tunel cayo desde fuera? Solo informa; no se reintenta solo.
    @Volatile internal var revoked = false
    // Cuando se activo: para no declarar caido un tunel que todavia no tuvo tiempo de prender ni ligarse.
    @Volatile private var startedAt = 0L
    // Ultimo intento de re-conexion que disparo el propio controller, para no reintentar en loop.
    internal var lastReconnect = 0L
    private var monitor: Job? = null

    @Volatile private var running = false

    init {
        // La puerta de red (core) recibe como callbacks la reconexion y el apagado del tunel.
        NetworkGate.onReconnect = { reconnect() }
        NetworkGate.onTurnOff = { disconnect() }
        watchNetworks()
    }

    /**
     * Asienta el estado UNA sola vez a partir de las senales crudas y aplica todos los efectos. Es el
     * UNICO escritor de [status]. Se dispara desde: onStateChange del backend, los callbacks de red,
     * connect/disconnect, settingsChanged y el tick del monitor.
     */
    @Synchronized
    internal fun evaluate() {
        val s = store.settings.value
        // 1) Sondear el backend solo si el tunel corre y no lo estamos reiniciando.
        if (running && !restarting) {
            running = runCatching { backend.getState(tunnel) == Tunnel.State.UP }.getOrDefault(false)
            // El tunel cayo desde fuera con la VPN activada: solo se marca (no se reintenta solo).
            if (!running && s.enabled && !restarting) {
                revoked = true
                SafeLog.i(TAG, "tunnel stopped from outside (no automatic retry)")
            }
        }

        val now = System.currentTimeMillis()
        var phase = KillSwitch.phase(
            running = running,
            startedAtMs = startedAt,
            nowMs = now,
            lastHandshakeMs = if (running) lastHandshake() else 0L,
            probeFailures = probeFailures,
        )
        // UP sin red del tunel todavia: vpnNetwork llega por el callback asincrono de la red, que puede
        // tardar tras el arranque en frio. En los primeros 20s (nunca arriba) es CONNECTING; si no, STALE.
        if (phase == TunnelPhase.UP && vpnNetwork == null) {
            phase = if (!everUp && now - startedAt <= 20_000L) TunnelPhase.CONNECTING else TunnelPhase.STALE
        }
        // Sin tunel corriendo pero recien activado (primeros 20s, nunca arriba): sigue CONNECTING.
        if (!running && s.enabled && !everUp && startedAt > 0L && now - startedAt <= 20_000L) {
            phase = TunnelPhase.CONNECTING
        }
        if (phase == TunnelPhase.UP && !everUp) { everUp = true; connectedSince = now }
        // El reloj de "conectado hace Xm" cuenta desde que la fase es UP.
        if (phase == TunnelPhase.UP && connectedSince == 0L) connectedSince = now
        if (phase != TunnelPhase.UP) connectedSince = 0L

        val decision = KillSwitch.decide(KillSwitchInput(
            enabled = s.enabled,
            killSwitch = s.killSwitch,
            tunnel = phase,
            otherVpn = otherVpn != null && !running,
            everUp = everUp,
        ))

        // 2) Puerta de red: cerrada exactamente cuando el kill switch decide cortar; abierta en el resto.
        val blockReason = decision.gateReason
        if (blockReason == null) NetworkGate.open() else NetworkGate.close(blockReason)

        // 3) Ligado del proceso a la red del tunel (VPN activada con kill switch y sin otra VPN); sin red
        // del tunel se mantiene el ligado actual. null = "red por defecto".
        val want = when {
            !s.enabled || !s.killSwitch || decision.kind == KillSwitchDecision.Kind.OTHER_VPN -> null
            else -> vpnNetwork ?: bound
        }
        if (want != bound) {
            cm.bindProcessToNetwork(want)
            bound = want
            SafeLog.i(TAG, if (want == null) "process unbound" else "process bound to the tunnel")
        }

        // 4) Estado publico: asignar -> los collectors disparan las reacciones UI.
        _status.value = when (decision.kind) {
            KillSwitchDecision.Kind.OFF -> VpnStatus.Off
            KillSwitchDecision.Kind.CONNECTING -> VpnStatus.Connecting
            KillSwitchDecision.Kind.CONNECTED -> VpnStatus.Connected(server, connectedSince)
            KillSwitchDecision.Kind.DISCONNECTED -> VpnStatus.Disconnected
            KillSwitchDecision.Kind.OTHER_VPN -> VpnStatus.OtherVpn
        }
    }

    // La red VPN es nuestra si su uid dueno es el nuestro; antes de Android 10 no hay uid y se asume
    // nuestra mientras el tunel corre o se reinicia.
    private fun isOurs(caps: NetworkCapabilities?): Boolean =
        caps != null && if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            caps.ownerUid == android.os.Process.myUid()
        } else {
            running || restarting
        }

    /** Ultimo handshake de cualquier peer (epoch ms); 0 si no hubo o si no se pudo leer. */
    private fun lastHandshake(): Long = try {
        val stats = backend.getStatistics(tunnel)
        stats.peers().maxOfOrNull { stats.peer(it)?.latestHandshakeEpochMillis ?: 0L } ?: 0L
    } catch (_: Throwable) { 0L }

    /**
     * Sonda de conectividad por el tunel: un DNS query UDP crudo (RFC 1035, sin libreria) al DNS del
     * config, sobre un DatagramSocket LIGADO a la red del tunel. Si responde, el tunel vive de extremo
     * a extremo.
     */
    internal suspend fun probe() {
        val net = vpnNetwork
        val dnsServer = dns
        val ok = if (net == null || dnsServer == null) false else withContext(Dispatchers.IO) {
            runCatching {
                DatagramSocket().use { socket ->
                    net.bindSocket(socket)
                    socket.soTimeout = 4000
                    val query = dnsQuery("cloudflare.com")
                    socket.send(DatagramPacket(query, query.size, dnsServer, 53))
                    val buf = ByteArray(512)
                    val reply = DatagramPacket(buf, buf.size)
                    socket.receive(reply)
                    // respuesta válida y del mismo ID (comparamos los 2 bytes de id)
                    reply.length > 12 && buf[0] == query[0] && buf[1] == query[1]
                }
            }.getOrDefault(false)
        }
        // Cuenta fallos seguidos; una respuesta los reinicia.
        probeFailures = if (ok) 0 else probeFailures + 1
    }

    /**
     * Arranca UNA cuerda de tics (cada 5s) mientras la VPN este activada. Cada 3 ticks (~15s) lanza
     * probe() si el tunel corre y cada tick llama evaluate(); reintenta si el tunel quedo caido o sin red.
     */
    private fun startMonitor() {
        if (monitor?.isActive == true) return
        monitor = scope.launch {
            var tick = 0
            while (isActive && store.settings.value.enabled) {
                if (running && tick % PROBE_EVERY_TICKS == 0) probe()
                evaluate()
                val now = System.currentTimeMillis()
                if (status.value == VpnStatus.Disconnected && !revoked &&
                    now - lastReconnect > RETRY_MS
                ) {
                    lastReconnect = now
                    connect(auto = true)
                } else if (running && !revoked && vpnNetwork == null &&
                    now - startedAt > NO_NETWORK_MS && now - lastReconnect > NO_NETWORK_MS
                ) {
                    // Tunel corriendo pero sin red del tunel tras el plazo: reiniciarlo.
                    SafeLog.i(TAG, "tunnel has no network yet: restarting it")
                    lastReconnect = now
                    connect(auto = true)
                }

                tick++
                delay(TICK_MS)
            }
        }
    }

    /**
     * Escucha las redes VPN (la nuestra frente a otra VPN) y las redes con internet que no son VPN, para
     * reconectar al cambiar de red.
     */
    private fun watchNetworks() {
        val vpnReq = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()
        runCatching {
            cm.registerNetworkCallback(vpnReq, object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                    val ours = isOurs(caps)
                    if (ours) {
                        vpnNetwork = network
                        if (otherVpn == network) otherVpn = null  // pasó a ser la nuestra: ya no "otra"
                    } else {
                        // VPN ajena: se recuerda; solo cuenta mientras el nuestro no corre.
                        if (vpnNetwork != network) otherVpn = network
                    }
                    scope.launch { evaluate() }
                }

                override fun onLost(network: Network) {
                    if (vpnNetwork == network) { vpnNetwork = null; SafeLog.i(TAG, "tunnel network lost") }
                    if (otherVpn == network) otherVpn = null
                    scope.launch { evaluate() }
                }
            })
        }

        // Reconexion por red: al aparecer o perderse una red con internet que no es VPN, se sondea el
        // tunel y se reconecta si quedo caido.
        runCatching {
            val netReq = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .build()
            cm.registerNetworkCallback(netReq, object : ConnectivityManager.NetworkCallback() {
                private var pending: Job? = null
                private val known = Collections.synchronizedSet(HashSet<Network>())
                private fun changed() {
                    if (!store.settings.value.enabled) return  // usuario apagado: no resucitar el tunel
                    pending?.cancel()
                    pending = scope.launch {
                        delay(3_000)  // que la red se asiente
                        probe()
                        probe()       // dos sondas seguidas
                        evaluate()
                        val now = System.currentTimeMillis()
                        if (status.value == VpnStatus.Disconnected && !revoked && now - lastReconnect > 8_000) {
                            lastReconnect = now
                            connect(auto = true)
                        }
                    }
                }
                // Solo redes nuevas: el set evita eventos repetidos.
                override fun onAvailable(network: Network) {
                    if (known.add(network)) changed()
                }
                // Solo redes que conociamos.
                override fun onLost(network: Network) {
                    if (known.remove(network)) changed()
                }
            })
        }
    }

    /** Otra VPN viva mientras el nuestro no corre. */
    fun anotherVpnActive(): Boolean = otherVpn != null && !running

    /**
     * Prueba de extremo a extremo: pide /cdn-cgi/trace a 1.1.1.1 por IP (no depende del DNS) y publica
     * el resultado en [ipCheck].
     */
    fun checkIp() {
        _ip.value = IpCheck.Running
        scope.launch {
            // Con el candado cerrado la sonda ni sale: se muestra "bloqueado", sin tocar el servidor.
            if (NetworkGate.isClosed) { _ip.value = IpCheck.Blocked; return@launch }
            // Un fallo se clasifica despues: la puerta pudo cerrarse en mitad del GET.
            val result = runCatching {
                val client = okhttp3.OkHttpClient.Builder().callTimeout(8, TimeUnit.SECONDS).build()
                val req = okhttp3.Request.Builder().url(TRACE_URL).build()
                client.newCall(req).execute().use { resp ->
                    val map = resp.body.string().lines()
                        .map { it.split("=", limit = 2) }.filter { it.size == 2 }.associate { it[0] to it[1] }
                    map[""]?.let { IpCheck.Done(it, map[""]) } ?: IpCheck.Failed
                }
            }.getOrNull()
            _ip.value = result ?: when {
                // Fallo CLASIFICADO (puerta cerrada o app ligada a un tunel muerto) = bloqueado, no "error".
                bound != null && vpnNetwork == null || NetworkGate.isClosed -> IpCheck.Blocked
                else -> IpCheck.Failed
            }
        }
    }

    /** Levanta (o re-levanta) el tunel con el perfil activo. [auto] = reintento automatico. Devuelve si arranco. */
    suspend fun connect(auto: Boolean = false): Boolean = mutex.withLock {
        val s = store.settings.value
        // auto = re-dial de recuperacion: si el usuario apago mientras tanto, no lo resucitamos.
        if (auto && !s.enabled) return false
        val profile = store.profile(s.activeId)
        if (profile == null) { _error.value = "config"; return false }

        // Si ya hay OTRA VPN viva, el tunel no se prende y la VPN queda desactivada.
        if (anotherVpnActive()) {
            _error.value = "other_vpn"
            store.setEnabled(false)
            evaluate()
            return false
        }

        // Sin el consentimiento de VPN de Android no se puede arrancar.
        if (VpnService.prepare(context) != null) {
            _error.value = "permission"
            store.setEnabled(true)
            evaluate()
            return false
        }

        val config = try {
            VpnConfigParser.forTunnel(VpnConfigParser.parse(profile.conf), s.mode, context.packageName)
        } catch (e: Exception) {
            _error.value = "config"; return false
        }
        _error.value = null
        revoked = false
        // Titularidad persistente: la VPN queda activada.
        if (!s.enabled) everUp = false
        store.setEnabled(true)
        probeFailures = 0
        startedAt = System.currentTimeMillis()
        dns = config.`interface`.dnsServers.firstOrNull { it is Inet4Address }
            ?: config.`interface`.dnsServers.firstOrNull()
        server = config.peers.first().endpoint.get().host

        if (s.killSwitch) NetworkGate.close("connecting")

        // RE-DIAL sobre un backend vivo: se baja el tunel antes de volver a UP. restarting evita que
        // evaluate() se confunda con ese DOWN/UP.
        restarting = true
        val started = try {
            withContext(Dispatchers.IO) {
                runCatching {
                    if (running) backend.setState(tunnel, Tunnel.State.DOWN, null)
                    backend.setState(tunnel, Tunnel.State.UP, config) == Tunnel.State.UP
                }
                    .onFailure { SafeLog.w(TAG, "tunnel start failed: ${it.javaClass.simpleName}") }
                    .getOrDefault(false)
            }
        } finally {
            // running se fija ANTES de soltar restarting.
            running = true
            restarting = false
        }

        running = started
        revoked = false  // volvimos a levantar
        if (!started) _error.value = "backend"
        SafeLog.i(TAG, if (started) "tunnel started (${s.mode})" else "tunnel not started")

        startMonitor()
        evaluate()
        started
    }

    /** Apaga el tunel a pedido del usuario y desactiva la VPN. */
    fun disconnect() {
        store.setEnabled(false)
        scope.launch {
            mutex.withLock {
                runCatching { backend.setState(tunnel, Tunnel.State.DOWN, null) }
                running = false
                monitor?.cancel()  // cierra la cuerda de tics: tunel apagado a propósito, nada que asegurar
                monitor = null
                evaluate()
                SafeLog.i(TAG, "tunnel stopped by the user")
            }
        }
    }

    /** Acceso al store de perfiles y ajustes. */
    fun getStore(): VpnStore = store

    /**
     * Se llama UNA vez al iniciar la app. Con la VPN desactivada ([VpnSettings.enabled]) no hace nada.
     * Con la VPN activada, auto-conectar ([VpnSettings.autoConnect]) y un perfil guardado, conecta tras
     * una breve espera; si no, desactiva la VPN.
     */
    fun onAppStart() {
        val s = store.settings.value
        if (!s.enabled) return
        // Sin config (titularidad persistida pero nada que tunelizar) no se conecta y se resigna la
        // titularidad a apagado para que el usuario importe uno.
        if (s.autoConnect && store.profile(s.activeId) != null) {
            // Cerrar el candado antes de conectar cuando hay kill switch.
            if (s.killSwitch) NetworkGate.close("connecting")
            startedAt = System.currentTimeMillis()
            // Espera breve para que la red del SO se asiente en frio.
            scope.launch { delay(START_DELAY_MS); connect(auto = true) }
        } else {
            store.setEnabled(false)
        }
    }

    /** Intent de consentimiento de VPN; null si ya fue dado. */
    fun permissionIntent(): Intent? = VpnService.prepare(context)

    /**
     * Re-conexion: re-ejecuta el dial SOLO si la VPN esta activada. Usado como [NetworkGate.onReconnect].
     */
    fun reconnect() {
        if (!store.settings.value.enabled) return
        scope.launch { connect() }
    }

    /** La pantalla cambio un ajuste: re-aplicar (el backend recibe la nueva config al re-conectar). */
    fun settingsChanged(restartTunnel: Boolean) {
        scope.launch {
            if (restartTunnel && store.settings.value.enabled) connect() else evaluate()
        }
    }

    companion object {
        const val TAG = ""
        const val TUNNEL_NAME = "mi-cuenta"

        private const val TICK_MS = 5_000L         // cadencia del monitor
        private const val START_DELAY_MS = 2_500L  // espera antes del auto-conectar al iniciar
        private const val NO_NETWORK_MS = 8_000L   // gracia sin red del tunel antes de reiniciarlo
        private const val RETRY_MS = 30_000L       // caido fuera de nuestro control -> re-dial este intervalo
        private const val PROBE_EVERY_TICKS = 3    // ~15s entre sondas DNS

        // por IP: no depende del DNS; la propiedad del sistema la apunta a otro servidor (pruebas)
        val TRACE_URL: String get() = System.getProperty("doevstream.vpn.trace_url") ?: "https://1.1.1.1/cdn-cgi/trace"

        // Query DNS tipo A (RFC 1035) para la sonda del tunel.
        @Throws(IOException::class)
        internal fun dnsQuery(host: String): ByteArray {
            val out = ByteArrayOutputStream()
            val id = Random.nextInt(65535)
            out.write(byteArrayOf((id shr 8).toByte(), id.toByte(), 0x01, 0x00))       // id aleatorio, recursion deseada
            out.write(byteArrayOf(0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00))     // 1 pregunta, 0 registros
            for (label in host.split('.')) {
                out.write(label.length); out.write(label.toByteArray(Charsets.UTF_8))
            }
            out.write(byteArrayOf(0x00, 0x00, 0x01, 0x00, 0x01))                       // root, tipo A, IN
            return out.toByteArray()
        }

        @Volatile private var instance: VpnController? = null

        fun get(context: Context): VpnController =
            instance ?: synchronized(this) {
                instance ?: VpnController(context.applicationContext).also { instance = it }
            }
    }
}
