/*
 * Continuation state for the suspending x01.a. Its fields keep locals across suspension, and
 * invokeSuspend stores the result, sets the sign bit of label and calls x01.a again with itself.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class LoadContinuation extends a21 {
    public zy2 owner;
    public Object pending;
    public i11 state;
    public List items;
    public Iterator iterator;
    public q01 page;
    public Object result;
    public int label;

    public LoadContinuation(z11 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return x01.a(null, null, null, null, null, this);
    }
}
