/*
 * A key that treats two values as equal when the same matcher says so and the tags are also equal.
 */
package unnamed;

public final class MatcherKey {
    public final Object value;
    public final lq matcher;
    public final h23 tag;

    public MatcherKey(Object value, lq matcher, h23 tag) {
        this.value = value;
        this.matcher = matcher;
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            // Equality defers to matcher.a, so matcher.b must give equal hashes for any values
            // that a calls equal. Otherwise hashCode breaks the equals contract.
            return (other instanceof MatcherKey) && ya3.m(this.matcher, ((MatcherKey) other).matcher) && this.matcher.a(this.value, ((MatcherKey) other).value) && this.tag.equals(((MatcherKey) other).tag);
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int hashCode = this.matcher.hashCode();
        int valueHash = this.matcher.b(this.value);
        return ((valueHash + (hashCode * 31)) * 31) + this.tag.hashCode();
    }
}
