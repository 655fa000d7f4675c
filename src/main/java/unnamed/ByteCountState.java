/*
 * Holds a single mutable long count on a StateRecordBase record.
 */
package unnamed;

public final class ByteCountState extends StateRecordBase {
    public long count;
}
