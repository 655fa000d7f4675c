/*
 * A continuation whose fields hold a suspended call's state. On resumption it stores the result
 * and re-enters owner.b, passing itself.
 */
package unnamed;

public final class SuspendCallContinuation extends a21 {
    public final yq5 owner;
    public Object result;
    public i76 lock;
    public ii2 block;
    public long time;
    public int label;

    public SuspendCallContinuation(yq5 owner, a21 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this continuation as resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.b(0L, null, this);
    }
}
