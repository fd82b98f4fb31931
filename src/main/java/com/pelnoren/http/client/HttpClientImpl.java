/*
 * Adapts OkHttp to the program's HttpClient interface. The constructor, reached through create,
 * flattens the config's default headers, builds one OkHttpClient with the dispatcher limit, the
 * timeouts, optional DNS, TLS, proxy and cookie adapter, and installs the header, custom and
 * progress interceptors. enqueue turns each HttpRequest into an OkHttp Call carrying the request
 * as its tag, records it by action name, reports the start to the handler and dispatches the call
 * asynchronously. ResponseCallback passes the outcome back to the handler and removes the pending
 * entry once. setState keeps a clamped signing code mirrored into a StatefulCache, and shutdown
 * cancels calls and drops pooled connections.
 */
package com.pelnoren.http.client;

import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HcException;
import okhttp3.internal.connection.HcSuspectDnsException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import core.CookieStore;
import core.HttpClient;
import core.ProgressListener;
import core.UploadBody;

import cache.Cache;
import cache.StatefulCache;

import body.ProgressRequestBody;
import body.ProgressResponseBody;

import app.settings.HttpMethod;
import request.HttpRequest;
import request.RequestSpec;
import response.ResponseHandlerInterface;

public final class HttpClientImpl implements HttpClient {
    private final Cache cache;
    /**
     * Alternating name and value entries built once by flattenMap and shared with the header
     * interceptor; null when the config had no headers.
     */
    private final String[] headerPairs;
    private final OkHttpClient httpClient;
    private final String baseUrl;
    /**
     * Keyed by action name. Entries are added in enqueue and removed when the call's callback
     * first finishes, on a dispatcher thread, so the map is a concurrent one.
     */
    private final Map pendingCalls;
    /**
     * Volatile so that a value stored by setState on one thread is seen by getState on another.
     */
    private volatile int state = 0;

    /**
     * Passes false, so a client made through create gets HeadersInterceptor, and only when there
     * are default headers, never DefaultHeadersInterceptor.
     */
    private HttpClientImpl(HttpClientConfig inConfig) {
        this(inConfig, false);
    }

    /**
     * The HttpRequest is set as the tag so that the interceptors can read its options later;
     * FORCE_NETWORK makes OkHttp skip any cached response.
     */
    private Call buildCall(OkHttpClient client, String baseUrl, HttpRequest httpRequest, ResponseHandlerInterface callback) {
        String url = buildUrl(httpRequest, baseUrl);
        HttpMethod method = httpRequest.method();
        Headers headers = buildHeaders(httpRequest);
        RequestBody body = buildFormBody(httpRequest);
        Request request = new Request.Builder()
                .url(url)
                .method(method.getValue(), body)
                .headers(headers)
                .tag(httpRequest)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        return client.newCall(request);
    }

    private static OkHttpClient buildClient(HttpClientConfig inConfig, String[] headerPairs, boolean useDefaultInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 设置最大请求数
        Dispatcher dispatcher = new Dispatcher();
        // Caps how many calls run at once; further enqueued calls wait in the dispatcher's queue.
        dispatcher.setMaxRequests(inConfig.maxRequests);
        builder.dispatcher(dispatcher);

        builder.connectTimeout(inConfig.connectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(inConfig.readTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(inConfig.writeTimeout, TimeUnit.MILLISECONDS);
        builder.followSslRedirects(true);
        builder.followRedirects(true);

        if (inConfig.dns != null) {
            builder.dns(inConfig.dns);
        }

        if (inConfig.hostnameVerifier != null) {
            builder.hostnameVerifier(inConfig.hostnameVerifier);
        }
        // OkHttp needs the socket factory and its trust manager together, so a custom TLS setup is
        // applied only when both are set.
        if (inConfig.sslSocketFactory != null && inConfig.trustManager != null) {
            builder.sslSocketFactory(inConfig.sslSocketFactory, inConfig.trustManager);
        }
        if (inConfig.proxy != null) {
            builder.proxy(inConfig.proxy);
        }

        if (inConfig.cookieJar != null) {
            builder.cookieJar(new CookieJarAdapter(inConfig.cookieJar));
        }

        // Application interceptors run in the order they were added, so default headers are in
        // place before the config's own interceptor sees the request.
        if (useDefaultInterceptor) {
            builder.addInterceptor(new DefaultHeadersInterceptor(headerPairs, inConfig.sendTimestamp, inConfig.userAgent));
        } else {
            if (headerPairs != null) {
                builder.addInterceptor(new HeadersInterceptor(headerPairs, inConfig.sendTimestamp, inConfig.userAgent));
            }
        }
        if (inConfig.interceptor != null) {
            builder.addInterceptor(inConfig.interceptor);
        }

        // A network interceptor runs once for each request that goes to the network, including
        // redirect hops, and wraps bodies for progress reporting.
        builder.addNetworkInterceptor(new ProgressInterceptor());

        return builder.build();
    }

    private HashMap extractHeaders(Response response) {
        HashMap rspHeaders = new HashMap();
        Headers headers = response.headers();
        if (headers != null) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                // A header name that appears more than once keeps only its last value, because put
                // overwrites the earlier one.
                rspHeaders.put(headers.name(i), headers.value(i));
            }
        }
        return rspHeaders;
    }

