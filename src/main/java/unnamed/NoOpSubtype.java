/*
 * An empty final subclass of rc4 that adds no state or behavior.
 */
package unnamed;

public final class NoOpSubtype extends rc4 {
}
