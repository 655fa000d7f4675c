/*
 * Saves each resumed result, sets the top bit of state, then passes itself to ny.y and returns
 * that call's answer.
 */
package unnamed;

public final class SuspendingContinuation extends a21 {
    public i76 ref;
    public ub2 value;
    public Object result;
    public int state;

    public SuspendingContinuation(a21 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return ny.y(null, null, this);
    }
}
