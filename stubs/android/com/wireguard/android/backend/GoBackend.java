/*
 * STAND-IN, not the library: a plain replacement for WireGuard's
 * com.wireguard.android.backend.GoBackend (com.wireguard.android:tunnel 1.0.20260102), on the
 * TEST class path only (stubs/android is a test source root in pom.xml; test classes come before
 * the tunnel jar, so this class is loaded in its place).
 *
 * The real backend loads the native library libwg-go.so and runs the device's VpnService; neither
 * exists under Robolectric. This one keeps the library's public API and plays both:
 *  - setState(UP) asks for the VPN consent the same way (VpnService.prepare, Robolectric's
 *    shadow), keeps the Config, and announces a VPN network owned by this app's uid to the
 *    registered ConnectivityManager callbacks, as the system does once the VpnService is up;
 *  - getStatistics reports each peer with a recent handshake (renewed every 2 minutes, as
 *    WireGuard rekeys) and byte counters that grow with the time up;
 *  - setState(DOWN) drops the tunnel and its network; revoke() plays the system taking the VPN
 *    away (another VPN app, the user in system settings).
 * No packet is sent anywhere.
 */
package com.wireguard.android.backend;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnService;
import android.os.Process;

import com.wireguard.config.Config;
import com.wireguard.config.Peer;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public final class GoBackend implements Backend {
    /** WireGuard renews the session (a new handshake) this often. */
    private static final long REKEY_MS = 120_000L;
    private static final int NET_ID = 51820;

    private static volatile GoBackend last;
    private static volatile Config lastConfig;

    private final Context context;
    private Tunnel currentTunnel;
    private Config currentConfig;
    private long upSince;
    private Network network;

    public GoBackend(Context context) {
        this.context = context;
        last = this;
    }

    /** The Config the app last brought a tunnel up with (null before any). */
    public static Config lastConfig() {
        return lastConfig;
    }

    /** The system takes the VPN away from the running tunnel, as GoBackend.VpnService.onRevoke. */
    public static void revoke() {
        GoBackend b = last;
        if (b == null) return;
        Tunnel t;
        synchronized (b) {
            t = b.currentTunnel;
            if (t == null) return;
            b.down();
        }
        t.onStateChange(Tunnel.State.DOWN);
    }

    @Override
    public synchronized Set<String> getRunningTunnelNames() {
        return currentTunnel == null ? Collections.emptySet() : Collections.singleton(currentTunnel.getName());
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return currentTunnel == tunnel ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    @Override
    public synchronized Statistics getStatistics(Tunnel tunnel) {
        Statistics stats = new Statistics();
        if (tunnel != currentTunnel || currentConfig == null) return stats;
        long now = System.currentTimeMillis();
        long up = Math.max(0L, now - upSince);
        long handshake = upSince + (up / REKEY_MS) * REKEY_MS;
        for (Peer peer : currentConfig.getPeers()) {
            // a keepalive's worth of bytes each second, both ways
            stats.add(peer.getPublicKey(), 32L * (up / 1000L + 1), 32L * (up / 1000L + 1), handshake);
        }
        return stats;
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public boolean isAlwaysOn() {
        return false;
    }

    @Override
    public boolean isLockdownEnabled() {
        return false;
    }

    @Override
    public Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        Tunnel.State original = getState(tunnel);
        if (state == Tunnel.State.TOGGLE) state = original == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        if (state == original && state == Tunnel.State.DOWN) return original;
        synchronized (this) {
            if (state == Tunnel.State.UP) {
                if (config == null) throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
                if (VpnService.prepare(context) != null) throw new BackendException(BackendException.Reason.VPN_NOT_AUTHORIZED);
                if (currentTunnel != null) down();
                currentTunnel = tunnel;
                currentConfig = config;
                lastConfig = config;
                upSince = System.currentTimeMillis();
                announce();
            } else {
                down();
            }
        }
        tunnel.onStateChange(state);
        return getState(tunnel);
    }

    private void down() {
        currentTunnel = null;
        currentConfig = null;
        Network lost = network;
        network = null;
        if (lost != null) {
            for (ConnectivityManager.NetworkCallback cb : callbacks()) cb.onLost(lost);
        }
    }

    /** The VPN network the system would bring up for our VpnService. */
    private void announce() {
        int uid = Process.myUid();
        network = ShadowNetwork.newInstance(NET_ID);
        NetworkCapabilities caps = new NetworkCapabilities.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .setAdministratorUids(new int[] {uid})
                .setOwnerUid(uid)
                .build();
        for (ConnectivityManager.NetworkCallback cb : callbacks()) cb.onCapabilitiesChanged(network, caps);
    }

    private ArrayList<ConnectivityManager.NetworkCallback> callbacks() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        return new ArrayList<>(Shadows.shadowOf(cm).getNetworkCallbacks());
    }
}
