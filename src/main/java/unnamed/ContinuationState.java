/*
 * Resume state for a suspending task. Each resume stores the incoming result, sets the sign bit of
 * label, and calls SuspendTasks.execute with null for every other argument and this object last.
 */
package unnamed;

public final class ContinuationState extends ContinuationImpl {
    public int label;
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public Function1 L$3;
    public Object L$4;
    public Object L$5;
    public Object L$6;
    public Object L$7;
    public Object L$8;
    public Object result;

    public ContinuationState(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit and leaves the lower label bits as
        // they were, so label 2 becomes 0x80000002.
        this.label |= Integer.MIN_VALUE;
        return SuspendTasks.execute(null, null, null, null, null, null, this);
    }
}
