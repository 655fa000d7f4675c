/*
 * Android Interpolator that reads owner.u on every call, so swapping that field changes the curve
 * without a new adapter.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class InterpolatorAdapter implements Interpolator {
    public final fc8 owner;

    public InterpolatorAdapter(fc8 owner) {
        this.owner = owner;
    }

    @Override
    public final float getInterpolation(float input) {
        return this.owner.u.getInterpolation(input);
    }
}
