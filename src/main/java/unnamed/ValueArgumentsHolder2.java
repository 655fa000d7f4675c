/*
 * Exposes an annotation's value arguments as a map, computed lazily through a v94 cache built from
 * context.r's y94 value and a w3 callback bound to this object.
 */
package unnamed;

import java.util.Map;

public final class ValueArgumentsHolder2 extends ye3 {
    public static final do3[] $$delegatedProperties = {new ax5(ValueArgumentsHolder2.class, "allValueArguments", "getAllValueArguments()Ljava/util/Map;", 0)};
    public final v94 allValueArgumentsCache;

    public ValueArgumentsHolder2(n76 annotation, eu context) {
        super(context, annotation, x27.t);
        y94 y94Value = ((rf3) context.r).a;
        this.allValueArgumentsCache = new v94(y94Value, new w3(this, (byte) 16));
    }

    @Override
    public final Map g() {
        // ci3.x reads the cached value through the allValueArguments property descriptor.
        return (Map) ci3.x(this.allValueArgumentsCache, $$delegatedProperties[0]);
    }
}
