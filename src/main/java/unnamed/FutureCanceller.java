/*
 * A cancellation handler that cancels one scheduled future and ignores the cause; passing false
 * lets a task that is already running finish rather than interrupting it.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class FutureCanceller implements CancellationHandler
{
    public final ScheduledFuture future;

    public FutureCanceller(ScheduledFuture scheduledFuture)
    {
        this.future = scheduledFuture;
    }

    @Override
    public final void cancel(Throwable cause)
    {
        this.future.cancel(false);
    }

    @Override
    public final String toString()
    {
        return "CancelFutureOnCancel[" + this.future + "]";
    }
}
