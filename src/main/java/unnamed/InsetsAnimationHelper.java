/*
 * Chooses an insets-animation implementation by SDK level: on API 30 and later it wraps the
 * platform animation built by InsetsAnimationFactory, and below that it uses
 * InsetsAnimationCompatImpl with the same type mask, interpolator and duration.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

public final class InsetsAnimationHelper {
    public InsetsAnimationImpl impl;

    public InsetsAnimationHelper(int typeMask, Interpolator interpolator, long durationMillis) {
        if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new InsetsAnimationApi30(InsetsAnimationFactory.create(typeMask, interpolator, durationMillis));
        } else {
            this.impl = new InsetsAnimationCompatImpl(typeMask, interpolator, durationMillis);
        }
    }

    public static void setAnimationCallback(View view, InsetsAnimationCallback callback) {
        if (Build.VERSION.SDK_INT >= 30) {
            // A null callback clears the view's callback on API 30+, because no proxy is created.
            view.setWindowInsetsAnimationCallback(callback != null ? new InsetsAnimationCallbackProxy(callback) : null);
        } else {
            InsetsAnimationCompatImpl.setCallback(view, callback);
        }
    }
}
