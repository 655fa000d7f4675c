/*
 * Supplier whose kind picks what get builds from the stored argument. Kinds 0 to 4 treat the
 * argument as a Context, and any other kind treats it as a Class to instantiate reflectively. Kind
 * 4 builds a process-wide fc1 singleton lazily, guarded by the fc1 class lock.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public final class ServiceFactory implements o97 {

    public final byte kind;
    public final Object arg;

    public ServiceFactory(Object arg, byte kind) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Object get() {
        fc1 instance;
        byte kind = this.kind;
        Context appContext = null;
        Object arg = this.arg;
        switch(kind) {
            case 0: {
                return et.X(((Context)arg));
            }
            case 1: {
                Context context = (Context)arg;
                return new of1(context);
            }
            case 2: {
                Context context = (Context)arg;
                rd1 rd = new rd1();
                ec wrapper = new ec(context, (byte)13);
                return new gf1(wrapper, rd);
            }
            case 3: {
                Context context = (Context)arg;
                return new xg1(context);
            }
            case 4: {
                Context context = (Context)arg;
                u96 defaultList = fc1.p;
                // Checking and assigning fc1.v under the class lock makes concurrent first calls
                // of this branch share one instance.
                synchronized(fc1.class) {
                    instance = fc1.v;
                    if(instance == null) {
                        // This value equals Long.MIN_VALUE + 1. Keys 2, 3, 4, 5, 7, 9 and 10 get
                        // it, while key 0 gets 1000000.
                        Long unset = -9223372036854775807L;
                        if(context != null) {
                            appContext = context.getApplicationContext();
                        }
                        HashMap values = new HashMap(8);
                        values.put(0, 1000000L);
                        values.put(2, unset);
                        values.put(3, unset);
                        values.put(4, unset);
                        values.put(5, unset);
                        values.put(10, unset);
                        values.put(9, unset);
                        values.put(7, unset);
                        instance = new fc1(appContext, values);
                        fc1.v = instance;
                    }
                    return instance;
                }
            }
            default: {
                Class type = (Class)arg;
                try {
                    // The class needs a public no-argument constructor, and any failure, including
                    // a ClassCastException from the cast, is rethrown as IllegalStateException.
                    return (wn4)type.getConstructor().newInstance();
                }
                catch(Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
