/*
 * Declares one setter that installs a ge2 callback on the implementer.
 */
package unnamed;

public interface CallbackSource extends ii1 {
    void setCallback(ge2 callback);
}
