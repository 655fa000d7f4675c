/*
 * Holds a static insertion-ordered set containing one class reference, for InputStream, built once
 * when the class is initialized.
 */
package unnamed;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class StreamTypeSet {

    public static final Set streamTypes;

    static {
        KClassRef[] types = {ReflectionAccess.factory.classOf(InputStream.class)};
        LinkedHashSet set = new LinkedHashSet<>(MapSizing.capacityFor(1));
        ArrayCopies.copyInto(types, set);
        streamTypes = set;
    }
}
