/*
 * Builds the main-thread coroutine dispatcher once, when the class loads, and keeps it in the
 * static field a. It reads the fast-service-loader system property and takes the first me factory
 * from a fixed one-element list. It then wraps the Android main looper through yo2.a into an xo2.
 * A missing factory or a null looper reaches CoroutineStateErrors.illegalState followed by throw
 * null, so the static initializer cannot finish normally.
 */
package unnamed;

import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class MainDispatcherLoader {

    public static final xo2 a;

    static {
        int marker = jc7.a;
        Object factory = null;
        String property = null;
        try {
            // A security manager may refuse the read, and in that case property stays null.
            property = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException ignored) {
        }
        if (property != null) {
            Boolean.parseBoolean(property);
        }
        Iterator iterator;
        try {
            // Any failure while building the candidate list is rethrown as
            // ServiceConfigurationError and keeps the original cause.
            iterator = Arrays.asList(new me[]{new me()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
        Iterator candidates = jp6.Z(jp6.S(iterator)).iterator();
        if (candidates.hasNext()) {
            // The first candidate becomes the factory, and later ones are only walked, never
            // chosen.
            factory = candidates.next();
            if (candidates.hasNext()) {
                ((me) factory).getClass();
                do {
                    ((me) candidates.next()).getClass();
                } while (candidates.hasNext());
            }
        }
        if ((me) factory != null) {
            Looper mainLooper = Looper.getMainLooper();
            // A null main looper gets its own message, apart from the missing-module case.
            if (mainLooper != null) {
                a = new xo2(yo2.a(mainLooper));
            } else {
                CoroutineStateErrors.illegalState("The main looper is not available");
                throw null;
            }
        } else {
            CoroutineStateErrors.illegalState("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
            throw null;
        }
    }
}
