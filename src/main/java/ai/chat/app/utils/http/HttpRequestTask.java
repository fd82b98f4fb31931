/*
 * Runs one API call from its config to the config's callbacks. runRequest makes a RequestFactory,
 * builds the request through prepareAttempt, registers its key with RequestUtils to refuse a
 * duplicate, and hands the call and the ResponseHandler to the shared HttpClient. The handler
 * turns the body into a ResponseResult, branches on its status and reports through the config's
 * callbacks. It reaches back into the task through its Callback for retries, token saving and
 * finishing. Each retry drops the _time and _sign params and rebuilds the request, and
 * attemptCount against config.maxAttempts limits how many builds may go out.
 */
package ai.chat.app.utils.http;

import ai.chat.sky.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.pelnoren.http.client.handler.AsyncHttpResponseHandler;

import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.DialogController;
import http.HttpClientHolder;
import app.network.HttpResponseType;
import app.network.PrefStringCache;
import request.HttpRequest;
import app.settings.HttpLoadingMode;
import core.HttpClient;
import app.util.CommonToast;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.PrefsProvider;

/**
 * Runs one API call built from an HttpRequestBuilder, retrying it when the response handler asks.
 * Results and failures are reported through the callbacks on the config. Every attempt, including
 * the first, goes through prepareAttempt.
 */
public final class HttpRequestTask {
    /**
     * Shared with the handler through Callback.getConfig. Retries change maxAttempts, baseUrl,
     * loadingType and params on it, and the handler's onStart writes timestamp.
     */
    private final HttpRequestBuilder config;
    /**
     * One handler serves every attempt and is passed to enqueue again on each retry.
     */
    private final ResponseHandler handler;
    /**
     * Set only in runRequest, and prepareAttempt dereferences it, so runRequest must run before
     * any retry path.
     */
    private RequestFactory requestFactory;
    /**
     * Counts every successful build of a request, the first one included, so config.maxAttempts
     * caps the total number of attempts.
     */
    private int attemptCount = 0;
    /**
     * Rebuilt by prepareAttempt before every attempt.
     */
    private HttpRequest call;

    /* ---------- construction ---------- */

    HttpRequestTask(HttpRequestBuilder config) {
        this.config = config;
        // Each handler event is forwarded to a private method of the task. The handler's onFinish
        // passes true, so only the real end of a request runs validityCheck.
        handler = new ResponseHandler(new ResponseHandler.Callback() {
             @Override public void onFinish() { HttpRequestTask.this.onFinish(true); }
             @Override public void onRetry() { HttpRequestTask.this.onRetry(); }
             @Override public void onResponse(ResponseResult result) { HttpRequestTask.this.saveToken(result); }
             @Override public void onRetryError(int msgTag, String extra) { HttpRequestTask.this.onRetryError(msgTag, extra); }
             @Override public HttpRequestBuilder getConfig() { return HttpRequestTask.this.config; }
             @Override public boolean isRetryCode(long errno) { return HttpRequestTask.this.isRetryCode(errno); }
             @Override public void onErrorCode(ResponseResult result, int errorCode) { HttpRequestTask.this.handleRetryResponse(result, errorCode); }
        });
    }

    /* ---------- control ---------- */

    private boolean prepareAttempt() {
        boolean built = false;
        try {
            // Any exception from the factory is turned into a failure code below, so
            // prepareAttempt returns false instead of throwing.
            call = requestFactory.create(config);
            if (call != null) {
                built = true;
            } else {
                // A null request is reported as failure code 2.
                if (config.failureCallback != null)
                    config.failureCallback.onFailure(2, "");
            }
        } catch (Exception e) {
            if (e instanceof HttpException) {
                HttpException ex = (HttpException) e;
                // The "no network" toast is shown only with error toasts on. Other HttpException
                // kinds fall back to failure code 1.
                if (ex.getHttpExceptionEnum() != null && ex.getHttpExceptionEnum() == HttpException.HttpExceptionKind.HTTP_EXCEPTION_NET_UNREACHABLE) {
                    if (config.failureCallback != null)
                        config.failureCallback.onFailure(3, "");
                    if (config.errorToastEnabled)
                        showResourceToast(R.string.http_network_none);
                } else {
                    if (config.failureCallback != null)
                        config.failureCallback.onFailure(1, "");
                }
            } else {
                // Exceptions that are not HttpException are also reported as code 1.
                if (config.failureCallback != null)
                    config.failureCallback.onFailure(1, "");
            }
        }
        // With maxAttempts 2: the first run makes attemptCount 1, the first retry 2, and the
        // second retry makes it 3, which is over the limit, so it fails with code 1.
        if (built && ++attemptCount > config.maxAttempts) {
            if (config.failureCallback != null)
                config.failureCallback.onFailure(1, "");
            // Cleared so that the caller does not enqueue a request past the limit.
            built = false;
        }
        return built;
    }

