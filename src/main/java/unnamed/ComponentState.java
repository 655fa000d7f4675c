/*
 * Links one scope to its owner and a pending anchor. isActive requires an owner plus a pending
 * anchor that reports valid. invalidate delegates to the owner and otherwise answers IGNORED.
 * release marks the owner changed and notifies it, then drops the owner, extras and callback, so
 * later calls report inactive and IGNORED.
 */
package unnamed;

public final class ComponentState {
    public ScopeAnchor pending;
    public int flags;
    public ScopeOwner owner;
    public PrimaryExtra extra1;
    public SecondaryExtra extra2;
    public ScopeCallback callback;
    public int size;

    public ComponentState(ScopeOwner owner) {
        super();
        this.owner = owner;
    }

    public final boolean isActive() {
        ScopeOwner owner = this.owner;
        ScopeAnchor pending = this.pending;
        return owner != null && pending != null && pending.isValid();
    }

    public final InvalidationResult invalidate(Object value) {
        ScopeOwner owner = this.owner;
        InvalidationResult result;
        // A null result from the owner is also mapped to IGNORED.
        return owner != null ? ((result = owner.invalidateScope(this, value)) != null ? result : InvalidationResult.IGNORED) : InvalidationResult.IGNORED;
    }

    public final void release() {
        ScopeOwner owner = this.owner;
        if (owner != null) {
            owner.changed = true;
            owner.notifier.notifyChange();
        }

        this.owner = null;
        this.extra1 = null;
        this.extra2 = null;
        this.callback = null;
    }

    public final void setRestarting(boolean restarting) {
        int flags = this.flags;
        // Bit 32 holds the restarting flag, and -33 is its complement, so clearing it leaves every
        // other bit as it was.
        this.flags = restarting ? flags | 32 : flags & -33;
    }

    public final void setCallback(ScopeCallback callback) {
        this.callback = callback;
    }
}
