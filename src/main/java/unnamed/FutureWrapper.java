/*
 * Final FutureBase subclass built from a FutureSource or a FutureChain.
 */
package unnamed;

public final class FutureWrapper extends FutureBase {
    public FutureWrapper(FutureSource source) {
        super(source);
    }

    public FutureWrapper(FutureChain chain) {
        super(chain);
    }
}
