package unnamed;

public abstract class Scte35SpliceCommand implements rq4 {
    @Override
    public String toString() {
        // Reports the concrete subclass's simple name, for example "SCTE-35 splice command:
        // type=Foo".
        return "SCTE-35 splice command: type=".concat(getClass().getSimpleName());
    }
}
