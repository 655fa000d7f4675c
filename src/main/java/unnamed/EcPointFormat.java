package unnamed;

/**
 * Each value equals the constant's ordinal as declared; reordering constants would break that
 * match.
 */
public enum EcPointFormat {
    
    /**
     * The uncompressed point format.
     */
    UNCOMPRESSED((byte) 0),
    
    /**
     * The ANSI X.962 compressed represented by prime fields.
     */
    ANSIX962_COMPRESSED_PRIME((byte) 1),
    
    /**
     * The ANSI X.962 compressed represented by characteristic 2 fields.
     */
    ANSIX962_COMPRESSED_CHAR2((byte) 2);

    public final byte value;

    private EcPointFormat(byte value) {
        this.value = value;
    }
}
