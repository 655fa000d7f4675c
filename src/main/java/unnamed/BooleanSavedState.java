/*
 * Parcelable saved state that adds one boolean to the parent's state. The parent writes and reads
 * its part first, and the flag follows as a single int, so the read order must match the write
 * order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class BooleanSavedState extends ParcelSavedState {

    public boolean flagValue;

    public static final Parcelable.Creator<BooleanSavedState> CREATOR = new SavedStateCreator((byte)3);

    public BooleanSavedState(Parcelable superState) {
        super(superState);
    }

    public BooleanSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        if (loader == null) {
            BooleanSavedState.class.getClassLoader();
        }
        // Only the exact value 1 restores true. Any other int, such as 0, yields false.
        this.flagValue = source.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.flagValue ? 1 : 0);
    }
}
