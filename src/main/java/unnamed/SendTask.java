/*
 * Command that sends a pending request to its target through a RequestSink. The message carries
 * the caller's sequence number, the session's lookup of the request code and the stored timeout.
 */
package unnamed;

import android.os.RemoteException;

public final class SendTask implements RequestCommand {
   public final PendingRequest task;

   public final RequestSession session;

   public final long timeoutMillis;

   public SendTask(PendingRequest task, RequestSession session, long timeoutMillis) {
      super();
      this.task = task;
      this.session = session;
      this.timeoutMillis = timeoutMillis;
   }

   @Override
   public void execute(RequestSink out, int seqNr) throws RemoteException {
      // A RemoteException thrown by send reaches the caller of execute.
      out.send(task.target, seqNr, session.lookup(task.getCode(), true), this.timeoutMillis);
   }
}