    /* ---------- callbacks from handler ---------- */

    private boolean isRetryCode(long errno) {
        // These are the four codes that parseResponse maps to the STYLE_A, STYLE_B, STYLE_C and
        // STYLE_DEFAULT statuses. isSpecialError also uses them.
        return errno == 100014 || errno == 100015 || errno == 100016 || errno == 100017;
    }

    /**
     * If a retry code is accepted by recordCode, it triggers another attempt through handler.onProgress(1).
     * If recordCode refuses it, the recorded codes are cleared and the result is treated as an
     * ordinary error.
     */
    private void handleRetryResponse(ResponseResult result, int msgTag) {
        // The client state is set to msgTag before the retry decision, whenever a client exists.
        HttpClient client = HttpClientHolder.get();
        if (client != null) client.setState(msgTag);
        HttpRequestBuilder config = this.config;
        // A null config, or a code outside the four retry codes, goes straight to
        // handleResponseError. An accepted code calls handler.onProgress(1), which runs onError(1,
        // null) and so onRetryError(1, null), rebuilding the request with the same baseUrl.
        if (config == null || !isRetryCode(msgTag))
            handler.handleResponseError(result);
        else if (config.recordCode(msgTag))
            handler.onProgress(1);
        else {
            config.resetCodes();
            handler.handleResponseError(result);
        }
    }

    /**
     * Reached from handleResponseError for errno 100001, or for 100003 with an error text that
     * starts with "_time".
     */
    private void onRetry() {
        // Drops the pending key. For configs without retryEnabled, getQueuedKey below then finds
        // no entry and returns "", so the retry is enqueued with an empty key.
        RequestUtils.removeFromQueue(config);
        HashMap<String, String> params = config.params;
        if (params != null) {
            // buildKey skips these two names, so removing them leaves the request key unchanged.
            params.remove("_time");
            config.params.remove("_sign");
        }
        // As in onRetryError: a request allowed only one attempt gets one more for the resend.
        if (attemptCount == 1 && config.maxAttempts - attemptCount < 1)
            config.maxAttempts += 1;
        // prepareAttempt has already reported the failure, either from the build or from going
        // over maxAttempts, so only a log line is written here.
        if (!prepareAttempt()) {
            Logger.verboseTagged("request", "onRetry Error: " + attemptCount + "/" + config.maxAttempts);
            return;
        }
        // Retries show no loading dialog, and onFinish will not try to dismiss one after this, so
        // the first attempt's dialog is closed here.
        onFinish(false);
        // NONE makes onStart show no dialog for this retry and makes onFinish skip the dismiss.
        config.loadingType = HttpLoadingMode.HTTP_LOADING_NONE;
        String keys = RequestUtils.getQueuedKey(config);
        HttpClientHolder.get().enqueue(keys, call, handler);
    }

    /**
     * Reached through handler.onError, including the onProgress(1) path. Unlike onRetry, it
     * neither closes the loading dialog nor changes loadingType.
     */
    private void onRetryError(int msgTag, String extra) {
        RequestUtils.removeFromQueue(config);
        HashMap<String, String> params = config.params;
        if (params != null) {
            params.remove("_time");
            config.params.remove("_sign");
        }
        // A request allowed only one attempt gets one more here. For example, maxAttempts 1 with
        // attemptCount 1 becomes maxAttempts 2, so the retry is not refused at once.
        if (attemptCount == 1 && config.maxAttempts - attemptCount < 1)
            config.maxAttempts += 1;
        // A non-null extra from onError becomes the base URL of the rebuilt request. The
        // onProgress path passes null, so it keeps the current one.
        if (extra != null)
            config.baseUrl = extra;
        if (!prepareAttempt()) {
            Logger.verboseTagged("request", "onRetry Error: " + attemptCount + "/" + config.maxAttempts);
            return;
        }
        // As in onRetry, the key was just removed, so a config without retryEnabled gets "" here.
        String keys = RequestUtils.getQueuedKey(config);
        HttpClientHolder.get().enqueue(keys, call, handler);
    }

