/*
 * Runnable that hands a result back to a target, with the branch picked by the kind the
 * constructor sets. Kind 0 turns a failed IntentSender launch into an activity-result Intent that
 * carries the exception and passes it to the caller with the stored code and 0. Kind 1 waits for a
 * future session result, maps cancellation to code 1 and failure to -1, and forwards the result to
 * the session's receiver when one is attached.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.os.RemoteException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class DispatchTask implements Runnable {

    public final byte kind;
    public final Object target;
    public final int resultCode;
    public final Object payload;

    public DispatchTask(at0 target, int resultCode, IntentSender.SendIntentException payload) {
        this.kind = 0;
        this.target = target;
        this.resultCode = resultCode;
        this.payload = payload;
    }

    public DispatchTask(ui4 target, v54 payload, int resultCode) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        rq6 result;
        byte kind = this.kind;
        int resultCode = this.resultCode;
        Object payload = this.payload;
        Object target = this.target;
        switch(kind) {
            case 0: {
                p7 caller = (at0)target;
                IntentSender.SendIntentException exception = (IntentSender.SendIntentException)payload;
                // These are the androidx activity-result keys: the action marks an IntentSender
                // request and the extra carries the exception.
                Intent intent = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception);
                caller.a(resultCode, 0, intent);
                return;
            }
            default:
                ui4 session = (ui4) target;
                Future future = (v54)payload;
                try {
                    // future.get blocks this thread until the result is ready, and a null result
                    // fails the ko3.p check.
                    result = (rq6)future.get();
                    ko3.p(result, "SessionResult must not be null");
                }
                catch(CancellationException e) {
                    f91.V("MCImplBase", "Session operation cancelled", e);
                    result = new rq6(1);
                }
                catch(ExecutionException | InterruptedException e) {
                    f91.V("MCImplBase", "Session operation failed", e);
                    result = new rq6(-1);
                }
                a13 receiver = session.D;
                // With no receiver attached, the result is dropped. A RemoteException while
                // sending is only logged.
                if(receiver != null) {
                    try {
                        receiver.d(session.c, resultCode, result.b());
                    }
                    catch(RemoteException e) {
                        f91.U("MCImplBase", "Error in sending");
                    }
                }
                return;
        }
    }
}
