/*
 * Consumer of font load results, with two modes. Kind 0 forwards the result to a single target.
 * Any other kind treats the target as a request key and passes the result to every reply queued
 * under that key in the shared cache.
 */
package unnamed;

import java.util.ArrayList;

public final class ResultCallback implements ValueConsumer {

    public final byte kind;
    public final Object target;

    public ResultCallback(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                FontLoadResult result = (FontLoadResult) obj;
                if (result == null) {
                    // A null result becomes FontLoadResult(-3), so the target always gets a
                    // non-null result.
                    result = new FontLoadResult(-3);
                }
                ((FontResultTarget) this.target).onResult(result);
                break;
            default:
                FontLoadResult result2 = (FontLoadResult) obj;
                Object lock = FontRequestCache.LOCK;
                ArrayList arrayList;
                // The queued list is looked up and removed while the cache lock is held, and the
                // replies run after the lock is released. If nothing is queued under the key, the
                // result is dropped.
                synchronized (lock) {
                    PendingMap pending = FontRequestCache.PENDING_REPLIES;
                    arrayList = (ArrayList) pending.get((String) this.target);
                    if (arrayList == null) {
                        return;
                    }
                    pending.remove((String) this.target);
                }
                for (int i = 0; i < arrayList.size(); i++) {
                    ((ValueConsumer) arrayList.get(i)).accept(result2);
                }
                break;
        }
    }
}