    /**
     * handlePolicy is true only from the handler's onFinish. onRetry and the failure path of
     * runRequest pass false, so they skip validityCheck.
     */
    private void onFinish(boolean handlePolicy) {
        // Removing the pending key lets an identical request be enqueued again.
        RequestUtils.removeFromQueue(config);
        Context context = config.context;
        // Mirrors onStart(): a dialog exists only when loadingType was not NONE and the Activity was
        // still alive.
        if (context != null && !config.debug && (context instanceof Activity)
                && !((Activity) context).isFinishing() && config.loadingType != HttpLoadingMode.HTTP_LOADING_NONE)
            DialogController.dismissByLevel(-2);
        if (handlePolicy && config.validityCheck != null)
            config.validityCheck.isValid();
    }

    /**
     * Called for NORMAL and STYLE responses. A non-empty token goes to errorCallback.onText when
     * that callback is set, and otherwise into PrefStringCache. A null or empty token is ignored.
     */
    private void saveToken(ResponseResult result) {
        if (result == null) return;
        if (!TextUtils.isEmpty(result.getToken())) {
            HttpRequestBuilder.TextCallback textCallback = config.errorCallback;
            if (textCallback == null)
                PrefStringCache.setValue(result.getToken());
            else
                textCallback.onText(result.getToken());
        }
    }

    /**
     * Shows nothing when the context is not an Activity that is still running.
     */
    private void showResourceToast(int resId) {
        Context context = config.context;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        String body = null;
        try {
            // A missing resource leaves body null, so no toast is shown.
            body = config.context.getString(resId);
        } catch (Resources.NotFoundException ignored) {}
        if (!TextUtils.isEmpty(body))
            CommonToast.showText(body);
    }

    /* ---------- entry point ---------- */

    public void runRequest(Void... params) {
        // A new factory is made for every run. The first prepareAttempt call counts as attempt 1.
        requestFactory = new RequestFactory();
        // A failed build or a refused first attempt has already been reported through
        // failureCallback.
        if (!prepareAttempt()) return;
        try {
            // A config without retryEnabled whose key is already pending, or has an empty key, is
            // refused with code 5. By then prepareAttempt has already counted attempt 1.
            if (!RequestUtils.enqueue(config)) {
                if (config.failureCallback != null) {
                    config.failureCallback.onFailure(5, "");
                }
                return;
            }
            // onBeforeRequest runs only after the key is registered, just before the call is
            // handed to the client.
            if (config.finishCallback != null)
                config.finishCallback.onBeforeRequest();
            HttpClient client = HttpClientHolder.get();
            // For a config without retryEnabled this is the digest registered just above. For a
            // config with retryEnabled it is the digest itself.
            String keys = RequestUtils.getQueuedKey(config);
            client.enqueue(keys, call, handler);
        } catch (Exception ignored) {
            // Any exception from enqueueing or from the callbacks drops the pending key and any
            // dialog, skips validityCheck, and is reported as code -100.
            onFinish(false);
            if (config.failureCallback != null)
                config.failureCallback.onFailure(-100, "");
        }
    }

    /* ---------- inner response handler ---------- */

    private static class ResponseHandler extends AsyncHttpResponseHandler {
        /**
         * All access to the config and the task goes through this callback.
         */
        private final Callback callback;

        interface Callback {
            HttpRequestBuilder getConfig();

            boolean isRetryCode(long errno);

            void onErrorCode(ResponseResult result, int errorCode);

            void onResponse(ResponseResult result);

            void onFinish();

            void onRetry();

            void onRetryError(int msgTag, String extra);
        }

        public ResponseHandler(Callback callback) {
            super(1);
            this.callback = callback;
        }


