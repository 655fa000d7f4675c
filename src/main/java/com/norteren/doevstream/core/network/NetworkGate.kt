package com.norteren.doevstream.core.network

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide network availability gate.
 *
 * When the gate is `Closed`, [GateSelector] (installed as [ProxySelector.setDefault]
 * when the gate first closes) routes every new outbound socket through a closed
 * local port, so connections fail at once instead of waiting for a timeout.
 */
object NetworkGate {

    sealed interface State {
        data object Open : State
        data class Closed(val reason: String) : State
    }

    private val _state = MutableStateFlow<State>(State.Open)
    val state: StateFlow<State> = _state.asStateFlow()

    /** Reconnect action set by callers; no-op by default. */
    @Volatile
    var onReconnect: () -> Unit = {}

    /** Turn-off action set by callers; no-op by default. */
    @Volatile
    var onTurnOff: () -> Unit = {}

    val isClosed: Boolean get() = _state.value is State.Closed

    /** Opens the gate. */
    fun open() {
        if (_state.value !is State.Open) _state.value = State.Open
    }

    /** Closes the gate, installing [GateSelector] on first use. */
    fun close(reason: String) {
        // The selector is installed before the state turns Closed, so sockets opened once isClosed
        // reads true are already routed to loopback.
        installSelector()
        // Closed is a data class, so the same reason changes nothing and a new reason replaces the
        // state.
        if (_state.value != State.Closed(reason)) _state.value = State.Closed(reason)
    }

    /** Throws if the gate is closed. */
    fun check() {
        if (isClosed) {
            throw IOException("network paused")
        }
    }

    // ---- ProxySelector fallback for non-OkHttp socket creators ----

    @Volatile private var installed = false

    /**
     * Double-checked locking: the volatile flag lets the unlocked fast path see the write. The
     * selector is installed at most once and never removed; while open it delegates to previous.
     */
    private fun installSelector() {
        if (installed) return
        synchronized(this) {
            if (installed) return
            val previous = ProxySelector.getDefault()
            ProxySelector.setDefault(GateSelector(previous))
            installed = true
        }
    }

    class GateSelector(private val previous: ProxySelector?) : ProxySelector() {
        // Port 9 on loopback is normally unused, so the connection is refused
        // at once instead of waiting for a read timeout.
        override fun select(uri: URI?): List<Proxy> =
            if (isClosed) listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))
            else previous?.select(uri) ?: listOf(Proxy.NO_PROXY)
        /**
         * Failures while closed come from the loopback proxy, so they are not reported to the
         * previous selector.
         */
        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
            if (!isClosed) previous?.connectFailed(uri, sa, ioe)
        }
    }
}
