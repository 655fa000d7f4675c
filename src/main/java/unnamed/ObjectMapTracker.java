/*
 * Keeps a map of entries and, in releaseEntries, walks the occupied slots of its metadata groups
 * before calling entries.a() once at the end.
 */
package unnamed;

public final class ObjectMapTracker implements od6 {
    public boolean hasChanges;
    public boolean hasPending;
    public boolean enabled = true;
    public final ox4 entries = new ox4();

    public final void releaseEntries() {
        ox4 entries = this.entries;
        Object[] values = entries.c;
        long[] metadata = entries.a;
        int lastIndex = metadata.length - 2;
        if (lastIndex >= 0) {
            int group = 0;
            while (true) {
                long slots = metadata[group];
                // Skip groups without any occupied slot
                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                    // Gives 8 slots for each group before lastIndex and 7 for lastIndex itself:
                    // with group equal to lastIndex, ~0 >>> 31 is 1.
                    int count = 8 - (~(group - lastIndex) >>> 31);
                    for (int slot = 0; slot < count; slot++) {
                        // A metadata byte below 128 marks a filled slot; the shift by 8 moves to
                        // the next slot's byte.
                        if ((0xffL & slots) < 128L) {
                            Object value = values[(group << 3) + slot];
                            if (value instanceof fx4) {
                                fx4 set = (fx4) value;
                                Object[] elements = set.a;
                                int size = set.b;
                                for (int index = 0; index < size; index++) {
                                    Object element = elements[index];
                                }
                            }
                        }
                        slots >>= 8;
                    }
                    // A count below 8 means the final group was just scanned, so the loop ends.
                    if (count != 8) {
                        break;
                    }
                }
                if (group == lastIndex) {
                    break;
                } else {
                    group++;
                }
            }
        }
        // Runs after the scan, and also when metadata holds fewer than two entries.
        entries.a();
    }
}
