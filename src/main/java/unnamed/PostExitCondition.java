/*
 * Two-argument predicate, boxed as a Boolean. It is true only when both phases are PostExit and
 * the owner's transition state is not pending.
 */
package unnamed;

public final class PostExitCondition extends LambdaBase implements BinaryFunction {
    public final TransitionOwner owner;

    public PostExitCondition(TransitionOwner owner) {
        super(2);
        this.owner = owner;
    }

    public final Object invoke(Object obj, Object obj2) {
        VisibilityPhase initialState = (VisibilityPhase) obj;
        VisibilityPhase state = (VisibilityPhase) obj2;
        VisibilityPhase postExit = VisibilityPhase.PostExit;
        boolean matches = false;
        if (initialState == postExit && state == postExit) {
            if (!((TransitionOwnerImpl) this.owner).state.pending) {
                matches = true;
            }
        }
        return matches;
    }
}
