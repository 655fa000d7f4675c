/*
 * A pointer icon identified only by its type number, which is stored as a short.
 */
package unnamed;

public final class PointerIcon implements androidx.compose.ui.input.pointer.PointerIcon {

    public final short type;

    public PointerIcon(int type) {
        // Types outside the short range wrap when stored.
        this.type = (short) type;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Class cls = other != null ? other.getClass() : null;
        // Equality needs exactly this class and the same type. A null other gives false because
        // cls stays null.
        return PointerIcon.class.equals(cls) && this.type == ((PointerIcon) other).type;
    }

    @Override
    public final int hashCode() {
        // The type is used as the hash, which agrees with equals because equal icons share a type.
        return this.type;
    }

    @Override
    public final String toString() {
        int i = this.type;
        StringBuilder sb = new StringBuilder();
        sb.append("AndroidPointerIcon(type=");
        sb.append(i);
        sb.append(")");
        return sb.toString();
    }
}
