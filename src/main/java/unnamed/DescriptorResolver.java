/*
 * One-argument callback that resolves an xy4 target through resolver.j, using the
 * FOR_NON_TRACKED_SCOPE kind; selector 0 gets the second argument of j from i().a and any other
 * selector from i().f.
 */
package unnamed;

public final class DescriptorResolver implements ki2 {
    public final byte selector;
    public final w02 resolver;

    public DescriptorResolver(w02 resolver, byte type) {
        this.selector = type;
        this.resolver = resolver;
    }

    @Override
    public final Object invoke(Object obj) {
        byte kind = this.selector;
        x35 scopeKind = x35.FOR_NON_TRACKED_SCOPE;
        w02 resolver = this.resolver;
        switch (kind) {
            case 0:
                xy4 target = (xy4) obj;
                // A null target calls w02.h with a branch-specific code, 8 here and 4 in the other
                // branch, before the throw.
                if (target == null) {
                    w02.h(8);
                    throw null;
                }
                return resolver.j(target, resolver.i().a(target, scopeKind));
            default:
                xy4 target2 = (xy4) obj;
                if (target2 == null) {
                    w02.h(4);
                    throw null;
                }
                return resolver.j(target2, resolver.i().f(target2, scopeKind));
        }
    }
}
