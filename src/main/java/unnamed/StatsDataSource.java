/*
 * Wraps another media DataSource and forwards every call to it. It also records the total bytes
 * read and the URI and response headers of the latest open. open resets the URI and headers first,
 * then copies the upstream's resolved values whether or not the upstream open throws. bytesRead
 * accumulates across opens and is never reset here.
 */
package unnamed;

import android.net.Uri;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public final class StatsDataSource implements DataSource {

    public final DataSource upstream;
    public long bytesRead;
    public Uri uri;
    public Map responseHeaders;

    public StatsDataSource(DataSource upstream) {
        super();
        uri = Uri.EMPTY;
        responseHeaders = (Map) Collections.EMPTY_MAP;
        this.upstream = upstream;
    }

    @Override
    public final void addTransferListener(TransferListener listener) {
        upstream.addTransferListener(listener);
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        responseHeaders = (Map) Collections.EMPTY_MAP;
        DataSource source = upstream;

        long result;
        try {
            result = source.open(dataSpec);
        } finally {
            // Remember the final location and headers even when opening fails.
            Uri actualUri = source.getUri();
            // When the upstream reports no URI, the requested dataSpec URI is kept.
            if (actualUri != null) {
                uri = actualUri;
            }
            responseHeaders = source.getResponseHeaders();
        }

        return result;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        DataSource source = upstream;
        int count = source.read(buffer, offset, length);
        // -1 marks end of input and must not be added to the total; e.g. reads of 100, 50, then -1
        // leave bytesRead at 150.
        if (count != -1) {
            bytesRead += (long) count;
        }

        return count;
    }

    @Override
    public final Uri getUri() {
        // Returns the upstream's live URI, not the uri field recorded during open.
        return upstream.getUri();
    }

    @Override
    public final Map getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public final void close() throws IOException {
        upstream.close();
    }
}
