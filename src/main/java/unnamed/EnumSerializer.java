/*
 * Maps between an enum class and its constant names: b() returns the class name and d() looks up a
 * constant by its serial name.
 */
package unnamed;

public final class EnumSerializer extends z05 {
    public final Class enumClass;

    public EnumSerializer(Class enumClass) {
        super(0, enumClass);
        // Non-enum classes are rejected here through gn4.d, so d() can rely on getEnumConstants()
        // returning an array.
        if (!enumClass.isEnum()) {
            gn4.d(enumClass, " is not an Enum type.");
            throw null;
        }
        this.enumClass = enumClass;
    }

    @Override
    public final String b() {
        return this.enumClass.getName();
    }

    @Override
    public final Enum d(String serialName) {
        Object obj;
        Class cls = this.enumClass;
        Object[] enumConstants = cls.getEnumConstants();
        int length = enumConstants.length;
        int i = 0;
        // Linear scan in declaration order; the first constant that u67.i0 accepts, called with
        // true as its third argument, wins, and no match leaves obj null.
        while (true) {
            if (i >= length) {
                obj = null;
                break;
            }
            obj = enumConstants[i];
            if (u67.i0(((Enum) obj).name(), serialName, true)) {
                break;
            }
            i++;
        }
        Enum enumValue = (Enum) obj;
        if (enumValue != null) {
            return enumValue;
        }
        // An unmatched name goes to t22.o with a message naming both the value and the type.
        t22.o(k83.n("Enum value ", serialName, " not found for type ", cls.getName(), "."));
        return null;
    }
}
