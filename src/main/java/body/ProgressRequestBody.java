/*
 * Wraps a RequestBody so that writing it reports progress. writeTo routes the delegate's output
 * through a counting sink that tells the UploadBody the running total after each chunk. The
 * content type and length are the delegate's own.
 */
package body;

import java.io.IOException;

import core.UploadBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Writes the wrapped body and reports the bytes written so far to the UploadBody.
 */
public final class ProgressRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final UploadBody uploadBody;

    public ProgressRequestBody(RequestBody delegate, UploadBody uploadBody) {
        this.delegate = delegate;
        this.uploadBody = uploadBody;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing; OkHttp uses -1 for an unknown length, and that value is passed
        // on unchanged.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The count grows only after the write succeeds, so a failing chunk is never
                // reported. A 1000-byte body written as 600 then 400 reports (600, 1000) and then
                // (1000, 1000).
                written += byteCount;
                uploadBody.onProgress(written, total);
            }
        });
        delegate.writeTo(counting);
        // Pushes the last buffered bytes through the counter; without this the final chunk could
        // stay in the buffer and progress would stop short of the total.
        counting.flush();
    }
}
