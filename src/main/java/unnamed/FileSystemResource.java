/*
 * Wraps a q70 handle together with its file system and k88 timeout. A single lock guards the
 * closed flag, so close() and the accessors see one consistent state. close() marks the resource
 * closed and then closes the handle, and after that u0() and m0() throw IllegalStateException.
 */
package unnamed;

import java.io.Closeable;

public final class FileSystemResource implements w23 {
    public final a82 fileSystem;
    public final q70 handle;
    public final k88 timeout;
    /**
     * Monitor for closed; every read and write of the flag holds it.
     */
    public final Object lock = new Object();
    public boolean closed;

    public FileSystemResource(q70 handle, a82 fileSystem, k88 timeout) {
        this.fileSystem = fileSystem;
        this.timeout = timeout;
        this.handle = handle;
    }

    @Override
    public final k88 I() {
        return this.timeout;
    }

    @Override
    public final void close() {
        synchronized (this.lock) {
            // Set before the handle is closed, so the resource counts as closed even if
            // handle.close() throws.
            this.closed = true;
            Closeable handle = this.handle;
            if (handle != null) {
                try {
                    handle.close();
                } catch (RuntimeException e) {
                    // Runtime failures from closing reach the caller, while checked ones are
                    // dropped.
                    throw e;
                } catch (Exception e) {
                    // Checked failures while closing are ignored.
                }
            }
        }
    }

    @Override
    public final a82 getFileSystem() {
        return this.fileSystem;
    }

    @Override
    public final mg5 m0() {
        synchronized (this.lock) {
            if (this.closed) {
                throw new IllegalStateException("closed");
            }
        }
        return null;
    }

    @Override
    public final q70 u0() {
        q70 currentHandle;
        synchronized (this.lock) {
            if (this.closed) {
                throw new IllegalStateException("closed");
            }
            // Read under the lock, so once a concurrent close() has finished this call throws
            // instead of returning the handle.
            currentHandle = this.handle;
            if (currentHandle == null) {
                throw null;
            }
        }
        return currentHandle;
    }
}
