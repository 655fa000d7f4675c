/*
 * An immutable pair of a type and an optional flexibility id, with value equality and a
 * KmFlexibleTypeUpperBound(type=..., typeFlexibilityId=...) text form.
 */
package unnamed;

public final class FlexibleTypeUpperBound {
    public final cr3 type;
    public final String typeFlexibilityId;

    public FlexibleTypeUpperBound(
            cr3 type,
            String typeFlexibilityId
    ) {
        this.type = type;
        this.typeFlexibilityId = typeFlexibilityId;
    }

    public final cr3 getType() {
        return this.type;
    }

    public final String getTypeFlexibilityId() {
        return this.typeFlexibilityId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FlexibleTypeUpperBound)) {
            return false;
        }
        FlexibleTypeUpperBound flexibleTypeUpperBound = (FlexibleTypeUpperBound) other;
        // type must be non-null, because both equals and hashCode call methods on it. The id is
        // compared through ya3.m instead of equals.
        if (!this.type.equals(flexibleTypeUpperBound.type) || !ya3.m(this.typeFlexibilityId, flexibleTypeUpperBound.typeFlexibilityId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.type.hashCode() * 31;
        String id = this.typeFlexibilityId;
        // A null id adds 0, so a type with hash 5 and no id hashes to 155.
        return hashCode + (id == null ? 0 : id.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("KmFlexibleTypeUpperBound(type=");
        sb.append(this.type);
        sb.append(", typeFlexibilityId=");
        sb.append(this.typeFlexibilityId);
        sb.append(')');
        return sb.toString();
    }
}
