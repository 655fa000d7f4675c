/*
 * Android Handler whose kind, fixed at construction, selects one of five ways to treat incoming
 * messages and the target object. Kind 0 completes two kinds of asynchronous reply (what 1 and 2)
 * for an fd1 session. Kind 1 scans kd1's sessions for one whose v matches a byte id. Kind 2
 * decodes service requests from data_* Bundle entries and queues them through serviceImpl's w.a;
 * on sending, it also stamps each message with the caller's uid and pid. Kind 3 forwards a pm4 to
 * a bl4 callback only while that callback is still the session's current one. Any other kind, 4
 * for the Looper-and-ul8 constructor, runs work requests for a ul8 owner.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class MessageHandler extends Handler {
    /**
     * kind drives both handleMessage and sendMessageAtTime, and because it is final, one handler
     * instance serves one protocol for its lifetime.
     */
    public final byte kind;
    /**
     * The expected type depends on kind: fd1, kd1, wm4, bl4 or ul8. A mismatch throws
     * ClassCastException on the first message. Only kind 2 tolerates null.
     */
    public Object target;

    /**
     * Fixes kind 4, which reaches the default branch and treats target as ul8.
     */
    public MessageHandler(Looper looper, ul8 owner) {
        super(looper);
        this.kind = 4;
        this.target = owner;
    }

    // Runs directly when already on this handler's thread, otherwise posts.
    public void runOnLooper(Runnable runnable) {
        // A caller already on the looper thread gets the effect before this method returns.
        // Callers on other threads have the runnable queued, and it runs later.
        if (Thread.currentThread() == getLooper().getThread()) {
            runnable.run();
            return;
        }
        post(runnable);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.kind) {
            case 0: {
                // message.obj must be a Pair. Its first element is checked against the request the
                // session still awaits, and its second is either the reply or an Exception.
                Pair pair = (Pair) message.obj;
                Object first = pair.first;
                Object second = pair.second;
                int what = message.what;
                if (what == 1) {
                    fd1 session = (fd1) this.target;
                    jl4 provisioning = session.c;
                    // A reply counts only if it matches session.z and the session is in state 2 or
                    // k() holds. Clearing z right away means a duplicate or stale reply for the
                    // same request is ignored.
                    if (first == session.z && (session.p == 2 || session.k())) {
                        session.z = null;
                        if (second instanceof Exception) {
                            // An Exception delivered as the reply is reported with false, while a
                            // failure raised inside session.b.m is reported with true and ends
                            // handling.
                            provisioning.l((Exception) second, false);
                        } else {
                            try {
                                session.b.m(((fj4) second).a);
                            } catch (Exception e) {
                                provisioning.l(e, true);
                                return;
                            }
                            // On success, r is copied and cleared before the loop. The loop
                            // therefore runs over a snapshot, and sessions added to r meanwhile
                            // remain for later.
                            provisioning.s = null;
                            HashSet pendingSessions = (HashSet) provisioning.r;
                            u33 snapshot = u33.q(pendingSessions);
                            pendingSessions.clear();
                            Iterator listIterator = snapshot.listIterator(0);
                            while (listIterator.hasNext()) {
                                fd1 pending = (fd1) listIterator.next();
                                // Only snapshot entries whose n() is true get j(true), and the
                                // others are dropped from r without a call.
                                if (pending.n()) {
                                    pending.j(true);
                                }
                            }
                        }
                    }
                } else if (what == 2) {
                    fd1 session = (fd1) this.target;
                    // The second reply type must match session.x while k() holds. x is cleared
                    // first, so a repeat of the same reply does nothing.
                    if (first == session.x && session.k()) {
                        session.x = null;
                        ep3 event;
                        // Under session.o the stored y is consumed: r.f() runs and y is nulled, so
                        // this happens at most once per accepted reply.
                        synchronized (session.o) {
                            gw1 pendingRequest = session.y;
                            event = new ep3();
                            ((p33) pendingRequest.r).f();
                            session.y = null;
                        }
                        // Exceptions and NoSuchMethodError delivered as the reply go to m with
                        // false. Errors thrown here while reading or applying the reply go to m
                        // with true.
                        if (!(second instanceof Exception) && !(second instanceof NoSuchMethodError)) {
                            Throwable error;
                            // The labelled block lets both inner failure points share the single
                            // m(error, true) call below, while success returns from inside.
                            handleResponse: {
                                byte[] response;
                                try {
                                    response = ((fj4) second).a;
                                } catch (Exception | NoSuchMethodError e) {
                                    error = e;
                                    break handleResponse;
                                }
                                g42 drm = session.b;
                                try {
                                    byte[] keySetId = drm.j(session.v, response);
                                    // w is replaced only when it is already non-null and the
                                    // returned id is non-empty. For example, a zero-length result
                                    // keeps the old w.
                                    if (session.w != null && keySetId != null && keySetId.length != 0) {
                                        session.w = keySetId;
                                    }
                                    // State 4 is set before the listeners run, so any listener
                                    // that reads p sees the new state.
                                    session.p = 4;
                                    s21 dispatcher = session.h;
                                    Set listeners;
                                    // The listener set is read under dispatcher.q, and the loop
                                    // then runs outside that lock.
                                    synchronized (dispatcher.q) {
                                        listeners = dispatcher.s;
                                    }
                                    for (gu1 listener : (Set<gu1>) listeners) {
                                        listener.a(event);
                                    }
                                    return;
                                } catch (Exception | NoSuchMethodError e) {
                                    error = e;
                                }
                            }
                            session.m(error, true);
                        } else {
                            session.m((Throwable) second, false);
                        }
                    }
                }
                return;
            }
            case 1: {
                // A null id does nothing. Otherwise the scan stops at the first session whose v
                // equals the id by content.
                byte[] keySetId = (byte[]) message.obj;
                if (keySetId != null) {
                    Iterator it = ((kd1) this.target).m.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            fd1 session = (fd1) it.next();
                            // p() runs on every session visited, including those that do not
                            // match.
                            session.p();
                            if (Arrays.equals(session.v, keySetId)) {
                                // Only what 2 on a match in state 4 leads to j(false). Any other
                                // match just ends the scan.
                                if (message.what == 2 && session.p == 4) {
                                    String tag = m78.a;
                                    session.j(false);
                                    return;
                                }
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                } else {
                    return;
                }
            }
            case 2: {
                wm4 service = (wm4) this.target;
                // With no service, removeCallbacksAndMessages(null) drops every message and
                // runnable still queued on this handler.
                if (service != null) {
                    gw1 serviceImpl = service.r;
                    Bundle data = message.getData();
                    // A RuntimeException while reading the Bundle or queuing a request is logged
                    // as a malformed Bundle, and the message is dropped.
                    try {
                        // Each what code reads its own data_* keys, wraps replyTo in a gw1 for
                        // replies, and passes a request object to w.a on serviceImpl's r.
                        switch (message.what) {
                            case 3: {
                                Bundle options = m78.m(data.getBundle("data_options"));
                                String mediaId = data.getString("data_media_item_id");
                                IBinder token = data.getBinder("data_callback_token");
                                gw1 callbacks = new gw1(message.replyTo, (byte) 24);
                                ((wm4) serviceImpl.r).w.a(new cg4(serviceImpl, callbacks, mediaId, token, options));
                                return;
                            }
                            case 4: {
                                String mediaId = data.getString("data_media_item_id");
                                IBinder token = data.getBinder("data_callback_token");
                                gw1 callbacks = new gw1(message.replyTo, (byte) 24);
                                ((wm4) serviceImpl.r).w.a(new gg0(serviceImpl, callbacks, mediaId, token, (byte) 1));
                                return;
                            }
                            case 5: {
                                String mediaId = data.getString("data_media_item_id");
                                kd6 receiver = (kd6) data.getParcelable("data_result_receiver");
                                gw1 callbacks = new gw1(message.replyTo, (byte) 24);
                                // An empty or null item id, or a missing result receiver, returns
                                // without queuing anything. What 8 and 9 apply the same rule to
                                // the query and the action.
                                if (TextUtils.isEmpty(mediaId) || receiver == null) {
                                    return;
                                }
                                ((wm4) serviceImpl.r).w.a(new dg4(serviceImpl, callbacks, mediaId, receiver));
                                return;
                            }
                            case 6: {
                                Bundle rootHints = m78.m(data.getBundle("data_root_hints"));
                                gw1 callbacks = new gw1(message.replyTo, (byte) 24);
                                String packageName = data.getString("data_package_name");
                                // Pid and uid are the values sendMessageAtTime stored. getInt
                                // returns 0 if a message arrived without them.
                                int callingPid = data.getInt("data_calling_pid");
                                int callingUid = data.getInt("data_calling_uid");
                                ((wm4) serviceImpl.r).w.a(new eg4(serviceImpl, callbacks, callingUid, packageName, callingPid, rootHints));
                                return;
                            }
                            case 7: {
                                gw1 callbacks = new gw1(message.replyTo, (byte) 24);
                                ((wm4) serviceImpl.r).w.a(new jk2((byte) 6, serviceImpl, callbacks, false));
                                return;
                            }
                            case 8: {
                                Bundle extras = m78.m(data.getBundle("data_search_extras"));
                                String query = data.getString("data_search_query");
                                kd6 receiver = (kd6) data.getParcelable("data_result_receiver");
                                gw1 callbacks = new gw1(message.replyTo, (byte) 24);
                                if (TextUtils.isEmpty(query) || receiver == null) {
                                    return;
                                }
                                ((wm4) serviceImpl.r).w.a(new dg4(serviceImpl, callbacks, query, extras, receiver));
                                return;
                            }
                            case 9: {
                                Bundle extras = m78.m(data.getBundle("data_custom_action_extras"));
                                String action = data.getString("data_custom_action");
                                kd6 receiver = (kd6) data.getParcelable("data_result_receiver");
                                gw1 callbacks = new gw1(message.replyTo, (byte) 24);
                                if (TextUtils.isEmpty(action) || receiver == null) {
                                    return;
                                }
                                ((wm4) serviceImpl.r).w.a(new cg4(serviceImpl, callbacks, action, extras, receiver));
                                return;
                            }
                            default: {
                                // Unknown what codes are only logged, with message.arg1 shown as
                                // the client version and 2 as this side's.
                                StringBuilder sb = new StringBuilder("Unhandled message: ");
                                sb.append(message);
                                sb.append("\n  Service version: 2\n  Client version: ");
                                sb.append(message.arg1);
                                f91.U("MBServiceCompat", sb.toString());
                                return;
                            }
                        }
                    } catch (RuntimeException e) {
                        f91.V("MBServiceCompat", "Failed to handle message due to malformed Bundle", e);
                        return;
                    }
                } else {
                    removeCallbacksAndMessages(null);
                    return;
                }
            }
            case 3: {
                // Kind 3 acts only on what 1. The b lock on target covers reading the weak session
                // reference and the callback's handler e.
                if (message.what == 1) {
                    dl4 session;
                    bl4 callback;
                    MessageHandler callbackHandler;
                    synchronized (((bl4) this.target).b) {
                        session = (dl4) ((WeakReference) ((bl4) this.target).d).get();
                        callback = (bl4) this.target;
                        callbackHandler = (MessageHandler) callback.e;
                    }
                    // The message is ignored if the session has been collected, if its current
                    // callback l is a different one, or if e is null.
                    if (session != null) {
                        bl4 current;
                        synchronized (session.d) {
                            current = session.l;
                        }
                        if (callback == current && callbackHandler != null) {
                            // c holds the message's pm4 only during the b call and is set back to
                            // null once b returns.
                            session.c((pm4) message.obj);
                            ((bl4) this.target).b(session, callbackHandler);
                            session.c(null);
                        }
                    }
                }
                return;
            }
            default: {
                // The request runs only if owner.T accepts it. Then its task's c() runs, and
                // afterwards owner.d0 gets the request.
                wk4 request = (wk4) message.obj;
                ul8 owner = (ul8) this.target;
                if (owner.T(request)) {
                    vk4 task = request.e;
                    task.c();
                    owner.d0(request);
                }
                return;
            }
        }
    }

    @Override
    public boolean sendMessageAtTime(Message message, long uptimeMillis) {
        // Kind 2 uses wf4's class loader for the Bundle so that parcelables, such as the result
        // receiver, can be read. It also adds the calling uid and pid before queuing.
        switch (this.kind) {
            case 2: {
                Bundle data = message.getData();
                ClassLoader classLoader = wf4.class.getClassLoader();
                data.setClassLoader(classLoader);
                // During a binder transaction these are the remote caller's ids. Outside one,
                // Binder returns this process's own ids.
                data.putInt("data_calling_uid", Binder.getCallingUid());
                data.putInt("data_calling_pid", Binder.getCallingPid());
                return super.sendMessageAtTime(message, uptimeMillis);
            }
            default:
                return super.sendMessageAtTime(message, uptimeMillis);
        }
    }

    /**
     * General constructor, in which target must match the type the chosen kind casts to.
     */
    public MessageHandler(Object target, Looper looper, byte kind) {
        super(looper);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 2 with target left null. Until a wm4 is assigned, each incoming message clears the
     * whole queue.
     */
    public MessageHandler(Looper looper) {
        super(looper);
        this.kind = 2;
    }
}
