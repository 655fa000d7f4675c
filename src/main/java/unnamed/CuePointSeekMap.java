/*
 * Builds a seek table from one track's cue points. Each cue's time and cluster offset become an
 * entry whose size and duration run to the next cue, and the last kept entry runs to the end of
 * the segment and to the total duration. Trailing cues at or past the duration are dropped. Seeks
 * use this table when it exists; otherwise both seek points are the stream start.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.List;

public final class CuePointSeekMap implements SeekIndex {
    public final SparseArray cuePoints;
    public final long durationUs;
    public final int trackId;
    public final ChunkTable seekPoints;

    public CuePointSeekMap(SparseArray cuePoints, long durationUs, int trackId, long segmentStart, long segmentSize) {
        this.cuePoints = cuePoints;
        this.durationUs = durationUs;
        this.trackId = trackId;
        List list = (List) cuePoints.get(trackId);
        ChunkTable table;
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            int[] sizes = new int[size];
            long[] offsets = new long[size];
            long[] durations = new long[size];
            long[] times = new long[size];
            for (int index = 0; index < size; index++) {
                CuePoint cuePoint = (CuePoint) list.get(index);
                times[index] = cuePoint.timeUs;
                offsets[index] = cuePoint.clusterPosition;
            }
            int last = size - 1;
            for (int index = 0; index < last; index++) {
                int next = index + 1;
                // Sizes and durations are the differences between consecutive cues. The int cast
                // truncates if two clusters lie more than 2^31 bytes apart.
                sizes[index] = (int) (offsets[next] - offsets[index]);
                durations[index] = times[next] - times[index];
            }
            int end = last;
            // Walks back from the last cue past any cue whose time is at or beyond durationUs, but
            // stops at index 0. For example, times 0, 5 s and 10 s with a duration of 8 s give end
            // = 1.
            while (end > 0 && times[end] >= durationUs) {
                end--;
            }
            // The last kept entry spans from its cluster to segmentStart + segmentSize, and from
            // its time to durationUs.
            sizes[end] = (int) ((segmentStart + segmentSize) - offsets[end]);
            durations[end] = durationUs - times[end];
            if (end < last) {
                MediaLog.warn("MatroskaExtractor", "Discarding trailing cue points with timestamps greater than total duration.");
                sizes = Arrays.copyOf(sizes, end + 1);
                offsets = Arrays.copyOf(offsets, end + 1);
                durations = Arrays.copyOf(durations, end + 1);
                times = Arrays.copyOf(times, end + 1);
            }
            table = new ChunkTable(sizes, offsets, durations, times);
        } else {
            table = null;
        }
        this.seekPoints = table;
    }

    @Override
    public final boolean isSeekable() {
        // The table is built only from a non-empty cue list, so this check agrees with whether
        // seekPoints is non-null.
        List list = (List) this.cuePoints.get(this.trackId);
        return list != null && !list.isEmpty();
    }

    @Override
    public final SeekPointPair getSeekPoints(long timeUs) {
        ChunkTable table = this.seekPoints;
        if (table != null) {
            return table.getSeekPoints(timeUs);
        }
        SeekPosition start = SeekPosition.START;
        return new SeekPointPair(start, start);
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}
