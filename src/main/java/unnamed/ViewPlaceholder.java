/*
 * Final class that adds no members of its own to co8.
 */
package unnamed;

public final class ViewPlaceholder extends co8 {
}
