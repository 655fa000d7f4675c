/*
 * Invokes a reflected method with a fixed receiver placed ahead of each call's own arguments. The
 * constructor gives the superclass the generic parameter types without the first one, so callers
 * pass only the remaining arguments. call() checks those with d, builds the full array with the
 * receiver first, and hands it to the inherited f.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;

public final class BoundMethodCaller extends be0 implements u40 {
    public final Object receiver;
    public final boolean bound;

    public BoundMethodCaller(Method method, boolean bound, Object receiver) {
        super(method, false, withoutReceiver(method.getGenericParameterTypes()));
        this.bound = bound;
        this.receiver = receiver;
    }

    // The first parameter is filled by the bound receiver in call().
    private static Type[] withoutReceiver(Type[] genericParameterTypes) {
        // Zero or one parameter leaves an empty type list; for example, a method taking (receiver,
        // String, int) keeps the two types after index 0.
        return (Type[]) (genericParameterTypes.length <= 1 ? new Type[0]
                : rp.h0(genericParameterTypes, 1, genericParameterTypes.length));
    }

    @Override
    public final Object call(Object[] args) throws IllegalAccessException, InvocationTargetException {
        d(args);
        ch2 spread = new ch2(2);
        // The receiver goes in before args so that it lines up with the parameter that
        // withoutReceiver dropped.
        spread.f(this.receiver);
        spread.g(args);
        ArrayList arguments = spread.a;
        return f(arguments.toArray(new Object[arguments.size()]), null);
    }
}
