/*
 * A layout modifier that insets its child by a padding spec. Left and right are resolved for the
 * current layout direction, and the incoming constraints shrink by the horizontal and vertical
 * totals before the child is measured. The reported size is the child's size plus padding, clamped
 * to the constraints, and the child is placed offset by the left and top padding.
 */
package unnamed;

public final class PaddingModifierNode extends ModifierNodeBase implements LayoutNodeModifier
{
    @Override
    public final MeasureOutcome measure(LayoutMeasureScope measureScope, MeasurableChild measurable, long j)
    {
        float b = this.padding.leftPadding(measureScope.getLayoutDirection());
        float d = this.padding.topPadding();
        float c = this.padding.rightPadding(measureScope.getLayoutDirection());
        float a = this.padding.bottomPadding();

        boolean rtl = true;

        // All four sides must be non-negative: the flag ends up false if any side compares below
        // zero.
        boolean check = (DpCompare.compare(b, 0) >= 0);

        rtl = check;

        check = (DpCompare.compare(d, 0) >= 0);
        rtl = rtl & check;

        check = (DpCompare.compare(c, 0) >= 0);
        rtl = rtl & check;

        check = (DpCompare.compare(a, 0) >= 0);
        rtl = rtl & check;

        if (rtl == false) {
            RequireChecks.illegalArgument("Padding must be non-negative");
        }

        int value = measureScope.roundToPx(b);
        int value2 = measureScope.roundToPx(c) + value;
        int value3 = measureScope.roundToPx(d);
        int value4 = measureScope.roundToPx(a) + value3;
        // For example, left 4 px and right 6 px give a total of 10, so the child's width limits
        // shrink by 10 and the reported width is the child's width + 10.
        PlaceableItem placeable = measurable.measure(ConstraintsMath.offsetConstraints(-value2, -value4, j));
        return measureScope.layout(
                ConstraintsMath.constrainWidth(placeable.width + value2, j),
                ConstraintsMath.constrainHeight(placeable.height + value4, j),
                EmptyMapping.INSTANCE,
                new PlacementBlock(placeable, value, value3, (byte) 2));
    }

    public PaddingValuesSpec padding;
}
