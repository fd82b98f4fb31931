/*
 * Turns the outcome of an HTTP request into callbacks by packing each event into an
 * android.os.Message and delivering it through dispatchMessage. In asynchronous mode a
 * ForwardingHandler bound to the looper (the main looper by default) receives the message and
 * calls back into the owner on that thread. In synchronous mode dispatchMessage runs directly on
 * the caller's thread. handleResponse chooses success or failure by responseType and status, and
 * any exception on that path becomes a failure with status 0. Subclasses supply parseResponse and
 * the success, error, failure and progress callbacks.
 */
package com.pelnoren.http.client.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import core.precondition.Assertions;

import response.ResponseHandlerInterface;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Message codes: 0 success, 1 failure, 2 finish, 3 start, 4 upload progress,
 * 5 download progress, 6 progress or error, 7 cancel, 8 token check failed.
 */
public abstract class AsyncHttpResponseHandler implements ResponseHandlerInterface {
    private URI requestUri = null;
    private HashMap requestHeaders = null;
    /**
     * handleResponse handles only 1 and 2; any other value turns every response into a failure
     * through IllegalResponseTypeException.
     */
    private final int responseType;
    private final Looper looper;
    /**
     * Non-null only in asynchronous mode; setSynchronous creates or drops it.
     */
    private Handler handler;
    private boolean synchronous;

    public void setSynchronous(boolean sync) {
        // Without a looper no handler can be bound, so asynchronous mode falls back to synchronous
        // mode with a warning.
        if (!sync && looper == null) {
            sync = true;
            Log.w("ResponseHandler", "Current thread has not called Looper.prepare(). Forcing synchronous mode.");
        }
        if (!sync && handler == null) {
            handler = new ForwardingHandler(this, looper);
        } else if (sync && handler != null) {
            handler = null;
        }
        synchronous = sync;
    }

    private AsyncHttpResponseHandler(Looper looper, int responseType) {
        // A null looper falls back to the calling thread's looper, which is itself null on a
        // thread that has none.
        this.looper = (looper == null ? Looper.myLooper() : looper);
        this.responseType = responseType;
        // Starting in asynchronous mode creates the ForwardingHandler, so callbacks run on the
        // looper's thread unless setSynchronous(true) is called later.
        setSynchronous(false);
    }

    /**
     * Creates a new AsyncHttpResponseHandler
     */
    protected AsyncHttpResponseHandler(int responseType) {
        this(Looper.getMainLooper(), responseType);
    }

    public void onStart() {
    }

    @Override
    public final void sendStart() {
        postMessage(obtainMessage(3, null));
    }

    protected abstract void onProgress(int progress);

    @Override
    public final void sendProgress(int progress) {
        // Progress and sendError share code 6; dispatchMessage tells them apart by array length,
        // with one element for progress and two for an error.
        postMessage(obtainMessage(6, new Object[]{Integer.valueOf(progress)}));
    }

    public void onFinish() {
    }

    @Override
    public final void sendFinish() {
        postMessage(obtainMessage(2, null));
    }

    protected abstract void onSuccess(int responseType, int statusCode, HashMap headers, Object response, long contentLength);

    protected abstract void onError(int code, String error);

    protected abstract void onFailure(int statusCode, HashMap headers, byte[] responseBody, Throwable error);

    @Override
    public final void sendFailure(int statusCode, HashMap headers, byte[] responseBody, Throwable error) {
        // Packs four elements in the order dispatchMessage reads them back for onFailure.
        postMessage(obtainMessage(1, new Object[]{Integer.valueOf(statusCode), headers, responseBody, error}));
    }

    public void onCancel() {
    }

    @Override
    public final void sendCancel() {
        postMessage(obtainMessage(7, null));
    }

