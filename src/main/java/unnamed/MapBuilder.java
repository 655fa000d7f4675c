/*
 * Collects entries in an insertion-ordered map, then wraps them in BuiltMap.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class MapBuilder {

    public final LinkedHashMap map = new LinkedHashMap();

    public final BuiltMap build() {
        return new BuiltMap(this.map);
    }
}
