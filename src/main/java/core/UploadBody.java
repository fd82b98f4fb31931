package core;

/**
 * Told how much of a request body has been written.
 */
public interface UploadBody {
    void onProgress(long bytesWritten, long contentLength);
}
