/*
 * Wraps a channel result. The shared ChannelResult.Failed instance marks failure. Equality and
 * hashing follow the wrapped object, and a null value hashes to 0.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.channels.ChannelResult;

public final class Value {
    public static final ChannelResult.Failed FAILED = new ChannelResult.Failed();
    public final Object value;

    public Value(Object obj) {
        this.value = obj;
    }

    /**
     * Failed becomes null. Every other object, Closed included, is returned as it is.
     */
    public static final Object unwrapOrNull(Object obj) {
        if (!(obj instanceof ChannelResult.Failed)) {
            return obj;
        }
        return null;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof Value) {
            return Intrinsics.areEqual(this.value, ((Value) obj).value);
        }
        return false;
    }

    public final int hashCode() {
        Object obj = this.value;
        if (obj != null) {
            return obj.hashCode();
        }
        return 0;
    }

    public final String toString() {
        Object obj = this.value;
        // A Closed result prints its own text with no Value(...) wrapper. Anything else prints as
        // Value(x).
        if (obj instanceof ChannelResult.Closed) {
            return ((ChannelResult.Closed) obj).toString();
        }
        return "Value(" + obj + ')';
    }
}