    @Override
    public final void sendError(int status, String msg) {
        postMessage(obtainMessage(6, new Object[]{Integer.valueOf(status), msg}));
    }

    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 3:
                onStart();
                break;
            case 6:
                // A null array, or an array of any other length, is dropped without a callback.
                Object[] progressArgs = (Object[]) msg.obj;
                if (progressArgs != null) {
                    if (progressArgs.length == 1) {
                        onProgress((int) progressArgs[0]);
                    } else if (progressArgs.length == 2) {
                        onError((int) progressArgs[0], (String) progressArgs[1]);
                    }
                }
                break;
            case 0:
                Object[] successArgs = (Object[]) msg.obj;
                if (successArgs != null) {
                    // The five elements follow the order handleResponse packs them: type, status,
                    // headers, parsed body and length.
                    if (successArgs.length == 5) {
                        onSuccess(
                                (Integer) successArgs[0],
                                (Integer) successArgs[1],
                                (HashMap) successArgs[2],
                                successArgs[3],
                                (Long) successArgs[4]);
                    }
                }
                break;
            case 1:
                Object[] failureArgs = (Object[]) msg.obj;
                if (failureArgs != null) {
                    // The fourth element, the throwable, is null when handleResponse reports a
                    // non-200 status.
                    if (failureArgs.length >= 4) {
                        onFailure((int) failureArgs[0], (HashMap) failureArgs[1], (byte[]) failureArgs[2], (Throwable) failureArgs[3]);
                    }
                }
                break;
            case 2:
                onFinish();
                break;
            case 7:
                onCancel();
                break;
            case 4:
                Object[] uploadArgs = (Object[]) msg.obj;
                if (uploadArgs != null) {
                    if (uploadArgs.length == 2) {
                        try {
                            onUploadProgress((Long) uploadArgs[0], (Long) uploadArgs[1]);
                        } catch (Throwable e) {
                            // errors from progress listeners are ignored
                        }
                    }
                }
                break;
            case 5:
                Object[] downloadArgs = (Object[]) msg.obj;
                if (downloadArgs != null) {
                    if (downloadArgs.length == 2) {
                        try {
                            onDownloadProgress((Long) downloadArgs[0], (Long) downloadArgs[1]);
                        } catch (Throwable e) {
                            // errors from progress listeners are ignored
                        }
                    }
                }
                break;
        }
    }

    protected void postMessage(Message msg) {
        // If the current thread is interrupted, the message is dropped without notice; in
        // synchronous mode, or with no handler, the callback runs inline before postMessage
        // returns.
        if (!isSynchronous() && handler != null) {
            if (!Thread.currentThread().isInterrupted()) {
                Assertions.assertTrue(handler != null, "handler should not be null!");
                handler.sendMessage(msg);
            }
        } else {
            dispatchMessage(msg);
        }
    }

    public void onUploadProgress(long bytesWritten, long totalSize) {
    }

    public void onDownloadProgress(long bytesRead, long totalSize) {
    }

    protected Message obtainMessage(int responseMessage, Object response) {
        // In synchronous mode the handler is null, so the message has no target and only carries
        // the code and arguments to dispatchMessage.
        return Message.obtain(handler, responseMessage, response);
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    @Override
    public void handleResponse(int statusCode, HashMap headers, byte[] responseBody) {
        try {
            switch (responseType) {
                // Type 1 reports success for any status, with a length of 0 for a null body.
                case 1:
                    postMessage(obtainMessage(0,
                            new Object[]{
                                    responseType,
                                    statusCode,
                                    headers,
                                    parseResponse(responseBody, statusCode),
                                    responseBody != null ? (long) responseBody.length : 0L}));
                    break;
                case 2:
                    // Type 2 treats only 200 as success; a status such as 404 or 500 becomes a
                    // failure that carries that status and body.
                    if (statusCode == 200) {
                        postMessage(obtainMessage(0,
                                new Object[]{
                                        responseType,
                                        statusCode,
                                        headers,
                                        parseResponse(responseBody, statusCode),
                                        responseBody != null ? (long) responseBody.length : 0L}));
                    } else {
                        boolean needSendFailure = true;
                        // Matches a body that is exactly the quoted JSON string "CheckToken",
                        // decoded with the platform default charset. A null body is a failure with
                        // its status.
                        if (statusCode == 401 && responseBody != null && "\"CheckToken\"".equals(new String(responseBody))) {
                            // Code 8 has no case in dispatchMessage, so it produces no callback
                            // unless a subclass overrides dispatchMessage.
                            postMessage(obtainMessage(8, null));
                            needSendFailure = false;
                        }
                        if (needSendFailure) {
                            postMessage(obtainMessage(1,
                                    new Object[]{statusCode, headers, responseBody, null}));
                        }
                    }
                    break;
                default:
                    throw new IllegalResponseTypeException(responseType);
            }
        } catch (Throwable t) {
            // A JSONException from parseResponse, the unknown-type exception, or in synchronous
            // mode anything thrown by a callback arrives here and is reported as a failure with
            // status 0 and the throwable.
            sendFailure(0, headers, responseBody, t);
        }
    }

    protected abstract Object parseResponse(byte[] responseBody, int respCode) throws JSONException;

    public static class IllegalResponseTypeException extends IllegalArgumentException {
        public IllegalResponseTypeException(int responseType) {
            super("IllegalResponseTypeException,TypeValue:" + responseType);
        }

    }

    /**
     * Forwards messages to the owning response handler.
     */
    private static class ForwardingHandler extends Handler {

        /**
         * Every queued message reaches this owner's dispatchMessage on the looper's thread.
         */
        private final AsyncHttpResponseHandler owner;

        ForwardingHandler(AsyncHttpResponseHandler owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            owner.dispatchMessage(msg);
        }
    }
}
