/*
 * Holds two packed text-unit lengths: the indent of the first line and of all later lines. ZERO
 * uses sp(0) for both. Equality compares both lengths through TextUnitOps.isEqual.
 */
package unnamed;

public final class TextIndent {
    public static final TextIndent ZERO = new TextIndent(TextUnits.sp(0), TextUnits.sp(0));
    public final long firstLine;
    public final long restLine;

    public TextIndent(long firstLine, long restLine) {
        this.firstLine = firstLine;
        this.restLine = restLine;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextIndent)) {
            return false;
        }
        TextIndent textIndent = (TextIndent) obj;
        if (TextUnitOps.isEqual(this.firstLine, textIndent.firstLine) && TextUnitOps.isEqual(this.restLine, textIndent.restLine)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        TextUnitType[] unitTypes = TextUnitOps.UNIT_TYPES;
        // The hash is 31 × hash(firstLine) + hash(restLine), so swapping the two values usually
        // changes it.
        return Long.hashCode(this.restLine) + (Long.hashCode(this.firstLine) * 31);
    }

    public final String toString() {
        // Each length is rendered through TextUnitOps.describe inside "TextIndent(firstLine=…,
        // restLine=…)".
        return TextConcat.concat("TextIndent(firstLine=", TextUnitOps.describe(this.firstLine), ", restLine=", TextUnitOps.describe(this.restLine), ")");
    }
}
