/*
 * Shows a TrieMap as its entry set or its key set, chosen by kind. Size, membership and iteration
 * are all read from the backing map on each call. Both views report the map's count as their size.
 * Iteration walks the trie through a fixed stack of per-level iterators.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapEntrySet extends AbstractSizedSet {
    // 0 for the entry view, anything else for the key view.
    public final byte kind;
    public final TrieMap map;

    public MapEntrySet(TrieMap map, byte kind) {
        super();
        this.kind = kind;
        this.map = map;
    }

    @Override
    public int getSize() {
        TrieMap map = this.map;
        switch (this.kind) {
            case 0:
                return map.count;
            default:
                return map.count;
        }
    }

    @Override
    public boolean contains(Object obj) {
        TrieMap map = this.map;
        switch (this.kind) {
            case 0:
                // Any object that is not a Map.Entry falls through to false.
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    Object current = map.get(entry.getKey());
                    // A non-null mapped value must equal the entry's value. For example, with
                    // {k→1}, the entry (k,1) matches and (k,2) does not.
                    if (current != null) {
                        return current.equals(entry.getValue());
                    }
                    // A null from get means either an absent key or a key mapped to null. So with
                    // {k→null}, the entry (k,null) matches, but (x,null) for a missing x does not.
                    if (entry.getValue() == null && map.containsKey(entry.getKey())) {
                        return true;
                    }
                    break;
                }
                break;
            default:
                return map.containsKey(obj);
        }
        return false;
    }

    @Override
    public Iterator iterator() {
        TrieMap map = this.map;
        switch (this.kind) {
            case 0:
                TrieNode root = map.root;
                // getClass on a null root throws NullPointerException before any iterator is
                // built.
                root.getClass();
                // Eight level iterators are made up front. Each uses the same kind byte as this
                // view, so the walk yields the matching element type.
                TrieNodeIterator[] iterators = new TrieNodeIterator[8];
                for (int i = 0; i < 8; i++) {
                    iterators[i] = new ArrayIterator((byte) 0);
                }
                return new TrieMapIterator(root, iterators);
            default:
                TrieNode keyRoot = map.root;
                keyRoot.getClass();
                TrieNodeIterator[] keyIterators = new TrieNodeIterator[8];
                for (int i2 = 0; i2 < 8; i2++) {
                    keyIterators[i2] = new ArrayIterator((byte) 1);
                }
                return new TrieMapIterator(keyRoot, keyIterators);
        }
    }
}
