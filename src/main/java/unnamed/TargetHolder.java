/*
 * Immutable triple linking a source node to a destination node at an integer position.
 */
package unnamed;

public final class TargetHolder {
    public final SourceNode source;
    public final DestinationNode destination;
    public final int position;

    public TargetHolder(SourceNode source, DestinationNode destination, int position) {
        this.source = source;
        this.destination = destination;
        this.position = position;
    }
}
