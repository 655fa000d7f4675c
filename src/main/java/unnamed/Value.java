package unnamed;

public final class Value {
    public static final FailureMarker FAILED = new FailureMarker();
    public final Object value;

    public Value(Object obj) {
        this.value = obj;
    }

    /**
     * Any FailureMarker becomes null; every other object, null included, is returned unchanged.
     */
    public static final Object unwrapOrNull(Object obj) {
        if (!(obj instanceof FailureMarker)) {
            return obj;
        }
        return null;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof Value) {
            return ObjectEquality.areEqual(this.value, ((Value) obj).value);
        }
        return false;
    }

    /**
     * Matches equals: only the payload decides, and a null payload hashes to 0.
     */
    public final int hashCode() {
        Object obj = this.value;
        if (obj != null) {
            return obj.hashCode();
        }
        return 0;
    }

    public final String toString() {
        Object obj = this.value;
        if (obj instanceof ClosedMarker) {
            return ((ClosedMarker) obj).toString();
        }
        return "Value(" + obj + ')';
    }
}
