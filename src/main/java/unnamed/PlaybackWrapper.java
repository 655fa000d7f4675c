/*
 * Thin b05 subclass that only passes its f05 source to the superclass.
 */
package unnamed;

public final class PlaybackWrapper extends b05 {

    public PlaybackWrapper(f05 source) {
        super(source);
    }
}
