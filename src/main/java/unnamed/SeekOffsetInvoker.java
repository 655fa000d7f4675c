/*
 * Turns a Long time into an offset from the first time recorded, where Long.MIN_VALUE means no
 * start yet, and passes it to the timeline unless timeline.g() holds.
 */
package unnamed;

public final class SeekOffsetInvoker implements ki2 {

    public final ds7 timeline;
    public final float scale;

    public SeekOffsetInvoker(ds7 timeline, float scale) {
        this.timeline = timeline;
        this.scale = scale;
    }

    @Override
    public final Object invoke(Object input) {
        long time = (Long)input;
        ds7 timeline = this.timeline;
        boolean g = timeline.g();
        df5 df5 = timeline.h;
        if(!g) {
            if(df5.f() == Long.MIN_VALUE) {
                df5.h(time);
                ((ff5)timeline.a.q).setValue(true);
            }
            long offset = time - df5.f();
            float scale = this.scale;
            if(scale != 0.0F) {
                // For example, an offset of 1000 at scale 2 becomes 500; a zero scale leaves the
                // offset unscaled.
                offset = af4.Z(((double)offset) / ((double)scale));
            }
            timeline.n(offset);
            timeline.h(offset, scale == 0.0F);
        }
        return v48.a;
    }
}
