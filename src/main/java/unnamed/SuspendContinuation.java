/*
 * Continuation state for a suspending call to owner.l. On resume it stores the result, sets
 * label's sign bit, and re-enters l with this same object, which also carries pendingItem and
 * pendingState.
 */
package unnamed;

public final class SuspendContinuation extends a21 {
    public final gd owner;
    public Object result;
    public int label;
    public h70 pendingItem;
    public qw4 pendingState;

    public SuspendContinuation(gd owner, a21 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.l(this);
    }
}
