/*
 * Yields a value from a bt3 source on each call: kind 0 wraps the source in a new at3, and any
 * other kind returns source.y().
 */
package unnamed;

public final class ProviderFactory implements ii2 {

    public final byte kind;
    public final bt3 source;

    public ProviderFactory(bt3 source, byte kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        bt3 source = this.source;
        switch(kind) {
            case 0: {
                return new at3(source);
            }
            default: {
                return source.y();
            }
        }
    }
}
