/*
 * A mutable holder for a source, an end time and an ended flag. Until they are set, the end time
 * is Long.MAX_VALUE, the flag is false and the source is null.
 */
package unnamed;

public final class SourceEndState extends zm3 {
    public long endTimeUs = Long.MAX_VALUE;
    public boolean ended = false;
    public gq5 source = null;

    public SourceEndState() {
    }

    public final long getEndTimeUs() {
        return this.endTimeUs;
    }

    public final gq5 getSource() {
        return this.source;
    }

    public final boolean isEnded() {
        return this.ended;
    }

    public final void setEndTimeUs(long endTimeUs) {
        this.endTimeUs = endTimeUs;
    }

    public final void setEnded(boolean ended) {
        this.ended = ended;
    }

    public final void setSource(gq5 source) {
        this.source = source;
    }
}
