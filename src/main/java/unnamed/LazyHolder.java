/*
 * Mutable holder for an fd7 node and a y60 value, both null until assigned.
 */
package unnamed;

public final class LazyHolder {
    public fd7 node;
    public y60 value;
}
