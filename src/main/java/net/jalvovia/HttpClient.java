/*
 * Wraps a request builder so that each request reports to a single caller JsonCallback on the main
 * thread. The Builder collects the settings and the callback, and create() builds the client. The
 * client's constructor builds the request task and registers the client as its failure, response
 * and finish callbacks. Raw responses arrive in onJson or onSuccess, which start a DelayTask that
 * hands the url and response to ResponseDispatcher. The dispatcher parses through the callback,
 * checks the result and posts success or an error code to the main looper; every success or error
 * path ends with onFinish.
 */
package net.jalvovia;

import ai.chat.app.utils.http.HttpRequestBuilder;
import ai.chat.app.utils.http.HttpRequestTask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.attribution.Togglable;
import app.settings.HttpLoadingMode;
import app.settings.HttpMethod;
import app.settings.ToggleState;
import app.util.Logger;

import java.util.HashMap;

import org.json.JSONObject;

import tasks.DelayTask;
import tasks.DelayTaskListener;

/**
 * 网络请求客户端类
 */
public class HttpClient implements HttpRequestBuilder.FailureCallback, HttpRequestBuilder.JsonCallback, HttpRequestBuilder.SuccessCallback, HttpRequestBuilder.FinishCallback {
    /**
     * Results and errors are posted through this main-looper handler, so every JsonCallback method
     * except onStart runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpRequestTask task;
    /**
     * True routes responses through onSuccess and parseDataWithDelay; false, as create() sets,
     * routes them through onJson and parseData.
     */
    private boolean useResultMode;
    private final JsonCallback callback;
    private final String url;
    private final ResponseDispatcher dispatcher;

    private HttpClient(Builder builder, boolean isResultMode) {
        this.useResultMode = isResultMode;
        // The mode decides which builder callback receives responses: the success callback in
        // result mode, the JSON callback otherwise.
        if (isResultMode) {
            task = builder.setFailureCallback(this).setSuccessCallback(this).setFinishCallback(this).build();
        } else {
            task = builder.setFailureCallback(this).setJsonCallback(this).setFinishCallback(this).build();
        }
        // The url is kept to label log lines and to pass along with each dispatched response.
        this.url = builder.getUrl();
        this.callback = builder.callback;
        this.dispatcher = new ResponseDispatcher(this);
    }

    // 一、对外曝露的方法
    public void execute() {
        // A client built with a null callback never sends its request.
        if (callback != null) {
            task.runRequest();
        }
    }

    // 二、内部的一些通知或响应方法

    private void notifyError(int errorCode, String errorMsg) {
        // Error comes before finish, the same order every dispatcher path uses.
        if (callback != null) {
            callback.onError(errorCode, errorMsg);
            callback.onFinish();
        }
    }

    @Override
    public void onJson(JSONObject response) {
        // With only url and response as trailing arguments, ResponseDispatcher takes the no-delay
        // path.
        new DelayTask(-1, dispatcher, url, response).start();
    }

    @Override
    public void onSuccess(JSONObject response, long parseRestTime) {
        // The extra parseRestTime argument makes params longer than two, which selects the delayed
        // dispatch path.
        new DelayTask(-1, dispatcher, url, response, parseRestTime).start();
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // Posted so that onError and onFinish run on the main looper, like the parsed outcomes.
        mainHandler.post(() -> notifyError(errorCode, errorMsg));
    }

    @Override
    public void onBeforeRequest() {
        // Called directly, not posted, so onStart runs on whatever thread the task calls
        // onBeforeRequest from.
        if (callback != null) {
            callback.onStart();
        }
    }

    // 三、对外曝露的一些基类定义
    // 1、请求回调的基类设计
    public abstract static class JsonCallback {
        /**
         * The hooks default to empty bodies; only onSuccess, onError and parseData must be
         * implemented.
         */
        protected void onStart() {
        }

        protected abstract void onSuccess(Object parseData);

