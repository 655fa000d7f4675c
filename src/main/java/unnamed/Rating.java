/*
 * Base for rating types that are rebuilt from a Bundle: fromBundle reads the type stored under
 * FIELD_RATING_TYPE and hands the bundle to the reader for that type.
 */
package unnamed;

import android.os.Bundle;

public abstract class Rating {
    public static final String FIELD_RATING_TYPE;

    static {
        String ignored = m78.a;
        // The key is 0 written in base 36, which is "0".
        FIELD_RATING_TYPE = Integer.toString(0, 36);
    }

    public static Rating fromBundle(Bundle bundle) {
        // A missing type reads as -1 and, like any value outside 0 to 3, goes to t22.o.
        int ratingType = bundle.getInt(FIELD_RATING_TYPE, -1);
        if (ratingType != 0) {
            if (ratingType != 1) {
                if (ratingType != 2) {
                    if (ratingType == 3) {
                        return uk7.d(bundle);
                    }
                    t22.o(g07.f(ratingType, "Unknown RatingType: "));
                    return null;
                }
                return c37.d(bundle);
            }
            return th5.d(bundle);
        }
        return xq2.d(bundle);
    }

    public abstract boolean isRated();

    public abstract Bundle toBundle();
}
