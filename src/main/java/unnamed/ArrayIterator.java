/*
 * Walks a flat array whose entries sit in adjacent slot pairs, and each call to next advances the
 * shared cursor t by two.
 */
package unnamed;

public final class ArrayIterator extends ys7 {

    public final byte kind;

    public ArrayIterator(byte kind) {
        super(((byte)0));
        this.kind = kind;
    }

    @Override
    public final Object next() {
        // Kind 0 returns both slots wrapped in a vc4, kind 1 returns the even slot, and any other
        // kind returns the odd slot.
        switch(this.kind) {
            case 0:
                int pairIndex = this.t;
                this.t = pairIndex + 2;
                return new vc4(this.r[pairIndex], this.r[pairIndex + 1], ((byte)1));
            case 1:
                int keyIndex = this.t;
                this.t = keyIndex + 2;
                return this.r[keyIndex];
            default:
                int valueIndex = this.t;
                this.t = valueIndex + 2;
                return this.r[valueIndex + 1];
        }
    }
}
