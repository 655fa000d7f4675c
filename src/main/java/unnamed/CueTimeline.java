/*
 * Keeps cues in a list ordered by start time and answers time queries over them. b inserts each
 * cue in order, and the queries a, c and d rely on that order to stop scanning at the first cue
 * that starts after the requested time. e drops cues whose start and end are both already past.
 * The value -9223372036854775807L serves as the no-time marker, both for cue fields that b rejects
 * and for empty results.
 */
package unnamed;

import java.util.ArrayList;

public final class CueTimeline implements j51 {
    public static final aw0 CUE_ORDERING = new aw0(new g90(new h51((byte) 15), gz4.q), new g90(new h51((byte) 16), be6.q));
    // Cues sorted by start time
    public final ArrayList cues = new ArrayList();

    public CueTimeline() {
    }

    @Override
    public final long a(long timeUs) {
        // Worked case: for cues [0,10), [5,8) and [12,20) at time 6, the first two cues give end
        // times 10 and then 8. The start 12 then ends the loop, so 8 is returned.
        long nextTimeUs = -9223372036854775807L;
        for (int i = 0; i < this.cues.size(); i++) {
            long startTimeUs = ((k51) this.cues.get(i)).b;
            long endTimeUs = ((k51) this.cues.get(i)).d;
            if (timeUs >= startTimeUs) {
                if (timeUs < endTimeUs) {
                    if (nextTimeUs == -9223372036854775807L) {
                        nextTimeUs = endTimeUs;
                    } else {
                        nextTimeUs = Math.min(nextTimeUs, endTimeUs);
                    }
                }
            } else {
                if (nextTimeUs == -9223372036854775807L) {
                    nextTimeUs = startTimeUs;
                } else {
                    nextTimeUs = Math.min(nextTimeUs, startTimeUs);
                }
                break;
            }
        }
        // With no active cue and none starting later, the method returns Long.MIN_VALUE rather
        // than the no-time marker.
        return nextTimeUs != -9223372036854775807L ? nextTimeUs : Long.MIN_VALUE;
    }

    @Override
    public final boolean b(k51 cue, long currentPositionUs) {
        long startTimeUs = cue.b;
        ko3.i(startTimeUs != -9223372036854775807L);
        boolean current = false;
        ko3.i(cue.c != -9223372036854775807L);
        if (startTimeUs <= currentPositionUs && currentPositionUs < cue.d) {
            current = true;
        }
        // Scanning from the end places the new cue after every cue with an equal or earlier start,
        // so cues with the same start keep their insertion order.
        for (int size = this.cues.size() - 1; size >= 0; size--) {
            if (startTimeUs >= ((k51) this.cues.get(size)).b) {
                this.cues.add(size + 1, cue);
                return current;
            }
        }
        this.cues.add(0, cue);
        return current;
    }

    @Override
    public final u33 c(long timeUs) {
        // An empty list, or a time before the first start, yields u96.u without building anything.
        if (!this.cues.isEmpty()) {
            int i = 0;
            if (timeUs >= ((k51) this.cues.get(0)).b) {
                ArrayList visibleCues = new ArrayList();
                for (int index = 0; index < this.cues.size(); index++) {
                    k51 cue = (k51) this.cues.get(index);
                    if (timeUs >= cue.b && timeUs < cue.d) {
                        visibleCues.add(cue);
                    }
                    if (timeUs < cue.b) {
                        break;
                    }
                }
                // Covering cues are sorted with CUE_ORDERING, and only each cue's a value goes
                // into the result.
                u96 sorted = u33.w(CUE_ORDERING, visibleCues);
                p33 builder = u33.p();
                while (i < sorted.t) {
                    builder.d(((k51) sorted.get(i)).a);
                    i++;
                }
                return builder.f();
            }
        }
        return u96.u;
    }

    @Override
    public final void clear() {
        this.cues.clear();
    }

    @Override
    public final long d(long timeUs) {
        if (!this.cues.isEmpty()) {
            int i = 0;
            if (timeUs >= ((k51) this.cues.get(0)).b) {
                // Worked case: for cues [0,10), [5,8) and [12,20) at time 9, the first cue adds
                // its start 0 and the second adds its end 8. The third starts after 9, so 8 is
                // returned.
                long previousTimeUs = ((k51) this.cues.get(0)).b;
                while (i < this.cues.size()) {
                    long startTimeUs = ((k51) this.cues.get(i)).b;
                    long endTimeUs = ((k51) this.cues.get(i)).d;
                    if (endTimeUs <= timeUs) {
                        previousTimeUs = Math.max(previousTimeUs, endTimeUs);
                    } else if (startTimeUs > timeUs) {
                        return previousTimeUs;
                    } else {
                        previousTimeUs = Math.max(previousTimeUs, startTimeUs);
                    }
                    i++;
                }
                return previousTimeUs;
            }
        }
        return -9223372036854775807L;
    }

    @Override
    public final void e(long timeUs) {
        for (int i = 0; i < this.cues.size(); i++) {
            long startTimeUs = ((k51) this.cues.get(i)).b;
            // A cue is removed only once the time is past both its start and its end. Stepping i
            // back makes sure the cue shifted into slot i is also checked.
            if (timeUs > startTimeUs && timeUs > ((k51) this.cues.get(i)).d) {
                this.cues.remove(i);
                i--;
            } else if (timeUs < startTimeUs) {
                return;
            }
        }
    }
}