        @Override
        protected void onProgress(int msgTag) {
            // Progress events are not used for progress; they start a retry through onError with
            // no extra.
            onError(msgTag, null);
        }

        public void onTokenInvalid() {
            /* default no-op */
        }


        private void validateUrl(String extra) {
            if (TextUtils.isEmpty(extra)) return;
        }

        private void onNeedLogin(String msg) {
            Context context = callback.getConfig().context;
        }

        /**
         * Reports stats for a successful HTTP exchange. The NetworkStats level is a bit mask: bit
         * 2 tracks the upload with a size estimate, and bit 1 records the elapsed time as a
         * success. For example, level 3 does both and level 1 only records the time.
         */
        private void reportStats(int respBytes, int httpStatus) {
            HttpRequestBuilder config = callback.getConfig();
            // config.timestamp holds the start time stamped in onStart(). Zero means it was never stamped,
            // for example for debug configs.
            if (config.timestamp <= 0L) return;
            int level = NetworkStats.getInstance().getLevel();
            if ((level & 3) > 0) {
                long end = System.currentTimeMillis();
                long elapsed = end - config.timestamp;
                if ((level & 2) > 0) {
                    HashMap<String, String> params = config.params;
                    StringBuilder sb = new StringBuilder();
                    if (params != null) {
                        for (String key : params.keySet())
                            sb.append(key).append("=").append(params.get(key));
                    }
                    // The request size is estimated from the key=value pairs joined with no
                    // separator, counted in the default charset. For example, {a=1} gives "a=1",
                    // which is 3 bytes.
                    long reqBytes = sb.toString().getBytes().length;
                    NetworkStats.getInstance().trackUpload(config.context, config.path,
                            httpStatus, reqBytes, respBytes, elapsed);
                }
                if ((level & 1) > 0)
                    NetworkStats.getInstance().recordSuccess(elapsed);
            }
        }

        /**
         * Turns an error result into a login prompt, a retry, or a toast plus a failure callback.
         * Debug configs report nothing.
         */
        private void handleResponseError(ResponseResult result) {
            HttpRequestBuilder config = callback.getConfig();
            if (config.debug) return;

            String msg = result.getError();
            long errno = result.getErrno();

            // 100005 goes to onNeedLogin and returns without calling failureCallback.
            if (errno == 100005L) {
                onNeedLogin(null);
                return;
            }
            // getError never returns null, so only the errno and the "_time" prefix decide this
            // branch.
            if (errno == 100001L ||
                    (errno == 100003L && msg != null && TextUtils.indexOf(msg, "_time") == 0)) {
                callback.onRetry();
                return;
            }

            // The toast is skipped for codes the config has recorded, with error toasts off and
            // for special errors.
            if (!config.containsCode(errno) && config.errorToastEnabled && !isSpecialError(errno))
                showErrorToast(msg, config.toastStyle);


            if (config.failureCallback != null)
            {
                // Special errors pass a null message unless the server's data carried debug.trace.
                if (isSpecialError(errno) && !result.isTrace())
                    msg = null;
                // errno values above Integer.MAX_VALUE are shifted back into int range.
                // For example, errno 2147483657 is reported as 10.
                if(result.getErrno() > Integer.MAX_VALUE){
                    config.failureCallback.onFailure((int)(result.getErrno()-Integer.MAX_VALUE),msg);
                }else{
                    config.failureCallback.onFailure((int) result.getErrno(), msg);
                }
            }
                }

