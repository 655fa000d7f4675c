/*
 * Describes a menu entry that pairs a key, passed to mf7, with a label, an int icon value and a
 * ki2 click callback.
 */
package unnamed;

public final class TextContextMenuItem extends mf7 {
    public final String label;
    public final int leadingIcon;
    public final ki2 onClick;

    public TextContextMenuItem(Object key, String label, int leadingIcon, ki2 onClick) {
        super(key);
        this.label = label;
        this.leadingIcon = leadingIcon;
        this.onClick = onClick;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("TextContextMenuItem(key=");
        sb.append(this.a);
        sb.append(", label=\"");
        sb.append(this.label);
        sb.append("\", leadingIcon=");
        // k83.p receives the builder, the icon value and the closing parenthesis to finish the
        // string.
        return k83.p(sb, this.leadingIcon, ")");
    }
}
