/*
 * Packs several two-argument callbacks into one class, with kind picking which action invoke runs
 * on target. Each constructor stores flag as a boolean. invoke turns it into 0 or 1, and each
 * branch passes it on or compares it back. Kinds 0 and 1 come from the typed constructors and
 * other kinds from the byte constructor. Any kind above 3 goes to the tour content call.
 */
package unnamed;

import com.norteren.doevstream.core.ui.tour.TourUiKt;
import com.norteren.doevstream.feature.iptv.ui.IptvSettingsKt;

public final class ComposeLambda2 implements yi2 {
    public final byte kind;
    public final Object target;
    public final boolean flag;

    /**
     * changed is ignored, and kind is fixed at 1.
     */
    public ComposeLambda2(zh7 target, boolean flag, int changed) {
        this.kind = 1;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        v48 unit = v48.a;
        int flagValue = this.flag ? 1 : 0;
        switch (this.kind) {
            case 0:
                // Kind 0 passes the flag as an int, not a boolean.
                fe.b((ts4) this.target, (vu0) obj, ci3.K(1), flagValue);
                return unit;
            case 1:
                k88.h((zh7) this.target, flagValue != 0, (vu0) obj, ci3.K(1));
                return unit;
            case 2:
                return IptvSettingsKt.settingsRow((ii2) this.target, flagValue != 0, (vu0) obj, (Integer) obj2);
            case 3: {
                // Kind 3 expects obj to be the draw scope and obj2 the size, and any other type
                // throws ClassCastException. The colour comes from target, chosen by flag.
                nt1 drawWithCache = (nt1) obj;
                j75 size = (j75) obj2;
                rw6 colors = (rw6) this.target;
                xw6 defaults = xw6.a;
                long color = colors.a(flagValue != 0, true);
                float gap = xw6.b;
                nt1.i0(drawWithCache, color, drawWithCache.d0(gap) / 2.0f, size.a, null, 120);
                return unit;
            }
            default:
                return TourUiKt.tourContent((zi2) this.target, flagValue != 0, (vu0) obj, (Integer) obj2);
        }
    }

    public ComposeLambda2(byte kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    /**
     * changed is ignored. Any non-zero flag becomes true, so 2 and 1 both mean true.
     */
    public ComposeLambda2(ts4 target, int changed, int flag) {
        this.kind = 0;
        this.target = target;
        this.flag = flag != 0;
    }
}
