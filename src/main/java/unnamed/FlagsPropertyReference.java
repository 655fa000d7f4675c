/*
 * A property reference to the int field a of yq3, exposed as "flags". get boxes the field, and r
 * stores any Number into it after narrowing through intValue.
 */
package unnamed;

public final class FlagsPropertyReference extends lx4 {
    public static final FlagsPropertyReference INSTANCE = new FlagsPropertyReference(yq3.class, "flags", "getFlags$kotlin_metadata()I", 0);

    public FlagsPropertyReference(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }

    @Override
    public final Object get(Object receiver) {
        return Integer.valueOf(((yq3) receiver).a);
    }

    @Override
    public final void r(Object receiver, Object value) {
        ((yq3) receiver).a = ((Number) value).intValue();
    }
}
