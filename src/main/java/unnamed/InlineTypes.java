/*
 * Classifies type descriptors. isInlineOfType accepts only SpecialInlineType's descriptor, while
 * isInlineSupported checks membership in a fixed four-descriptor set. Both first require the
 * descriptor to be inline.
 */
package unnamed;

import java.util.Set;

public abstract class InlineTypes {
    public static final Set inlineTypes;

    public static final boolean isInlineOfType(TypeDescriptor descriptor) {
        return descriptor.isInline() && descriptor.equals(SpecialInlineType.DESCRIPTOR);
    }

    public static final boolean isInlineSupported(TypeDescriptor descriptor) {
        return descriptor.isInline() ? inlineTypes.contains(descriptor) : false;
    }

    static {
        inlineTypes = ArrayUtils.toSet(new TypeDescriptor[]{InlineTypeAlpha.DESCRIPTOR, InlineTypeBeta.DESCRIPTOR, InlineTypeGamma.DESCRIPTOR, InlineTypeDelta.DESCRIPTOR});
    }
}
