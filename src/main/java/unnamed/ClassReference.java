/*
 * Wraps a Java Class as an ml0. Equality goes through ya3.m on the wrapped classes, and the hash
 * is the class's own.
 */
package unnamed;

public final class ClassReference implements ml0 {
    public final Class q;

    public ClassReference(Class q) {
        this.q = q;
    }

    @Override
    public final boolean equals(Object obj) {
        // Objects that are not ClassReference, null included, are unequal before the wrapped
        // classes are compared.
        if (!(obj instanceof ClassReference)) {
            return false;
        }
        if (ya3.m(this.q, ((ClassReference) obj).q)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.q.hashCode();
    }

    @Override
    public final String toString() {
        return this.q.toString() + " (Kotlin reflection is not available)";
    }

    @Override
    public final Class v() {
        return this.q;
    }
}
