package core;

import request.HttpRequest;
import response.ResponseHandlerInterface;

/**
 * Sends requests and keeps the signing state the server asked for (0, or 100014 to 100017).
 */
public interface HttpClient {
    void setState(int state);

    int getState();

    /**
     * Sends the request; action names the call while it is in flight.
     */
    void enqueue(String action, HttpRequest httpRequest, ResponseHandlerInterface callback);

    void shutdown();

    String getBaseUrl();
}
