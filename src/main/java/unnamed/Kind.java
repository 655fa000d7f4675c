/*
 * Lists four function kinds plus UNKNOWN, sharing one static TypeInfo.
 */
package unnamed;

public enum Kind {
    Function,
    SuspendFunction,
    KFunction,
    KSuspendFunction,
    UNKNOWN;

    public static final TypeInfo typeInfo = new TypeInfo((byte) 19);

    Kind() {
    }
}