        /**
         * The default does nothing, so if this hook is not overridden, a delayed success reaches
         * only onFinish.
         */
        protected void onSuccessWithDelay(Object resultData, long delayMillis) {
        }

        protected abstract void onError(int errCode, String errMsg);

        protected void onFinish() {
        }

        /**
         * A null return is reported as error 101, and a Togglable result whose isEnabled is false
         * as error 2.
         */
        protected abstract Object parseData(JSONObject response);

        /**
         * The default ignores the delay and parses exactly as parseData does.
         */
        protected Object parseDataWithDelay(JSONObject response, long delayMillis) {
            return parseData(response);
        }
    }

    public abstract static class JsonObjectCallback extends JsonCallback {
        @Override
        protected final JSONObject parseData(JSONObject response) {
            // The response passes through unchanged, so a null response ends as error 101.
            return response;
        }

        @Override
        protected JSONObject parseDataWithDelay(JSONObject response, long delayMillis) {
            // The base method delegates to the final parseData above, which returns a JSONObject,
            // so the cast holds.
            return (JSONObject) super.parseDataWithDelay(response, delayMillis);
        }
    }

    public abstract static class ObjectCallback extends JsonCallback {
        @Override
        protected Object parseData(JSONObject response) {
            // Any non-null response yields a new plain Object, which passes the null check;
            // subclasses may override this to return a parsed value.
            return response != null ? new Object() : null;
        }

        @Override
        protected final Object parseDataWithDelay(JSONObject response, long delayMillis) {
            // Final, so delayed parsing here always goes through parseData.
            return super.parseDataWithDelay(response, delayMillis);
        }
    }

    // 2、请求的生成器新建
    public static class Builder extends HttpRequestBuilder {
        /**
         * The caller's callback, copied into the client by its constructor and used for every
         * notification.
         */
        private final HttpClient.JsonCallback callback;

        public Builder(Context context, HttpClient.JsonCallback callback) {
            super(context);
            this.callback = callback;
        }

        /**
         * These overrides narrow the return type to Builder so calls chain without casts.
         */
        @Override
        public Builder setUrl(String url) {
            super.setUrl(url);
            return this;
        }

        @Override
        public Builder setMethod(HttpMethod method) {
            super.setMethod(method);
            return this;
        }

        @Override
        public Builder setParams(HashMap params) {
            super.setParams(params);
            return this;
        }

        @Override
        public Builder setLoadingMode(HttpLoadingMode loadingMode) {
            super.setLoadingMode(loadingMode);
            return this;
        }

        public Builder setParam(String name, String value) {
            super.addParam(name, value);
            return this;
        }

        public Builder setTag(String tag) {
            // The tag is stored as the request path.
            super.setPath(tag);
            return this;
        }

        @Override
        public Builder setAuthToken(String authToken) {
            super.setAuthToken(authToken);
            return this;
        }

        /**
         * Turns the request's error toasts on or off, with the default toast style.
         */
        public Builder setCacheEnabled(boolean isCacheEnabled) {
            setErrorToast(isCacheEnabled, 0);
            return this;
        }

        @Override
        public Builder setRetryEnabled(boolean isRetryEnabled) {
            super.setRetryEnabled(isRetryEnabled);
            return this;
        }

        public Builder setErrorToast(boolean enabled, int style) {
            super.configureErrorToast(enabled, style);
            return this;
        }

        @Override
        public Builder setToggleState(ToggleState cacheMode) {
            super.setToggleState(cacheMode);
            return this;
        }

        public final HttpClient create() {
            // Always builds in JSON mode, and the task is built inside the constructor, so finish
            // configuring the builder before calling this.
            return new HttpClient(this, false);
        }

        @Override
        public HttpRequestBuilder setJsonCallback(JsonCallback jsonCallback) {
            super.setJsonCallback(jsonCallback);
            return this;
        }

        @Override
        public HttpRequestBuilder setSuccessCallback(SuccessCallback callback) {
            // Stores the callback in the inherited field directly instead of calling the
            // superclass setter.
            this.successCallback = callback;
            return this;
        }

