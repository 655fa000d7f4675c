/*
 * Walks the m64 leaves of a tree whose wf6 inner nodes have children s and t, visiting the s side
 * first. The stack holds inner nodes whose t side is still pending, and nextElement is found one
 * step ahead.
 */
package unnamed;

import java.util.Iterator;
import java.util.Stack;

public final class TreeLeafIterator implements Iterator {
    public final Stack stack;
    public m64 nextElement;

    public TreeLeafIterator(nb0 node) {
        Stack stack = new Stack();
        this.stack = stack;
        // Descends along s and pushes each inner node; this first leaf is kept even if its r array
        // is empty.
        while (node instanceof wf6) {
            wf6 t = (wf6) node;
            stack.push(t);
            node = t.s;
        }
        this.nextElement = (m64) node;
    }

    @Override // java.util.Iterator
    public final m64 next() {
        m64 rval = this.nextElement;
        if (rval != null) {
            m64 nextLeaf = null;
            while (true) {
                Stack stack = this.stack;
                if (stack.isEmpty()) {
                    break;
                }
                // Pops the deepest pending node and descends from its t child along s to the next
                // leaf.
                nb0 node = ((wf6) stack.pop()).t;
                while (node instanceof wf6) {
                    wf6 t = (wf6) node;
                    stack.push(t);
                    node = t.s;
                }
                m64 l = (m64) node;
                // Leaves with an empty r array are skipped; if the stack empties first,
                // nextElement becomes null and hasNext turns false.
                if (l.r.length != 0) {
                    nextLeaf = l;
                    break;
                }
            }
            this.nextElement = nextLeaf;
            return rval;
        }
        // This runs when next is called after the last leaf.
        l67.j();
        return null;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.nextElement != null;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    public TreeLeafIterator(nb0 node, int i) {
        this(node);
    }
}
