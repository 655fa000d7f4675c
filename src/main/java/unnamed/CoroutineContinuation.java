/*
 * Holds the saved state of a suspended fp3.F call; resuming stores the result, sets
 * continuationLabel's sign bit and calls fp3.F again with itself.
 */
package unnamed;

public final class CoroutineContinuation extends a21 {
    public Object payload;
    public Object result;
    public int continuationLabel;
    public la0 owner;
    public qd7 state;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.continuationLabel |= Integer.MIN_VALUE;
        return fp3.F(null, this);
    }

    public CoroutineContinuation(z11 $completion) {
        super($completion);
    }
}
