package response;

import java.util.HashMap;

/**
 * What the HTTP client reports about one call, in the order start, then success, failure or
 * cancel, then finish.
 */
public interface ResponseHandlerInterface {
    void sendStart();

    /**
     * Also tells that the call's host is blocked (the argument is the retry code).
     */
    void sendProgress(int progress);

    void sendFinish();

    void sendFailure(int statusCode, HashMap headers, byte[] responseBody, Throwable error);

    void sendCancel();

    /**
     * Also tells that the call's host resolved to another address (status and address).
     */
    void sendError(int status, String msg);

    void handleResponse(int statusCode, HashMap headers, byte[] responseBody);
}