        @Override
        public HttpRequestTask build() {
            return super.build();
        }

        public final String getUrl() {
            // Reads the url field inherited from HttpRequestBuilder.
            return url;
        }
    }

    // 3、分发或者解析异步代码到主线程
    private static class ResponseDispatcher implements DelayTaskListener {
        private final HttpClient client;

        public ResponseDispatcher(HttpClient client) {
            this.client = client;
        }

        @Override
        public void onTaskResult(DelayTask task, int type, Object[] params) {
            // Positions follow the DelayTask arguments built in onJson and
            // onSuccess.
            final String url = (String) params[0];
            final JSONObject response = (JSONObject) params[1];

            if (params.length > 2) {
                long parseRestTime = (long) params[2];
                dispatch(url, response, parseRestTime);
            } else {
                dispatchImmediately(url, response);
            }
        }

        /**
         * Parsing runs on the thread that DelayTask reports on; only the callback calls are posted
         * to the main looper. With a null callback, parseData stays null and the posted runnable
         * does nothing.
         */
        private void dispatch(final String url, final JSONObject response, final long parseRestTime) {
            try {
                Object parseData = null;
                if (client.callback != null) {
                    // Result mode passes the remaining time on to the parser.
                    if (client.useResultMode) {
                        parseData = client.callback.parseDataWithDelay(response, parseRestTime);
                    } else {
                        parseData = client.callback.parseData(response);
                    }

                }
                // Copied into a final local so the anonymous Runnables can capture it.
                final Object data = parseData;
                if (data == null) {
                    Logger.verbose("网络请求返回数据解析错误：---请求接口：" + url + "----错误原因：onParseData返回了Null");
                    client.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JsonCallback callback = client.callback;
                            if (callback != null) {
                                callback.onError(101, "");
                                callback.onFinish();
                            }
                        }
                    });
                } else if (parseData instanceof Togglable && ((Togglable) parseData).isEnabled() == false) {
                    // A Togglable that reports itself disabled fails with code 2, the same code as
                    // a ClassCastException below.
                    Logger.verbose("网络请求返回数据解析错误：---请求接口：" + url + "----错误原因：Info类checkNull不通过");
                    client.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JsonCallback callback = client.callback;
                            if (callback != null) {
                                callback.onError(2, "");
                                callback.onFinish();
                            }
                        }
                    });
                } else {
                    client.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JsonCallback callback = client.callback;
                            if (callback != null) {
                                // A positive rest time, for example 250, selects
                                // onSuccessWithDelay(data, 250); the 0 from the immediate path
                                // selects onSuccess.
                                if (parseRestTime > 0) {
                                    callback.onSuccessWithDelay(data, parseRestTime);
                                } else {
                                    callback.onSuccess(data);
                                }
                                callback.onFinish();
                            }
                        }
                    });
                }
            } catch (ClassCastException e) {
                // 强制类型转换报错的问题解决
                Logger.verbose("网络请求返回数据解析错误：---请求接口：" + url + "----错误原因：callback未实现父类的泛型声明");
                // A ClassCastException from parsing is reported as error 2.
                client.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JsonCallback callback = client.callback;
                        if (callback != null) {
                            callback.onError(2, "");
                            callback.onFinish();
                        }
                    }
                });
            } catch (Exception e) {
                // 其他异常
                Logger.verbose("网络请求返回数据解析错误：---请求接口：" + url + "----错误原因：未知");
                // Any other exception from parsing is reported as error -100.
                client.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JsonCallback callback = client.callback;
                        if (callback != null) {
                            callback.onError(-100, "");
                            callback.onFinish();
                        }
                    }
                });
            }
        }

        private void dispatchImmediately(String url, JSONObject response) {
            // A delay of 0 leads to onSuccess instead of onSuccessWithDelay and, in result mode, a
            // parse with no remaining time.
            dispatch(url, response, 0);
        }
    }
}
