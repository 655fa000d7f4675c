/*
 * Abstract class that adds no members of its own to de4.
 */
package unnamed;

public abstract class BaseCoroutineHolder extends de4 {
}
