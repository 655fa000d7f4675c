/*
 * Three-argument composable body that passes its stored settings, plus the content it receives, to
 * gz2.E.F0. It first builds an inner lambda from enabled, source, styling and layout through
 * f91.L. It uses the integer change flags in the third argument to choose between rendering and
 * skipping through U().
 */
package unnamed;

public final class ComposeLambda3 implements zi2 {
    public final String text;
    public final boolean enabled;
    public final boolean option;
    public final je8 transformation;
    public final sw4 source;
    public final yi2 slot;
    public final mg7 styling;
    public final ns6 layout;

    public ComposeLambda3(String text, boolean enabled, boolean option, je8 transformation, sw4 source, yi2 slot, mg7 styling, ns6 layout) {
        this.text = text;
        this.enabled = enabled;
        this.option = option;
        this.transformation = transformation;
        this.source = source;
        this.slot = slot;
        this.styling = styling;
        this.layout = layout;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        yi2 content = (yi2) obj;
        vu0 composer = (vu0) obj2;
        int intValue = ((Number) obj3).intValue();
        // When bits 6 are clear, the content's change state is filled in: 4 if h(content) is true,
        // otherwise 2.
        if ((intValue & 6) == 0) {
            intValue |= ((uk2) composer).h(content) ? 4 : 2;
        }
        // shouldRun is false only when bits 19 come to exactly 18. For example, 18 gives false,
        // while 20 masks to 16 and 19 stays 19, and both of those give true.
        boolean shouldRun = (intValue & 19) != 18;
        uk2 composerImpl = (uk2) composer;
        if (composerImpl.R(intValue & 1, shouldRun)) {
            gz2 decoration = gz2.E;
            pt0 innerContent = f91.L(-656940872, new dc5(this.enabled, this.source, this.styling, this.layout, (byte) 0), composerImpl);
            // Shifting left by 3 and masking with 112 moves the content bits up one slot; for
            // example, 4 becomes 32.
            decoration.F0(this.text, content, this.enabled, this.option, this.transformation, this.source, this.slot, this.styling, null, innerContent, composerImpl, (intValue << 3) & 112);
        } else {
            composerImpl.U();
        }
        return v48.a;
    }
}
