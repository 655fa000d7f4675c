/*
 * Holds a set of listeners and notifies them, but only on the Android main thread. That thread is
 * looked up once and cached in a shared holder.
 */
package unnamed;

import android.os.Looper;

import java.util.HashSet;
import java.util.Iterator;

public final class MainThreadListenerSet implements MainThreadComponent, ListenerOwner
{
    public final HashSet listeners;

    public MainThreadListenerSet()
    {
        this.listeners = new HashSet();
    }

    public final void notifyListeners()
    {
        if (MainThreadHolder.mainThread == null)
        {
            MainThreadHolder.mainThread = Looper.getMainLooper().getThread();
        }
        if (Thread.currentThread() == MainThreadHolder.mainThread)
        {
            Iterator iterator = this.listeners.iterator();
            if (!iterator.hasNext())
            {
                return;
            }
            // Only the first listener the iterator yields is reached: getClass() fails on null,
            // then onListener is called once with no arguments.
            iterator.next().getClass();
            ListenerCallbacks.onListener();
            return;
        }
        // Off the main thread, nothing is notified and an illegal state is reported.
        Failures.illegalState("Must be called on the Main thread.");
    }
}
