/*
 * Base class for values identified by a name and an ascending flag. toString reports the name,
 * comparison defers to NamedValueComparator, and normalize returns the same object unless a
 * subclass overrides it.
 */
package unnamed;

public abstract class NamedValue {
    public final String name;
    public final boolean ascending;

    public NamedValue(String name, boolean ascending) {
        this.name = name;
        this.ascending = ascending;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public final String toString() {
        return getName();
    }

    public Integer compareWith(NamedValue other) {
        other.getClass();
        return NamedValueComparator.compare(this, other);
    }

    public NamedValue normalize() {
        return this;
    }
}
