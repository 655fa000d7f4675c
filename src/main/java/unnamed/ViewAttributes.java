/*
 * Holds the Android name and tag attribute ids as one array.
 */
package unnamed;

public abstract class ViewAttributes {
    public static final int[] NAME_TAG_ATTRS = {android.R.attr.name, android.R.attr.tag};
}
