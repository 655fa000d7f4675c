/*
 * Stores an optional boolean that is either unset or set to a value, and converts it to and from a
 * Bundle. c writes type tag 0 under v16.a, and the specified and value flags under the keys "1"
 * and "2". fromBundle reads them back, so fromBundle(x.c()) equals x for both kinds of instance.
 */
package unnamed;

import android.os.Bundle;

import java.util.Objects;

public final class BooleanFlags extends v16 {
    public static final String KEY_ENABLED;
    public static final String KEY_FLAG_VALUE;
    public final boolean specified;
    public final boolean value;

    static {
        // Reading m78.a initializes that class first
        String unused = m78.a;
        KEY_ENABLED = Integer.toString(1, 36);
        KEY_FLAG_VALUE = Integer.toString(2, 36);
    }

    public BooleanFlags() {
        this.specified = false;
        this.value = false;
    }

    public BooleanFlags(boolean value) {
        this.specified = true;
        this.value = value;
    }

    public static BooleanFlags fromBundle(Bundle bundle) {
        boolean typeMatches = false;
        // The bundle must carry type tag 0, the one c writes. A missing tag reads as -1 and leaves
        // typeMatches false before it is passed to ko3.i.
        if (bundle.getInt(v16.a, -1) == 0) {
            typeMatches = true;
        }
        ko3.i(typeMatches);
        // When the enabled flag is absent or false, the stored value is ignored and an unset
        // instance results.
        return bundle.getBoolean(KEY_ENABLED, false) ? new BooleanFlags(bundle.getBoolean(KEY_FLAG_VALUE, false)) : new BooleanFlags();
    }

    @Override
    public final boolean b() {
        return this.specified;
    }

    @Override
    public final Bundle c() {
        Bundle bundle = new Bundle();
        bundle.putInt(v16.a, 0);
        bundle.putBoolean(KEY_ENABLED, this.specified);
        bundle.putBoolean(KEY_FLAG_VALUE, this.value);
        return bundle;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof BooleanFlags)) {
            return false;
        }
        BooleanFlags booleanFlags = (BooleanFlags) other;
        if (this.value != booleanFlags.value || this.specified != booleanFlags.specified) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(new Object[]{Boolean.valueOf(this.specified), Boolean.valueOf(this.value)});
    }
}
