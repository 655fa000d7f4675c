/*
 * Wraps a comparator so that compare, hashCode and toString all forward to it.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableComparator extends gb5 implements Serializable {
    public final qg comparator;

    public SerializableComparator(qg comparator) {
        super(0);
        this.comparator = comparator;
    }

    @Override
    public final int compare(Object left, Object right) {
        return this.comparator.compare(left, right);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof SerializableComparator) {
            // Two wrappers are equal only when they hold the very same comparator object. An equal
            // but distinct comparator does not count.
            return this.comparator == ((SerializableComparator) other).comparator;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.comparator.hashCode();
    }

    @Override
    public final String toString() {
        return this.comparator.toString();
    }
}