        /**
         * Reads the envelope in a fixed order: token, server times, cache flag, trace, then errno.
         * A cache match returns before errno is read, so the result keeps errno 0, no data and
         * status CACHED. A missing errno becomes -1 and UNKNOWN. errno 0 gives NORMAL only when
         * data is present.
         */
        private ResponseResult parseResponse(JSONObject json, boolean traceEnabled) {
            ResponseResult result = new ResponseResult();
            try {
                if (json != null) {
                    result.setToken(json.optString("authorizeToken", null));
                    result.setServerTime(json.optLong("serverTime", 0L));
                    long serverTs = json.optLong("serverTimeMs", 0L);
                    if (serverTs > 0L)
                        PrefsProvider.getAppPrefs().setServerDifferenceMillis(serverTs - System.currentTimeMillis());
                    result.setServerTimeMs(serverTs);
                    if (TextUtils.equals(json.optString("localCacheMatch", null), "1")) {
                        result.setStatus(HttpResponseType.HTTP_RESPONSE_CACHED);
                        return result;
                    }
                    JSONObject data = json.optJSONObject("data");
                    if (data != null && traceEnabled) {
                        JSONObject debug = data.optJSONObject("debug");
                        // Trace is set only when the config enables it and data.debug has a
                        // "trace" key.
                        result.setTrace(debug != null && debug.has("trace"));
                    }
                    int code = json.optInt("errno", -1);
                    String error = json.optString("error", "error");
                    result.setErrno(code);
                    result.setError(error);
                    if (code == -1) {
                        result.setStatus(HttpResponseType.HTTP_RESPONSE_UNKNOWN);
                    } else if (code == 0) {
                        if (data != null) {
                            result.setStatus(HttpResponseType.HTTP_RESPONSE_NORMAL);
                            result.setData(data);
                        } else result.setStatus(HttpResponseType.HTTP_RESPONSE_UNKNOWN);
                    } else {
                        switch (code) {
                            case 100002:
                            case 100012:
                            case 100013:
                                result.setStatus(HttpResponseType.HTTP_RESPONSE_NEED_LOGIN);
                                // The token is blanked for these login statuses.
                                result.setToken("");
                                break;
                            case 100005:
                                result.setStatus(HttpResponseType.HTTP_VISITORS_NOT_PERMISSION);
                                break;
                            case 100017:
                                result.setStatus(HttpResponseType.HTTP_RESPONSE_STYLE_DEFAULT);
                                result.setError(error);
                                break;
                            case 100014:
                                result.setStatus(HttpResponseType.HTTP_RESPONSE_STYLE_A);
                                result.setError(error);
                                break;
                            case 100015:
                                result.setStatus(HttpResponseType.HTTP_RESPONSE_STYLE_B);
                                result.setError(error);
                                break;
                            case 100016:
                                result.setStatus(HttpResponseType.HTTP_RESPONSE_STYLE_C);
                                result.setError(error);
                                break;
                            case 130001:
                                result.setStatus(HttpResponseType.HTTP_RESPONSE_TOKEN_INVALID);
                                result.setToken("");
                                break;
                            case 340001:
                                result.setStatus(HttpResponseType.HTTP_RESPONSE_SERVER_UNAVAILABLE);
                                break;
                            case 340002:
                                result.setStatus(HttpResponseType.HTTP_RESPONSE_CLIENT_NEED_UPGRADE);
                                break;
                            case 100302:
                                result.setStatus(HttpResponseType.HTTP_RESPONSE_UPDATE_DOMAIN);
                                // The errno is rewritten to 4, so handleResponseError reports
                                // failure code 4 for this status.
                                result.setErrno(4);
                                break;
                            default:
                                result.setStatus(HttpResponseType.HTTP_RESPONSE_ERROR);
                                break;
                        }
                    }
                } else {
                    result.setStatus(HttpResponseType.HTTP_RESPONSE_UNKNOWN);
                }
            } catch (Exception e) {
                // Any exception, including one from the preference write, yields UNKNOWN, and the
                // fields already set are kept.
                result.setStatus(HttpResponseType.HTTP_RESPONSE_UNKNOWN);
            }
            return result;
        }

        /**
         * Does nothing for an empty message or when the context is not an Activity that is still
         * running.
         */
        private void showErrorToast(String message, int style) {
            if (TextUtils.isEmpty(message)) return;
            Context context = callback.getConfig().context;
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
            CommonToast.showTextWithStyle(message, style);
        }

        /**
         * Covers 100002 to 100004 plus the four retry codes. These errors get no toast in
         * handleResponseError and, without trace, a null message.
         */
        private boolean isSpecialError(long errno) {
            return errno == 100002L ||
                    errno == 100003L ||
                    errno == 100004L ||
                    callback.isRetryCode(errno);
        }

        @Override
        protected void onError(int msgTag, String extra) {
            // Library errors and onProgress both lead to a rebuilt request through the task's
            // onRetryError.
            callback.onRetryError(msgTag, extra);
        }

