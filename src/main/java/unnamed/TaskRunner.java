/*
 * Runnable whose kind picks one of seven jobs over three untyped arguments, each cast to the types
 * its branch expects. The jobs report format events to an rb1 collector, release an AudioTrack and
 * count down a shared executor, start an emoji font load on a given executor, register a
 * media-metrics listener and its session id, refresh a period tracker from a queue, and forward
 * keyed data to a listener. Arguments must match the kind, or the casts throw ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.media.AudioTrack;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;
import android.os.Handler;
import android.util.Pair;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public final class TaskRunner implements Runnable {

    public final byte kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunner(Object first, Object second, Object third, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        Object first = this.first;
        Object second = this.second;
        Object third = this.third;
        ek4 metricsListener = null;
        switch(kind) {
            case 0: {
                cu source = (cu)first;
                hg2 format = (hg2)second;
                da1 info = (da1)third;
                du callback = source.b;
                String tag = m78.a;
                rb1 collector = ((v42)callback).q.s;
                ua eventTime = collector.p();
                // This branch reports under event code 1009 with bb1 flag 1. The default branch
                // uses 1017 and flag 0 and also stores the format on the player.
                collector.q(eventTime, 1009, new bb1(eventTime, format, info, ((byte)1)));
                return;
            }
            case 1: {
                AudioTrack audioTrack = (AudioTrack)first;
                Handler handler = (Handler)second;
                i64 listener = (i64)third;
                try {
                    // Flush and release run first. Whether they succeed or throw, the listener is
                    // notified through the handler if its thread is still alive, and uu.r is
                    // decremented.
                    audioTrack.flush();
                    audioTrack.release();
                }
                catch(Throwable throwable) {
                    if(handler.getLooper().getThread().isAlive()) {
                        handler.post(new i0(listener, ((byte)5)));
                    }
                    synchronized(uu.p) {
                        // uu.r is decremented under the uu.p lock, and at zero uu.q is shut down
                        // and set to null; for example, an r of 1 drops to 0 and shuts it down.
                        if(--uu.r == 0) {
                            ExecutorService executor = uu.q;
                            executor.getClass();
                            executor.shutdown();
                            uu.q = null;
                        }
                        // The original failure is rethrown only after the cleanup.
                        throw throwable;
                    }
                }
                if(handler.getLooper().getThread().isAlive()) {
                    handler.post(new i0(listener, ((byte)5)));
                }
                synchronized(uu.p) {
                    if(--uu.r == 0) {
                        ExecutorService executor = uu.q;
                        executor.getClass();
                        executor.shutdown();
                        uu.q = null;
                    }
                    return;
                }
            }
            case 2: {
                w20 config = (w20)first;
                r18 loaderCallback = (r18)second;
                ThreadPoolExecutor executor = (ThreadPoolExecutor)third;
                try {
                    // Any failure, including a missing provider, is passed to loaderCallback.G and
                    // shuts down the executor passed in.
                    ff2 provider = r18.q(config.q);
                    if(provider == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    ef2 loader = (ef2)provider.a;
                    synchronized(loader.s) {
                        // The executor is stored under loader.s before loading starts, and the
                        // same executor is given to the yw1 callback.
                        loader.u = executor;
                    }
                    provider.a.b(new yw1(loaderCallback, executor));
                }
                catch(Throwable throwable) {
                    loaderCallback.G(throwable);
                    executor.shutdown();
                }
                return;
            }
            case 3: {
                Context context = (Context)first;
                z42 player = (z42)second;
                eo5 playerId = (eo5)third;
                MediaMetricsManager metricsManager = (MediaMetricsManager)context.getSystemService("media_metrics");
                // getSystemService may return null where the media metrics service is absent, and
                // then only a warning is logged.
                if(metricsManager != null) {
                    metricsListener = new ek4(context, metricsManager.createPlaybackSession());
                }
                if(metricsListener == null) {
                    f91.U("ExoPlayerImpl", "MediaMetricsService unavailable.");
                }
                else {
                    rb1 collector = player.s;
                    collector.getClass();
                    collector.v.a(metricsListener);
                    LogSessionId sessionId = metricsListener.d.getSessionId();
                    // Under the playerId lock, ko3.t checks ld.n on the previous id before the new
                    // session id replaces it.
                    synchronized(playerId) {
                        qg4 holder = playerId.b;
                        holder.getClass();
                        LogSessionId previous = (LogSessionId)holder.r;
                        LogSessionId none = LogSessionId.LOG_SESSION_ID_NONE;
                        ko3.t(ld.n(previous));
                        holder.r = sessionId;
                    }
                }
                return;
            }
            case 4: {
                rk4 owner = (rk4)first;
                p33 queue = (p33)second;
                xn4 current = (xn4)third;
                rb1 collector = owner.c;
                u96 periods = queue.f();
                h20 tracker = collector.t;
                dn5 timelineSource = collector.w;
                timelineSource.getClass();
                // The tracker stores the queue as a u33; a non-empty queue sets its first element
                // as u and the current period as v.
                tracker.r = u33.q(periods);
                if(!periods.isEmpty()) {
                    tracker.u = (xn4)periods.get(0);
                    current.getClass();
                    tracker.v = current;
                }
                // t is computed from the timeline source only while it is unset, and then the
                // tracker is refreshed from the current timeline.
                if(((xn4)tracker.t) == null) {
                    tracker.t = h20.l(timelineSource, ((u33)tracker.r), ((xn4)tracker.u), ((cl7)tracker.q));
                }
                tracker.z(timelineSource.getCurrentTimeline());
                return;
            }
            case 5: {
                go4 owner = (go4)first;
                Pair key = (Pair)second;
                zj4 data = (zj4)third;
                // The Pair supplies an Integer and an xn4, which go with data as the arguments to
                // owner.r.i.b.
                owner.r.i.b(((Integer)key.first), ((xn4)key.second), data);
                return;
            }
            default: {
                cb8 source = (cb8)first;
                hg2 format = (hg2)second;
                da1 info = (da1)third;
                db8 callback = source.b;
                String tag = m78.a;
                z42 player = ((v42)callback).q;
                player.T = format;
                rb1 collector = player.s;
                ua eventTime = collector.p();
                collector.q(eventTime, 1017, new bb1(eventTime, format, info, ((byte)0)));
            }
        }
    }
}
