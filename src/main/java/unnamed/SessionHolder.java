/*
 * Pairs a session with a coroutine context and exposes the context through h.
 */
package unnamed;

public final class SessionHolder implements a41 {
    public final ap6 session;
    public final q31 coroutineContext;

    public SessionHolder(ap6 session, q31 coroutineContext) {
        // getClass throws NullPointerException for a null argument, so neither field is ever null.
        session.getClass();
        this.session = session;
        coroutineContext.getClass();
        this.coroutineContext = coroutineContext;
    }

    @Override
    public final q31 h() {
        return this.coroutineContext;
    }
}