    private Headers buildHeaders(HttpRequest httpRequest) {
        HashMap headersMap = httpRequest.headers();
        Headers headers = headersMap != null ? Headers.of(headersMap) :
                new Headers.Builder().build();
        return headers;
    }

    /**
     * Only a RequestSpec sent with a method other than GET gets a form body; any other request
     * gets null. Empty or missing params still give an empty, non-null FormBody. Keys and values
     * must be Strings, and entries with a null key or value are left out.
     */
    private RequestBody buildFormBody(HttpRequest httpRequest) {
        FormBody body = null;
        HttpMethod method = httpRequest.method();
        if (httpRequest instanceof RequestSpec && method != HttpMethod.GET) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            HashMap params = httpRequest.params();
            if (params != null && !params.isEmpty()) {
                Set set = params.keySet();
                for (Object object : set) {
                    String key = (String) object;
                    if (key != null) {
                        String value = (String) params.get(key);
                        if (value != null) {
                            bodyBuilder.add(key, value);
                        }
                    }
                }
            }
            body = bodyBuilder.build();
        }
        return body;
    }

    private String buildUrl(HttpRequest httpRequest, String baseUrl) {
        HttpMethod method = httpRequest.method();
        String domain = httpRequest.url();

        if (TextUtils.isEmpty(domain)) {
            // A request without its own url falls back to the client's base URL; at least one of
            // the two has to be non-null for the StringBuilder below.
            domain = baseUrl;
        }
        String path = httpRequest.path();

        StringBuilder urlBuilder = new StringBuilder(domain);

        if (!TextUtils.isEmpty(path)) {
            urlBuilder.append(path);
        }

        if (method == HttpMethod.GET) {
            HashMap params = httpRequest.params();
            if (params != null && !params.isEmpty()) {
                urlBuilder.append("?");
                Iterator iterator = params.keySet().iterator();
                boolean hasNext = iterator.hasNext();
                while (hasNext) {
                    String key = (String) iterator.next();
                    String value = (String) params.get(key);
                    // Entries with a null key or value are skipped without being written.
                    if (key == null || value == null) {
                        hasNext = iterator.hasNext();
                        continue;
                    }
                    urlBuilder.append(key);
                    urlBuilder.append('=');

                    if (httpRequest.shouldEncode()) {
                        try {
                            // URLEncoder uses form encoding, so a space becomes "+" and "&"
                            // becomes "%26"; if encoding throws, the raw value is appended
                            // instead.
                            value = URLEncoder.encode(value, "UTF-8");
                        } catch (Exception e) {
                        }
                        urlBuilder.append(value);
                    } else {
                        urlBuilder.append(value);
                    }

                    hasNext = iterator.hasNext();
                    if (hasNext) {
                        urlBuilder.append('&');
                    }
                }
            }
        }
        return urlBuilder.toString();
    }

    /**
     * Turns {A=1, B=2} into ["A","1","B","2"] in the map's iteration order; the array has twice
     * the map's size, and a null map gives null.
     */
    private static String[] flattenMap(HashMap map) {
        String[] headers = null;
        if (map != null) {
            headers = new String[(map.size() << 1)];
            int i = 0;
            Set set = map.entrySet();
            for (Object aSet : set) {
                Map.Entry entry = (Map.Entry) aSet;
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                headers[i++] = key;
                headers[i++] = value;
            }
        }
        return headers;
    }

    /**
     * cancelAll fails every queued and running call with a cancellation IOException, which
     * BaseCallback reports as sendCancel; evictAll then closes the idle pooled connections.
     */
    private void releaseClient(OkHttpClient client) {
        Dispatcher dispatcher = client.dispatcher();
        if (dispatcher != null) {
            dispatcher.cancelAll();
        }

        ConnectionPool connectionPool = client.connectionPool();
        if (connectionPool != null) {
            connectionPool.evictAll();
        }

        client.cache();
    }

    @Override
    public void setState(int state) {
        // Codes from 100014 to 100017 are kept and everything else becomes 0, so 100016 stays
        // 100016 while 100018 or 5 becomes 0.
        int newState = ((state < 100014 | state >= 100018) ? 0 : state);
        // The cache is written only when the value changes.
        if (this.state == newState) {
            return;
        }
        this.state = newState;
        if (cache instanceof StatefulCache) {
            ((StatefulCache) cache).setState(newState);
        }
    }

    @Override
    public void enqueue(final String action, HttpRequest httpRequest, ResponseHandlerInterface callback) {
        // An unavailable request is not sent at all; the handler only hears of the failure.
        if (httpRequest.isAvailable()) {
            final Call call = buildCall(httpClient, baseUrl, httpRequest, callback);
            // ConcurrentHashMap does not accept null keys, so calls without an action are not
            // tracked. A second call under the same action replaces the first entry, and whichever
            // of the two finishes first removes the key.
            if (action != null) {
                pendingCalls.put(action, call);
            }
            ResponseCallback responseCallback = new ResponseCallback(new BaseCallback.CallbackDelegate() {
                @Override
                public void removeCall() {
                    if (action != null) {
                        pendingCalls.remove(action);
                    }
                }

                @Override
                public HashMap extractHeaders(Response response) {
                    return HttpClientImpl.this.extractHeaders(response);
                }

                @Override
                public String resolveHost(String hostname) {
                    // The client's own resolver gives the address; a failed lookup gives none.
                    try {
                        // The lookup result is read at index 0, so an empty result throws and is
                        // caught here as well, giving null.
                        return httpClient.dns().lookup(hostname).get(0).getHostAddress();
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                public boolean isBlockedHost(String hostname) {
                    // OkHttp keeps no list of blocked hosts.
                    return false;
                }

            }, callback);
            // sendStart runs on the caller's thread before the call is dispatched. An unavailable
            // request never gets sendStart, only sendFailure with code 0 followed by sendFinish.
            if (callback != null) {
                callback.sendStart();
            }
            // Returns at once; OkHttp runs the call on a dispatcher thread and calls
            // responseCallback there.
            call.enqueue(responseCallback);
        } else {
            if (callback != null) {
                callback.sendFailure(0, null, null, new AssertionError("request is Unavailable"));
                callback.sendFinish();
            }
        }
    }

    @Override
    public void shutdown() {
        final OkHttpClient client = httpClient;
        if (client == null) {
            return;
        }
        // On the Android main thread the release runs on a new thread, so that cancelling and
        // closing sockets does not happen on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread thread = new Thread() {
                public void run() {
                    releaseClient(client);
                }
            };
            thread.start();
        } else {
            releaseClient(client);
        }
    }

    private HttpClientImpl(HttpClientConfig inConfig, boolean useDefaultInterceptor) {
        // Header pairs are flattened before buildClient because the interceptors take the array.
        headerPairs = flattenMap(inConfig.headers);
        httpClient = buildClient(inConfig, headerPairs, useDefaultInterceptor);
        baseUrl = inConfig.baseUrl;
        pendingCalls = new ConcurrentHashMap();
        cache = inConfig.cache;
        // The cache is assigned before setState so that setState can write to it. Because state
        // starts at 0, a cached code outside the allowed range yields 0 and returns early, leaving
        // the cache's value untouched.
        if (cache instanceof StatefulCache) {
            setState(((StatefulCache) cache).getState());
        }
    }

    public static HttpClientImpl create(HttpClientConfig inConfig) {
        return new HttpClientImpl(inConfig);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Bridges OkHttp's Callback to the response handler. The delegate gives it access to the
     * client's pending-call map, header extraction and DNS lookup without holding the client
     * itself.
     */
    private static abstract class BaseCallback implements Callback {
        private final CallbackDelegate delegate;
        protected final ResponseHandlerInterface callback;
        /**
         * Guards removeCall so that it runs at most once per call, even when onResponse falls
         * through to onFailure.
         */
        private boolean done;

        public BaseCallback(CallbackDelegate delegate, ResponseHandlerInterface callback) {
            this.delegate = delegate;
            done = false;
            this.callback = callback;
        }

        /**
         * markDone runs first so the pending entry is removed even when a DNS outcome takes the
         * place of the failure callbacks. In that case sendFailure and sendFinish are not delivered.
         */
        @Override
        public void onFailure(Call call, IOException exception) {
            markDone();
            if (callback != null && !shouldRetryOnDns(exception)) {
                // OkHttp fails a cancelled call with an IOException whose message is "Canceled",
                // which is reported as a cancel rather than as a failure.
                if ("Canceled".equalsIgnoreCase(exception.getMessage())) {
                    callback.sendCancel();
                } else {
                    callback.sendFailure(0, null, null, exception);
                }
                callback.sendFinish();
            }
        }

        /**
         * Returns true only for a valid HcSuspectDnsException whose host is blocked or resolves to
         * a non-empty address. The callback then gets sendProgress or sendError instead of a
         * failure. The blocked check comes before the lookup.
         */
        protected final boolean shouldRetryOnDns(IOException exception) {
            if (exception instanceof HcSuspectDnsException) {
                HcSuspectDnsException suspectDnsException = (HcSuspectDnsException) exception;
                if (suspectDnsException.isValid()) {
                    boolean blocked = delegate.isBlockedHost(suspectDnsException.getHost());
                    if (blocked) {
                        if (callback != null) {
                            callback.sendProgress(1);
                        }
                        return true;
                    } else {
                        String ip = delegate.resolveHost(suspectDnsException.getHost());
                        if (!TextUtils.isEmpty(ip)) {
                            if (callback != null) {
                                callback.sendError(1, ip);
                            }
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Idempotent. The failure path in onResponse calls it again after a successful response has
         * already marked the call done.
         */
        protected final void markDone() {
            if (!done) {
                done = true;
                delegate.removeCall();
            }
        }

        protected final HashMap extractHeaders(Response response) {
            return delegate.extractHeaders(response);
        }

        /**
         * Implemented inline in enqueue; each instance is bound to one action name.
         */
        interface CallbackDelegate {
            public abstract void removeCall();

            public abstract HashMap extractHeaders(Response response);

            String resolveHost(String hostname);

            boolean isBlockedHost(String hostname);
        }
    }

    private static class ResponseCallback extends BaseCallback {

        ResponseCallback(CallbackDelegate delegate, ResponseHandlerInterface callback) {
            super(delegate, callback);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            super.markDone();
            if (callback != null) {
                if (response != null) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            int code = response.code();
                            byte[] responseBody = body.bytes();
                            callback.handleResponse(code, extractHeaders(response), responseBody);
                            callback.sendFinish();
                        } catch (IOException e) {
                            // The body broke off while it was read.
                            onFailure(call, e);
                        } finally {
                            response.close();
                        }
                    } else {
                        onFailure(call, new IOException("no responseBody"));
                    }
                } else {
                    onFailure(call, new IOException("no response"));
                }
            } else if (response != null) {
                // With no handler, the response is still closed so that its connection is
                // released.
                response.close();
            }
        }

    }

    /**
     * Passes OkHttp's cookie save and load calls straight to the configured CookieStore.
     */
    private static class CookieJarAdapter implements CookieJar {
        private final CookieStore cookieJar;

        private CookieJarAdapter(CookieStore cookieStore) {
            this.cookieJar = cookieStore;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List cookies) {
            cookieJar.save(url, cookies);
        }

        @Override
        public List loadForRequest(HttpUrl url) {
            return cookieJar.load(url);
        }
    }

    /**
     * Adds the flattened default headers to requests tagged with an HttpRequest that does not opt
     * out, together with the configured User-Agent and a send-time header.
     */
    private static class HeadersInterceptor implements Interceptor {
        protected final String[] headerPairs;
        protected final String userAgent;
        protected final boolean sendTimestamp;

        private HeadersInterceptor(String[] headerPairs, boolean sendTimestamp, String userAgent) {
            super();
            this.headerPairs = headerPairs;
            this.userAgent = userAgent;
            this.sendTimestamp = sendTimestamp;
        }

        private boolean shouldApplyHeaders(Request request) {
            Object tag = request.tag();
            // An untagged request, or one whose HttpRequest asks to skip default headers, gets
            // none of them.
            return tag instanceof HttpRequest && !((HttpRequest) tag).skipsDefaultHeaders();
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            if (request != null) {
                Request.Builder requestBuilder = request.newBuilder();
                // Any User-Agent already on the request is dropped before the defaults are
                // considered.
                requestBuilder.removeHeader("User-Agent");
                if (shouldApplyHeaders(request)) {
                    String[] localHeaderPairs = headerPairs;
                    if (localHeaderPairs != null && localHeaderPairs.length > 0) {
                        // Pairs are read two slots at a time: with four entries, i = 0 reads slots
                        // 0 and 1, and i = 1 reads slots 2 and 3. addHeader keeps any header of
                        // the same name that the request already has.
                        int headerSize = localHeaderPairs.length >> 1;
                        for (int i = 0; i < headerSize; i++) {
                            int j = (i << 1);
                            int k = j + 1;
                            if (headerPairs[j] != null && headerPairs[k] != null) {
                                try {
                                    requestBuilder.addHeader(headerPairs[j], headerPairs[k]);
                                } catch (Exception e) {
                                    addHeaderSafely(e, requestBuilder, headerPairs[j], headerPairs[k]);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(userAgent)) {
                            requestBuilder.addHeader("User-Agent", userAgent);
                        }
                        if (sendTimestamp) {
                            // The value is the current time in milliseconds since the epoch, taken
                            // when the interceptor runs.
                            requestBuilder.addHeader("cli-sendtime",
                                    String.valueOf(System.currentTimeMillis()));
                        }
                    }
                }
                request = requestBuilder.build();
            }
            return chain.proceed(request);
        }

        /**
         * Retries a header that was rejected. A rejected name is URL-encoded and added again; a
         * rejected value is URL-encoded once, and any further failure is only printed. Exceptions
         * of other types are ignored, and that header is left out.
         */
        final void addHeaderSafely(Exception exception, Request.Builder requestBuilder, String k, String v) {
            if (exception != null && requestBuilder != null && k != null && v != null) {
                if (exception instanceof HcException.HeaderNameIllegalException) {
                    try {
                        k = URLEncoder.encode(k, "UTF-8");
                        requestBuilder.addHeader(k, v);
                    } catch (Exception e) {
                        // The encoded name is retried through this method, so a value that is also
                        // rejected is then encoded as well.
                        addHeaderSafely(e, requestBuilder, k, v);
                    }
                } else if (exception instanceof HcException.HeaderValueIllegalException) {
                    try {
                        v = URLEncoder.encode(v, "UTF-8");
                        requestBuilder.addHeader(k, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Unlike its parent, applies the defaults to untagged requests too, sets the User-Agent even
     * when there are no default pairs, and adds no send-time header.
     */
    private static class DefaultHeadersInterceptor extends HeadersInterceptor {
        private DefaultHeadersInterceptor(String[] headerPairs, boolean sendTimestamp, String userAgent) {
            super(headerPairs, sendTimestamp, userAgent);
        }

        private boolean shouldSkipDefaults(Request request) {
            boolean skip = false;
            Object tag = request.tag();
            if (tag instanceof HttpRequest) {
                HttpRequest httpRequest = (HttpRequest) tag;
                skip = httpRequest.skipsDefaultHeaders();
            }
            return skip;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            if (request != null) {
                Request.Builder requestBuilder = request.newBuilder();
                boolean skip = shouldSkipDefaults(request);
                if (!skip && headerPairs != null && headerPairs.length > 0) {
                    int headerSize = headerPairs.length >> 1;
                    for (int i = 0; i < headerSize; i++) {
                        int j = (i << 1);
                        int k = j + 1;
                        if (headerPairs[j] != null && headerPairs[k] != null) {
                            try {
                                requestBuilder.addHeader(headerPairs[j], headerPairs[k]);
                            } catch (IllegalArgumentException e) {
                                addHeaderSafely(e, requestBuilder, headerPairs[j], headerPairs[k]);
                            }
                        }
                    }
                }
                // The User-Agent is replaced after the default pairs are added, so a User-Agent
                // among those pairs is also dropped.
                requestBuilder.removeHeader("User-Agent");
                if (!TextUtils.isEmpty(userAgent)) {
                    requestBuilder.addHeader("User-Agent", userAgent);
                }
                request = requestBuilder.build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * Wraps the request and response bodies so that the tagged HttpRequest's upload body and
     * listener can follow bytes as they are transferred.
     */
    private static class ProgressInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request req = chain.request().newBuilder().build();
            if (req != null) {
                Object object = req.tag();
                if (object instanceof HttpRequest) {
                    HttpRequest httpRequest = (HttpRequest) object;

                    UploadBody uploadBody = httpRequest.uploadBody();
                    ProgressListener listener = httpRequest.progressListener();

                    // Only requests with a body are wrapped; GET is excluded because it carries
                    // none.
                    if (uploadBody != null && httpRequest.method() != HttpMethod.GET) {
                        req = req.newBuilder()
                                .method(req.method(), new ProgressRequestBody(req.body(), uploadBody))
                                .build();
                    }
                    if (listener != null) {
                        // The response body is wrapped only after chain.proceed returns, so the
                        // listener follows the download as the caller reads it.
                        Response resp = chain.proceed(req);
                        return resp.newBuilder()
                                .body(new ProgressResponseBody(resp.body(), listener))
                                .build();
                    }
                }
            }
            return chain.proceed(req);
        }
    }
}
