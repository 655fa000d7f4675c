/*
 * Two-argument callback that casts the first argument to vu0 and passes it, with the captured
 * scope, state, block and flags plus ci3.K(1), to x11.b, then returns v48.a.
 */
package unnamed;

public final class DelegatingAction2 implements yi2 {
    public final ts4 scope;
    public final r11 state;
    public final ki2 block;
    public final byte flags;

    public DelegatingAction2(ts4 scope, r11 state, ki2 block, int arg, int type) {
        this.scope = scope;
        this.state = state;
        this.block = block;
        this.flags = (byte) type;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        vu0 composer2 = (vu0) composer;
        ((Integer) changed).intValue();
        x11.b(this.scope, this.state, this.block, composer2, ci3.K(1), this.flags);
        return v48.a;
    }
}
