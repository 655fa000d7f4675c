/*
 * Reads string keys from a KeyedStateStore. A non-null value in the key's flow holder wins over
 * the plain value map. Local values are kept in a separate insertion-ordered map.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class LayeredCache {

    public final LinkedHashMap localValues;

    public final KeyedStateStore store;

    public LayeredCache(InitialState factory) {
        this.localValues = new LinkedHashMap();
        this.store = new KeyedStateStore(factory);
    }

    public final Object get(String key) {
        Object value;
        KeyedStateStore store = this.store;
        LinkedHashMap values = (LinkedHashMap) store.values;
        LinkedHashMap flows = (LinkedHashMap) store.flows;
        try {
            ValueHolder holder = (ValueHolder) flows.get(key);
            // The plain map is used when the key has no holder or its holder holds null, so a
            // holder set to null does not hide a stored value.
            Object obj = (holder == null || (value = ((MutableValueHolder) holder).getValue()) == null) ? values.get(key) : value;
            if (obj == null) {
                return null;
            }
            return obj;
        } catch (ClassCastException unused) {
            values.remove(key);
            ((LinkedHashMap) store.extras).remove(key);
            flows.remove(key);
            return null;
        }
    }

    /**
     * Starts from EmptyInitialState when no factory is given.
     */
    public LayeredCache() {
        this(EmptyInitialState.INSTANCE);
    }
}