        @Override
        protected void onSuccess(int id, int version, HashMap headers, Object body, long cost) {
            // The body is whatever parseResponse(byte[], int) returned. For a debug config it is
            // null, and onResponseResult returns on config.debug before touching it.
            onResponseResult(id, version, headers, (ResponseResult) body, cost);
        }

        @Override
        protected ResponseResult parseResponse(byte[] bytes, int status) throws JSONException {
            HttpRequestBuilder config = callback.getConfig();
            // Debug configs skip both stats and parsing.
            if (config.debug) return null;
            reportStats(bytes.length, status);
            // The bytes are decoded with the platform default charset. Malformed JSON throws
            // JSONException out to the library, while errors inside the inner parse become
            // UNKNOWN.
            return parseResponse(new JSONObject(new String(bytes, Charset.defaultCharset())), config.isTraceEnabled());
        }

        @Override
        protected void onFailure(int msgTag, HashMap headers, byte[] bytes, Throwable error) {
            HttpRequestBuilder config = callback.getConfig();
            if (config.debug) return;

            int respBytes = 0;
            if (bytes != null)
                respBytes = bytes.length;
            reportFailure(respBytes, msgTag, error);

            // With error toasts on and a context, the timeout text is toasted once: by this check
            // for a timeout, and by the next one for other errors, but only when failureCallback
            // is set.
            if (error instanceof SocketTimeoutException && config.errorToastEnabled && config.context != null) {
                showErrorToast(config.context.getResources().getString(R.string.http_request_timeout),
                        config.toastStyle);
            }
            if (config.failureCallback != null) {
                if (config.errorToastEnabled && config.context != null && !(error instanceof SocketTimeoutException)) {
                    showErrorToast(config.context.getResources().getString(R.string.http_request_timeout),
                            config.toastStyle);
                }
                // Every failure is reported as code 4 with the timeout text, or with "" when there
                // is no context.
                config.failureCallback.onFailure(4,
                        config.context != null ? config.context.getResources().getString(R.string.http_request_timeout) : "");
            }
        }

