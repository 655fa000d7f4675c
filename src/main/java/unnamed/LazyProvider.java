/*
 * Returns the value the initializer builds through nb7, whatever observer is passed to a().
 */
package unnamed;

public final class LazyProvider implements r88 {
    public final nb7 lazyValue;

    public LazyProvider(ii2 initializer) {
        this.lazyValue = new nb7(initializer);
    }

    @Override
    public final Object a(yh5 observer) {
        return this.lazyValue.getValue();
    }
}
