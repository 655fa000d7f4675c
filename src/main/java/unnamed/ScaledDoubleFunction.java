/*
 * Wraps a color space's transfer functions with range clamping. Kind 0 encodes and then clamps the
 * output to the space's min and max. Any other kind clamps the input first and then decodes, so
 * with a range of 0 to 1, decoding 1.2 uses 1.0.
 */
package unnamed;

public final class ScaledDoubleFunction implements DoubleTransform {

    public final byte kind;
    public final RgbSpace function;

    public ScaledDoubleFunction(RgbSpace colorSpace, byte kind) {
        this.kind = kind;
        this.function = colorSpace;
    }

    @Override
    public final double apply(double d) {
        switch (this.kind) {
            case 0:
                RgbSpace space = this.function;
                return RangeMath.clamp(space.encodeTransform.apply(d), space.minValue, space.maxValue);
            default:
                RgbSpace space2 = this.function;
                return space2.decodeTransform.apply(RangeMath.clamp(d, space2.minValue, space2.maxValue));
        }
    }
}
