/*
 * Value pair of a package and a name, with equality and hashing on both fields and a slash-joined
 * text form.
 */
package unnamed;

public final class ClassRef {
    public final sg2 packageName;
    public final xy4 name;

    static {
        // The static block only reads two constants and passes one to r18.S, and it stores
        // nothing.
        xy4 specialName = s17.f;
        sg2 root = sg2.c;
        r18.S(specialName);
    }

    public ClassRef(sg2 packageName, xy4 name) {
        this.packageName = packageName;
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof ClassRef) && this.packageName.equals(((ClassRef) obj).packageName) && this.name.equals(((ClassRef) obj).name)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Follows the usual 31-multiplier scheme seeded with 17, where 527 = 17*31 and 961 =
        // 31*31, so the result is (packageHash + 527) * 961 + nameHash.
        return this.name.hashCode() + ((this.packageName.hashCode() + 527) * 961);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(u67.m0(this.packageName.a.a, '.', '/'));
        sb.append("/");
        sb.append(this.name);
        return sb.toString();
    }
}
