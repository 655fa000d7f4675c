/*
 * Iterator with three modes, fixed by the constructor used. Mode 0 walks the entries of a w1
 * view's map. Mode 1 walks the keys for a y1 view. Mode 2 walks one f2 collection. In modes 0 and
 * 1, remove clears the removed key's value collection and subtracts its size from the counter v on
 * the shared vv4; in mode 2, remove lowers v by one. expectedCollection tracks the last element
 * returned, so each remove must follow a next.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class CollectionIterator implements Iterator {
    /**
     * 0, 1 or 2; every method switches on it, and any value other than 0 or 1 takes the mode 2
     * path.
     */
    public final byte mode;
    public final Object owner;
    /**
     * Mode 0 keeps the value collection of the last returned entry, mode 1 the last returned
     * Map.Entry, and mode 2 the collection captured at construction; null in modes 0 and 1 means
     * there is nothing for remove to act on.
     */
    public Object expectedCollection;
    public final Iterator delegate;

    public CollectionIterator(f2 list) {
        this.mode = (byte) 2;
        this.owner = list;
        Collection collection = list.r;
        this.expectedCollection = collection;
        this.delegate = collection instanceof List ? ((List) collection).listIterator() : collection.iterator();
    }

    /**
     * Calls c() on the owner first, then passes only if its r field is still the very instance
     * captured at construction; a replaced collection leads to t22.e().
     */
    public void checkForComodification() {
        f2 wrapped = (f2) this.owner;
        wrapped.c();
        if (wrapped.r == ((Collection) this.expectedCollection)) {
            return;
        }
        t22.e();
    }

    @Override
    public final boolean hasNext() {
        byte kind = this.mode;
        Iterator iterator = this.delegate;
        switch (kind) {
            case 0:
                return iterator.hasNext();
            case 1:
                return iterator.hasNext();
            default:
                checkForComodification();
                return iterator.hasNext();
        }
    }

    @Override
    public final Object next() {
        Object next;
        byte kind = this.mode;
        Iterator iterator = this.delegate;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                Map.Entry entry = (Map.Entry) iterator.next();
                this.expectedCollection = (Collection) entry.getValue();
                next = ((w1) owner).a(entry);
                return next;
            case 1:
                Map.Entry entry2 = (Map.Entry) iterator.next();
                this.expectedCollection = entry2;
                next = entry2.getKey();
                return next;
            default:
                checkForComodification();
                return iterator.next();
        }
    }

    @Override
    public final void remove() {
        byte kind = this.mode;
        boolean hasCurrent = true;
        Iterator iterator = this.delegate;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                if (this.expectedCollection == null) {
                    hasCurrent = false;
                }
                // Reached with expectedCollection null when next() has not run since construction
                // or since the last remove, and ko3.s is then given false.
                ko3.s("no calls to next() since the last call to remove()", hasCurrent);
                iterator.remove();
                w1 entrySet = (w1) owner;
                vv4 multimap = entrySet.t;
                // The size is taken before clear() so v drops by exactly the number of values
                // removed; e.g. a key holding 3 values lowers v by 3.
                int size = ((Collection) this.expectedCollection).size();
                multimap.v -= size;
                ((Collection) this.expectedCollection).clear();
                this.expectedCollection = null;
                break;
            case 1:
                if (this.expectedCollection == ((Map.Entry) null)) {
                    hasCurrent = false;
                }
                ko3.s("no calls to next() since the last call to remove()", hasCurrent);
                // The value collection is read from the entry before the entry is removed from the
                // underlying map.
                Collection value = (Collection) ((Map.Entry) this.expectedCollection).getValue();
                iterator.remove();
                y1 keySet = (y1) owner;
                vv4 multimap2 = keySet.r;
                int size2 = value.size();
                multimap2.v -= size2;
                value.clear();
                this.expectedCollection = null;
                break;
            default:
                // One value leaves the collection, so the total drops by one, and g() is then
                // called on the wrapped owner.
                iterator.remove();
                f2 wrapped = (f2) owner;
                vv4 multimap3 = wrapped.u;
                multimap3.v--;
                wrapped.g();
                break;
        }
    }

    /**
     * Mode 2 with a caller-supplied ListIterator, which may start at any position, instead of one
     * created here.
     */
    public CollectionIterator(f2 list, ListIterator listIterator) {
        this.mode = (byte) 2;
        this.owner = list;
        this.expectedCollection = list.r;
        this.delegate = listIterator;
    }

    /**
     * expectedCollection starts null, so remove before the first next fails the ko3.s check.
     */
    public CollectionIterator(y1 keySet, Iterator iterator) {
        this.mode = (byte) 1;
        this.delegate = iterator;
        this.owner = keySet;
    }

    public CollectionIterator(w1 entrySet) {
        this.mode = (byte) 0;
        this.owner = entrySet;
        // Iterates the entry set of the owner's map s directly.
        this.delegate = entrySet.s.entrySet().iterator();
    }
}
