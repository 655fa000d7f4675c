/*
 * No-argument check of whether the source's expected ml equals the ml inside its current aj7
 * value, reached through value.a.a. Both selector branches run identical steps. A null source
 * yields false, and a null value or a null inner result leaves current null, so expected is
 * compared against null through ya3.m.
 */
package unnamed;

public final class MediaMatchChecker implements ii2 {
    public final byte selector;
    public final ej7 source;

    public MediaMatchChecker(ej7 source, byte type) {
        this.selector = type;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        byte kind = this.selector;
        boolean matches = false;
        ml current = null;
        ej7 source = this.source;
        switch (kind) {
            case 0:
                // current stays null unless both the value and its a field are present.
                if (source != null) {
                    ml expected = source.b;
                    aj7 value = (aj7) source.a.getValue();
                    if (value != null) {
                        zi7 result = value.a;
                        if (result != null) {
                            current = result.a;
                        }
                    }
                    matches = ya3.m(expected, current);
                }
                return matches;
            default:
                if (source != null) {
                    ml expected2 = source.b;
                    aj7 value2 = (aj7) source.a.getValue();
                    if (value2 != null) {
                        zi7 result2 = value2.a;
                        if (result2 != null) {
                            current = result2.a;
                        }
                    }
                    matches = ya3.m(expected2, current);
                }
                return matches;
        }
    }
}
