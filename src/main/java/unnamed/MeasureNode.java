/*
 * Measures the child and, unless scope.Z() holds while needsRemeasure is already set, passes the
 * child's size and constraints to measureLambda and pushes the returned size and value into the
 * shared lb state. Layout always uses the child's own size, and detaching clears needsRemeasure.
 */
package unnamed;

public final class MeasureNode extends ss4 implements lv3 {

    public yi2 measureLambda;
    public lb state;
    public hb5 constraints;
    public boolean needsRemeasure;

    @Override
    public final qf4 d(rf4 scope, lf4 measurable, long rawConstraints) {
        uk5 placeable = measurable.v(rawConstraints);
        if(!scope.Z() || !this.needsRemeasure) {
            int width = placeable.q;
            int height = placeable.r;
            // Packs width into the high 32 bits and height into the low 32, so 100 by 50 gives
            // 100<<32 | 50; the mask keeps a negative height from filling the high bits.
            long packed = ((long)width << 32) | (((long)height) & 4294967295L);
            z83 versionedSize = new z83(packed);
            bz0 constraints = new bz0(rawConstraints);
            td5 result = (td5)this.measureLambda.invoke(versionedSize, constraints);
            lb state = this.state;
            uc4 size = (uc4)result.q;
            Object value = result.r;
            // The state changes only when the size differs. When snapshot.g() is true, the
            // fraction update and g(value) run inside the try, and the finally block always calls
            // snapshot.c(null), even if they throw.
            if(!ya3.m(state.d(), size)) {
                state.l.setValue(size);
                ly4 snapshot = state.e.b;
                boolean remote = snapshot.g();
                if(remote) {
                    try {
                        ib indicator = state.m;
                        float fraction = state.d().d(value);
                        if(!Float.isNaN(fraction)) {
                            ib.a(indicator, fraction);
                            state.h(null);
                        }
                        state.g(value);
                    }
                    finally {
                        snapshot.c(null);
                    }
                }
                if(!remote) {
                    state.h(value);
                }
            }
        }
        this.needsRemeasure = scope.Z() || this.needsRemeasure;
        return scope.H(placeable.q, placeable.r, cy1.q, new bj(scope, this, placeable, (byte)14));
    }

    @Override
    public final void onDetach() {
        this.needsRemeasure = false;
    }
}
