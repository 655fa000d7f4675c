/*
 * An annotation descriptor whose value arguments are held in a LazyValue created on the resolver's
 * storage manager. getAllValueArguments reads that value through LazyValues.getValue, using the
 * one property reference in PROPERTIES.
 */
package unnamed;

import java.util.Map;

public final class ValueArgumentsHolder extends AnnotationDescriptorBase {
    public static final PropertyRef PROPERTIES[] = {new PropertyReference(ValueArgumentsHolder.class, "allValueArguments", "getAllValueArguments()Ljava/util/Map;", 0)};
    public final LazyValue valueArgumentsLazy;

    public ValueArgumentsHolder(AnnotationSource book, ResolverScope c) {
        super(c, book, AnnotationKinds.DEFAULT);
        // getClass dereferences c, so a null scope fails before its components are read.
        c.getClass();
        StorageManager storageManager = ((ResolverComponents) c.components).storageManager;
        LazyComputations mode = LazyComputations.ALL_VALUE_ARGUMENTS;
        this.valueArgumentsLazy = new LazyValue(storageManager, mode);
    }

    @Override
    public final Map getAllValueArguments() {
        PropertyRef p = PROPERTIES[0];
        return (Map) LazyValues.getValue(this.valueArgumentsLazy, p);
    }
}
