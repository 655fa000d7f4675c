/*
 * Holds a set of 128 bits in two longs, answers membership tests and combines two sets with a
 * bitwise OR.
 */
package unnamed;

// Bits 0-63 are kept in low, bits 64-127 in high
public final class BitSet128 {
    public long low;
    public long high;

    public BitSet128() {
        this.low = -9223372036854775807L;
        this.high = -9223372036854775807L;
    }

    public BitSet128(long low, long high) {
        this.low = low;
        this.high = high;
    }

    public boolean isBitSet(int i) {
        boolean set = true;
        // Any index outside 0 to 127, negatives included, returns false here. Index 70 reads high,
        // and Java reduces the long shift of 70 mod 64 to 6.
        if (((i & -128) >>> 7) != 0) {
            return false;
        }
        long word = i < 64 ? this.low : this.high;
        if ((word >>> i & 1L) != 1L) {
            set = false;
        }
        return set;
    }

    public BitSet128 union(BitSet128 other) {
        return new BitSet128(other.low | this.low, other.high | this.high);
    }
}
