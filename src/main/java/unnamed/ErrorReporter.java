/*
 * A three-argument callback with two shared instances. errorHandler (kind 0) releases the pending
 * resource passed as the second argument and returns Unit. nullHandler (kind 1), like any kind
 * other than 0, does nothing and returns null.
 */
package unnamed;

public final class ErrorReporter implements Function3 {

    public final byte kind;

    public ErrorReporter(byte kind) {
        this.kind = kind;
    }

    public static final ErrorReporter errorHandler = new ErrorReporter((byte)0);

    public static final ErrorReporter nullHandler = new ErrorReporter((byte)1);

    @Override
    public final Object invoke(Object cause, Object value, Object context) {
        switch (this.kind) {
            case 0:
                // Only value is used. The cause and context are cast but not read, and the casts
                // still throw for arguments of the wrong type.
                Throwable error = (Throwable) cause;
                PendingResource resource = (PendingResource) value;
                CoroutineContext coroutineContext = (CoroutineContext) context;
                RequestParameterHandler.release(resource);
                return Unit.INSTANCE;
            default:
                return null;
        }
    }
}
