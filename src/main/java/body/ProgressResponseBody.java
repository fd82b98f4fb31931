/*
 * Wraps a ResponseBody so that reading it reports progress. source builds, only once, a buffered
 * source over the delegate's source; that source adds each read's byte count to a running total
 * and tells the ProgressListener. The content type and length are the delegate's own.
 */
package body;

import java.io.IOException;

import core.ProgressListener;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reads the wrapped body and reports the bytes read so far to the ProgressListener.
 */
public final class ProgressResponseBody extends ResponseBody {
    private final ResponseBody delegate;
    private final ProgressListener listener;
    /**
     * Created on first use and then reused, so repeated source calls share one buffer and one byte
     * counter.
     */
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(delegate.source()) {
                private long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    // -1 marks the end of the stream and is not added, so the total stays equal to
                    // the bytes actually read.
                    if (count != -1) {
                        read += count;
                    }
                    // Reported on every read, including the final -1, and contentLength may itself
                    // be -1. A 300-byte body read as 200 then 100 reports (200, 300), (300, 300)
                    // and, at the end of the stream, (300, 300) again.
                    listener.onProgress(read, contentLength());
                    return count;
                }
            });
        }
        return source;
    }
}
