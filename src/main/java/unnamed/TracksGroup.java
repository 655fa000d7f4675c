/*
 * Describes one group of tracks: the media track group, per-track support levels and selection
 * flags, and whether adaptive switching is supported. The constructor checks that both arrays
 * match the group's track count and copies them, and the query methods read those copies.
 */
package unnamed;

import java.util.Arrays;

public final class TracksGroup {
    public static final String FIELD_ADAPTIVE_SUPPORTED;
    public static final String FIELD_MEDIA_TRACK_GROUP;
    public static final String FIELD_TRACK_SELECTED;
    public static final String FIELD_TRACK_SUPPORT;
    public final int length;
    public final boolean adaptiveSupported;
    public final gq7 mediaTrackGroup;
    public final boolean[] trackSelected;
    public final int[] trackSupport;

    static {
        // Reading m78.a initializes that class first
        String unused = m78.a;
        // Keys are base-36 strings, so these four are "0", "1", "3" and "4".
        FIELD_MEDIA_TRACK_GROUP = Integer.toString(0, 36);
        FIELD_TRACK_SUPPORT = Integer.toString(1, 36);
        FIELD_ADAPTIVE_SUPPORTED = Integer.toString(3, 36);
        FIELD_TRACK_SELECTED = Integer.toString(4, 36);
    }

    public TracksGroup(gq7 mediaTrackGroup, boolean adaptiveSupported, int[] trackSupport, boolean[] trackSelected) {
        int i = mediaTrackGroup.a;
        this.length = i;
        // Both arrays must hold exactly one entry per track, using the count taken from
        // mediaTrackGroup.a. The result of that check goes to ko3.i.
        ko3.i(i == trackSupport.length && i == trackSelected.length);
        this.mediaTrackGroup = mediaTrackGroup;
        // A group of zero or one tracks never reports adaptive support, whatever the caller
        // passed.
        this.adaptiveSupported = adaptiveSupported && i > 1;
        // Copying the arrays keeps later changes by the caller from altering this group.
        this.trackSupport = (int[]) trackSupport.clone();
        this.trackSelected = (boolean[]) trackSelected.clone();
    }

    public final boolean hasSupportedTrack() {
        for (int i = 0; i < this.trackSupport.length; i++) {
            if (isTrackSupported(i)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isTrackSupported(int i) {
        // Only the exact support value 4 counts. An index outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException.
        return this.trackSupport[i] == 4;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || TracksGroup.class != other.getClass()) {
            return false;
        }
        TracksGroup tracksGroup = (TracksGroup) other;
        if (this.adaptiveSupported != tracksGroup.adaptiveSupported || !this.mediaTrackGroup.equals(tracksGroup.mediaTrackGroup) || !Arrays.equals(this.trackSupport, tracksGroup.trackSupport) || !Arrays.equals(this.trackSelected, tracksGroup.trackSelected)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return (((((this.mediaTrackGroup.hashCode() * 31) + (this.adaptiveSupported ? 1 : 0)) * 31) + Arrays.hashCode(this.trackSupport)) * 31) + Arrays.hashCode(this.trackSelected);
    }
}