        /**
         * Works like reportStats, but a timeout is tracked with trackDownload and counted as a
         * failure, while other failures are tracked with trackUpload and counted with
         * recordSuccess.
         */
        private void reportFailure(long respBytes, int httpStatus, Throwable error) {
            HttpRequestBuilder config = callback.getConfig();
            if (config.timestamp <= 0L) return;
            int level = NetworkStats.getInstance().getLevel();
            if ((level & 3) > 0) {
                long end = System.currentTimeMillis();
                long elapsed = end - config.timestamp;
                if ((level & 2) > 0) {
                    HashMap<String, String> params = config.params;
                    StringBuilder sb = new StringBuilder();
                    if (params != null) {
                        for (String key : params.keySet())
                            sb.append(key).append("=").append(params.get(key));
                    }
                    long reqBytes = sb.toString().getBytes().length;
                    if (error instanceof SocketTimeoutException) {
                        NetworkStats.getInstance().trackDownload(config.context, config.path,
                                httpStatus, reqBytes, respBytes, elapsed);
                    } else {
                        NetworkStats.getInstance().trackUpload(config.context, config.path,
                                httpStatus, reqBytes, respBytes, elapsed);
                    }
                }
                if ((level & 1) > 0) {
                    if (error instanceof SocketTimeoutException)
                        NetworkStats.getInstance().recordFailure(elapsed);
                    else
                        NetworkStats.getInstance().recordSuccess(elapsed);
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The task's onFinish runs after the library's, removing the pending key and closing
            // the dialog.
            callback.onFinish();
        }

        @Override
        public void onStart() {
            super.onStart();
            HttpRequestBuilder config = callback.getConfig();
            if (config.debug) return;
            // The timestamp is written before the dialog check, so stats are measured for every
            // non-debug attempt, with or without a dialog.
            config.timestamp = System.currentTimeMillis();
            if (config.context instanceof Activity) {
                Activity activity = (Activity) config.context;
                boolean destroyed = activity.isFinishing() || activity.isDestroyed();
                // The dialog is shown only for DEFAULT loading. onRetry sets NONE, so retries from
                // that path show none.
                if (!destroyed && config.loadingType == HttpLoadingMode.HTTP_LOADING_DEFAULT)
                    DialogController.create((Activity) config.context).show();
            }
        }

        /**
         * Dispatches on the parsed status. A null status is reported as -100. HTTP_RESPONSE_CACHED
         * has no case of its own, so it reaches default and is also reported as -100.
         */
        protected void onResponseResult(int httpStatus, int resultStatus,
                                        HashMap headers,
                                        ResponseResult result, long duration) {
            HttpRequestBuilder config = callback.getConfig();
            if (config.debug) return;
            if (result.getStatus() == null) {
                if (config.failureCallback != null)
                    config.failureCallback.onFailure(-100, "");
                return;
            }
            switch (result.getStatus()) {
                case HTTP_RESPONSE_NORMAL: {
                    // The token is saved before the data callbacks run, so they already see the
                    // new token.
                    callback.onResponse(result);
                    JSONObject data = result.getData();
                    if (data != null) {
                        // jsonCallback runs before successCallback, and both get the same data
                        // object.
                        if (config.jsonCallback != null)
                            config.jsonCallback.onJson(data);
                        if (config.successCallback != null)
                            config.successCallback.onSuccess(data, result.getServerTimeMs());
                    } else {
                        if (config.failureCallback != null)
                            config.failureCallback.onFailure(101, "");
                    }
                    break;
                }
                case HTTP_RESPONSE_UNKNOWN:
                    if (config.debug) return;
                    if (config.failureCallback != null)
                        config.failureCallback.onFailure(-100, "server error");
                    if (config.errorToastEnabled)
                        showErrorToast("server error", config.toastStyle);
                    break;
                case HTTP_RESPONSE_NEED_LOGIN:
                    if (config.debug) return;
                    onNeedLogin(result.getError());
                    if (config.failureCallback != null)
                        config.failureCallback.onFailure(102, "");
                    break;
                case HTTP_RESPONSE_ERROR:
                    handleResponseError(result);
                    break;
                case HTTP_RESPONSE_UPDATE_DOMAIN:
                    validateUrl(config.url);
                    handleResponseError(result);
                    break;
                case HTTP_RESPONSE_TOKEN_INVALID:
                    if (config.debug) return;
                    if (config.context != null)
                        onTokenInvalid();
                    if (config.failureCallback != null)
                        config.failureCallback.onFailure(102, "");
                    break;
                case HTTP_VISITORS_NOT_PERMISSION:
                    if (config.debug) return;
                    onNeedLogin(null);
                    break;
                case HTTP_RESPONSE_STYLE_A:
                case HTTP_RESPONSE_STYLE_B:
                case HTTP_RESPONSE_STYLE_C:
                case HTTP_RESPONSE_STYLE_DEFAULT:
                    callback.onResponse(result);
                    // This reverses the mapping in parseResponse. For example, STYLE_B gives
                    // 100015, which handleRetryResponse then checks against the retry codes.
                    int errorCode = 100017;
                    switch (result.getStatus()) {
                        case HTTP_RESPONSE_STYLE_A:
                            errorCode = 100014;
                            break;
                        case HTTP_RESPONSE_STYLE_B:
                            errorCode = 100015;
                            break;
                        case HTTP_RESPONSE_STYLE_C:
                            errorCode = 100016;
                            break;
                        default:
                            break;
                    }
                    callback.onErrorCode(result, errorCode);
                    break;
                case HTTP_RESPONSE_SERVER_UNAVAILABLE:
                case HTTP_RESPONSE_CLIENT_NEED_UPGRADE:
                    // The server's error text is shown in a confirm dialog only when there is a
                    // context and the text is not empty. The failure is then reported as -100.
                    if (config.context != null && !TextUtils.isEmpty(result.getError()))
                        DialogHelper.showConfirmDialog(config.context, result.getError());
                    if (config.failureCallback != null)
                        config.failureCallback.onFailure(-100, "");
                    break;
                default:
                    if (config.debug) return;
                    if (config.failureCallback != null)
                        config.failureCallback.onFailure(-100, "");
                    break;
            }
        }
    }
}
