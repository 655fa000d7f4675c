/*
 * A zero-argument function whose behavior is chosen by the kind byte, which casts the stored
 * receiver to the type that kind expects. Kinds 0, 1 and 2 forward to a load, a conversion or a
 * refresh. Any other kind treats the receiver as a reflected callable and returns an argument
 * array. In that array, optional and vararg parameters are prefilled with default values, and
 * zeroed mask slots follow the parameter slots.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

public final class CallableAdapter extends FunctionReferenceBase implements Function0 {

    /**
     * Selects the branch in invoke. Values 0, 1 and 2 have fixed behavior, and every other value
     * takes the reflective branch.
     */
    public final byte kind;

    public CallableAdapter(int arity, Object receiver, Class owner, String name, String signature, int flags, byte kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ((SourceHolder) this.receiver).load();
            case 1:
                return Conversions.convert(((ConversionInput) this.receiver).value);
            case 2:
                ((Refreshable) this.receiver).refresh();
                return Unit.INSTANCE;
            default:
                ReflectCallable method = (ReflectCallableImpl) this.receiver;
                method.getClass();
                List parameters = method.getParameters();
                int size = parameters.size();
                // One slot per parameter, plus one extra slot when the callable is suspending. For
                // example, a suspend function with 3 parameters gives argCount 4.
                int argCount = (method.isSuspend() ? 1 : 0) + size;
                int valueCount;
                if (parameters.isEmpty()) {
                    valueCount = 0;
                } else {
                    Iterator it = parameters.iterator();
                    valueCount = 0;
                    while (it.hasNext()) {
                        ReflectParameter parameter = (ReflectParameter) it.next();
                        // Only VALUE and CONTEXT parameters count toward the mask size. The
                        // overflow check fires only if the counter wraps past Integer.MAX_VALUE.
                        if ((parameter.getKind() == ParameterKind.VALUE || parameter.getKind() == ParameterKind.CONTEXT) && ++valueCount < 0) {
                            CollectionErrors.throwCountOverflow();
                            throw null;
                        }
                    }
                }
                // one mask slot per 32 value parameters
                int maskCount = (valueCount + 31) / 32;
                // The layout is argCount parameter slots, then maskCount mask slots, then one
                // trailing slot left null. For example, a suspend callable with 3 value parameters
                // gives maskCount (3+31)/32 = 1 and an array length of 4+1+1 = 6.
                Object[] args = new Object[argCount + maskCount + 1];
                for (ReflectParameter parameter : (List<ReflectParameter>) parameters) {
                    // An optional parameter whose type is not an inline class gets a primitive
                    // default taken from its Java type. Other slots stay null unless the parameter
                    // is a vararg, which gets an empty array.
                    if (parameter.isOptional() && !ReflectDefaults.isInlineClassType(parameter.getType())) {
                        int index = parameter.getIndex();
                        ReflectType type = parameter.getType();
                        type.getClass();
                        Type javaType;
                        // The provider's Java type is preferred. computeJavaType is used when
                        // there is no provider, when the provider yields null, or when the type is
                        // not a ReflectTypeImpl.
                        if (type instanceof ReflectTypeImpl) {
                            TypeProvider provider = ((ReflectTypeImpl) type).javaTypeProvider;
                            if (provider != null) {
                                javaType = (Type) provider.invoke();
                            } else {
                                javaType = null;
                            }
                            if (javaType == null) {
                                javaType = JavaTypes.computeJavaType(type, false);
                            }
                        } else {
                            javaType = JavaTypes.computeJavaType(type, false);
                        }
                        args[index] = ReflectDefaults.defaultPrimitiveValue(javaType);
                    } else if (parameter.isVararg()) {
                        args[parameter.getIndex()] = ReflectArrays.emptyArrayFor(parameter.getType());
                    }
                }
                // Mask slots are set to a boxed Integer 0 and sit directly after the argument
                // slots.
                for (int i = 0; i < maskCount; i++) {
                    args[argCount + i] = 0;
                }
                return args;
        }
    }
}
