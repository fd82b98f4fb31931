/*
 * Holds one parsed API response: status, errno and error text, token, data, server times and the
 * trace flag. Its package-private setters are filled in by ResponseHandler.parseResponse.
 */
package ai.chat.app.utils.http;

import org.json.JSONObject;

import app.network.HttpResponseType;

public final class ResponseResult {
    /**
     * Stored as a long. handleResponseError shifts values above Integer.MAX_VALUE back into int
     * range.
     */
    private long errno;
    private String error;
    private String token;
    private JSONObject data;
    private HttpResponseType status;
    private long serverTime;
    private long serverTimeMs;
    private boolean trace = false;

    void setTrace(boolean trace) {
        this.trace = trace;
    }

    boolean isTrace() {
        return this.trace;
    }

    String getToken() {
        return this.token;
    }

    JSONObject getData() {
        return this.data;
    }

    /**
     * A null error is returned as "", so callers that check for null get false for a missing
     * message.
     */
    String getError() {
        String error = this.error;
        return error == null ? "" : error;
    }

    long getErrno() {
        return this.errno;
    }

    HttpResponseType getStatus() {
        return this.status;
    }

    long getServerTimeMs() {
        return this.serverTimeMs;
    }

    void setToken(String token) {
        this.token = token;
    }

    void setData(JSONObject data) {
        this.data = data;
    }

    void setError(String error) {
        this.error = error;
    }

    void setErrno(long errno) {
        this.errno = errno;
    }

    void setStatus(HttpResponseType status) {
        this.status = status;
    }

    void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    void setServerTimeMs(long serverTimeMs) {
        this.serverTimeMs = serverTimeMs;
    }
}
