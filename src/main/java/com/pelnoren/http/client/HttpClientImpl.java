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
import java.util.concurrent.TimeUnit;

import okhttp3.HcException;
import okhttp3.internal.connection.HcSuspectDnsException;

import p5.b0_2;
import p5.d0_2;
import p5.d_2;
import p5.e0_2;
import p5.e_2;
import p5.f0_2;
import p5.f_2;
import p5.g0_2;
import p5.k_2;
import p5.p_2;
import p5.r_2;
import p5.u_2;
import p5.x_2;
import p5.y_2;
import p5.z_2;

import core.CookieStore;
import core.HttpCallback;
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

/**
 * Sends requests built from HttpRequest objects, keeps in-flight calls by action name, and carries
 * a numeric state that is mirrored into a StatefulCache.
 */
public final class HttpClientImpl implements HttpClient {
    private final Cache cache;
    private final String[] headerPairs;
    private final b0_2 httpClient;
    private final String baseUrl;
    /**
     * Keyed by action name. Entries are added in enqueue and removed when the call's callback
     * first finishes.
     */
    private final HashMap pendingCalls;
    /**
     * Volatile so getState sees the latest value without locking. Holds 0 or a value from 100014
     * to 100017.
     */
    private volatile int state = 0;

    private HttpClientImpl(HttpClientConfig inConfig) {
        this(inConfig, false);
    }

    /**
     * The HttpRequest is attached to the request so the interceptors can read it back and check
     * skipsDefaultHeaders, uploadBody and progressListener.
     */
    private e_2 buildCall(b0_2 client, String baseUrl, HttpRequest httpRequest, HttpCallback callback) {
        String url = buildUrl(httpRequest, baseUrl);
        HttpMethod method = httpRequest.method();
        x_2 headers = buildHeaders(httpRequest);
        e0_2 body = buildFormBody(httpRequest);
        d0_2 request = new d0_2.a_2()
                .q(url)
                .h(method.value(), body)
                .g(headers)
                .p(httpRequest)
                .c(d_2.o)
                .b();
        return client.z(request);
    }

    /**
     * The header interceptor is added before the config's own interceptor. The progress
     * interceptor is added after both, through a separate builder method.
     */
    private static b0_2 buildClient(HttpClientConfig inConfig, String[] headerPairs, boolean useDefaultInterceptor) {
        b0_2.a_2 builder = new b0_2.a_2();
        // 设置最大请求数
        r_2 dispatcher = new r_2();
        dispatcher.l(inConfig.maxRequests);
        builder.f(dispatcher);

        builder.d(inConfig.connectTimeout, TimeUnit.MILLISECONDS);
        builder.P(inConfig.readTimeout, TimeUnit.MILLISECONDS);
        builder.f0(inConfig.writeTimeout, TimeUnit.MILLISECONDS);
        builder.i(true);
        builder.h(true);

        if (inConfig.connectionPool != null) {
            builder.g(inConfig.connectionPool);
        }

        if (inConfig.hostnameVerifier != null) {
            builder.N(inConfig.hostnameVerifier);
        }
        // Both the factory and the trust manager are needed. If only one of them is set, it is
        // ignored.
        if (inConfig.sslSocketFactory != null && inConfig.trustManager != null) {
            builder.e0(inConfig.sslSocketFactory, inConfig.trustManager);
        }
        if (inConfig.proxy != null) {
            builder.O(inConfig.proxy);
        }

        if (inConfig.cookieJar != null) {
            builder.e(new CookieJarAdapter(inConfig.cookieJar));
        }

        // With the default interceptor, requests are handled even when headerPairs is null.
        // Without it, no header interceptor is added at all when there are no configured headers.
        if (useDefaultInterceptor) {
            builder.a(new DefaultHeadersInterceptor(headerPairs, inConfig.sendTimestamp, inConfig.userAgent));
        } else {
            if (headerPairs != null) {
                builder.a(new HeadersInterceptor(headerPairs, inConfig.sendTimestamp, inConfig.userAgent));
            }
        }
        if (inConfig.interceptor != null) {
            builder.a(inConfig.interceptor);
        }

        builder.b(new ProgressInterceptor());

        return builder.c();
    }

    private HashMap extractHeaders(f0_2 response) {
        HashMap rspHeaders = new HashMap();
        x_2 headers = response.t();
        if (headers != null) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                rspHeaders.put(headers.g(i), headers.k(i));
            }
        }
        return rspHeaders;
    }

    private x_2 buildHeaders(HttpRequest httpRequest) {
        HashMap headersMap = httpRequest.headers();
        x_2 headers = headersMap != null ? x_2.i(headersMap) :
                new x_2.a_2().d();
        return headers;
    }

    /**
     * Returns null for GET and for any request that is not a RequestSpec. A non-GET RequestSpec
     * with no params gets an empty form body, not null. Null keys and null values are skipped.
     */
    private e0_2 buildFormBody(HttpRequest httpRequest) {
        u_2 body = null;
        HttpMethod method = httpRequest.method();
        if (httpRequest instanceof RequestSpec && method != HttpMethod.GET) {
            u_2.a_2 bodyBuilder = new u_2.a_2();
            HashMap params = httpRequest.params();
            if (params != null && !params.isEmpty()) {
                Set set = params.keySet();
                for (Object object : set) {
                    String key = (String) object;
                    if (key != null) {
                        String value = (String) params.get(key);
                        if (value != null) {
                            bodyBuilder.a(key, value);
                        }
                    }
                }
            }
            body = bodyBuilder.b();
        }
        return body;
    }

    /**
     * The request's own url wins. baseUrl is used only when it is empty. If both are null, the
     * StringBuilder constructor throws a NullPointerException.
     */
    private String buildUrl(HttpRequest httpRequest, String baseUrl) {
        HttpMethod method = httpRequest.method();
        String domain = httpRequest.url();

        if (TextUtils.isEmpty(domain)) {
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
                    if (key == null || value == null) {
                        hasNext = iterator.hasNext();
                        continue;
                    }
                    urlBuilder.append(key);
                    urlBuilder.append('=');

                    if (httpRequest.shouldEncode()) {
                        try {
                            // If encoding throws, the raw value is appended.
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
     * Turns the map into alternating key and value slots, in HashMap order. For example, {a:1,
     * b:2} becomes [a, 1, b, 2]. The interceptors read each pair at slots 2i and 2i+1. A null map
     * gives null, not an empty array.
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

    private void releaseClient(b0_2 client) {
        r_2 dispatcher = client.m();
        if (dispatcher != null) {
            dispatcher.a();
        }

        k_2 cacheStore = client.h();
        if (cacheStore != null) {
            cacheStore.a();
        }

        client.d();
    }

    @Override
    public void setState(int state) {
        // Anything outside 100014 to 100017 becomes 0. For example, 100013 and 100018 both become
        // 0. Nothing is done when the value is unchanged.
        int newState = ((state < 100014 | state >= 100018) ? 0 : state);
        if (this.state == newState) {
            return;
        }
        this.state = newState;
        if (cache instanceof StatefulCache) {
            ((StatefulCache) cache).setState(state);
        }
    }

    @Override
    public void enqueue(final String action, HttpRequest httpRequest, HttpCallback callback) {
        if (httpRequest.isAvailable()) {
            final e_2 call = buildCall(httpClient, baseUrl, httpRequest, callback);
            // Calls with a null action are not tracked. Removal goes by action alone, so when two
            // calls share an action, whichever finishes first removes the entry.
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
                public HashMap extractHeaders(f0_2 response) {
                    return HttpClientImpl.this.extractHeaders(response);
                }

                @Override
                public String resolveHost(String hostname) {
                    return httpClient.s(hostname);
                }

                @Override
                public boolean isBlockedHost(String hostname) {
                    return httpClient.u(hostname);
                }

            }, callback);
            // onStart runs on the caller's thread before the call is dispatched. An unavailable
            // request never gets onStart, only onFailure with code 0 followed by onComplete.
            if (callback != null) {
                callback.onStart();
            }
            call.y(responseCallback);
        } else {
            if (callback != null) {
                callback.onFailure(0, null, null, new AssertionError("request is Unavailable"));
                callback.onComplete();
            }
        }
    }

    @Override
    public void shutdown() {
        final b0_2 client = httpClient;
        if (client == null) {
            return;
        }
        // Called from the main looper, the release runs on a new thread so the main thread does
        // not run it.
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
        // Must run before buildClient, because the header interceptors keep this array.
        headerPairs = flattenMap(inConfig.headers);
        httpClient = buildClient(inConfig, headerPairs, useDefaultInterceptor);
        baseUrl = inConfig.baseUrl;
        pendingCalls = new HashMap();
        // cache must be assigned before setState, which reads it. The cache's current state is
        // then pushed back into it.
        cache = inConfig.cache;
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

    private static abstract class BaseCallback implements f_2 {
        private final CallbackDelegate delegate;
        protected final HttpCallback callback;
        private boolean done;

        public BaseCallback(CallbackDelegate delegate, HttpCallback callback) {
            this.delegate = delegate;
            done = false;
            this.callback = callback;
        }

        /**
         * markDone runs first so the pending entry is removed even when a DNS outcome takes the
         * place of the failure callbacks. In that case onFailure and onComplete are not delivered.
         */
        @Override
        public void b(e_2 call, IOException exception) {
            markDone();
            if (callback != null && !shouldRetryOnDns(exception)) {
                // Cancellation is detected only by the message text, compared without regard to
                // case. A null message counts as a failure.
                if ("Canceled".equalsIgnoreCase(exception.getMessage())) {
                    callback.onCancel();
                } else {
                    callback.onFailure(0, null, null, exception);
                }
                callback.onComplete();
            }
        }

        /**
         * Returns true only for a valid HcSuspectDnsException whose host is blocked or resolves to
         * a non-empty address. The callback then gets onDnsBlocked or onDnsResolved instead of a
         * failure. The blocked check comes before the lookup.
         */
        protected final boolean shouldRetryOnDns(IOException exception) {
            if (exception instanceof HcSuspectDnsException) {
                HcSuspectDnsException suspectDnsException = (HcSuspectDnsException) exception;
                if (suspectDnsException.isValid()) {
                    boolean blocked = delegate.isBlockedHost(suspectDnsException.getHost());
                    if (blocked) {
                        if (callback != null) {
                            callback.onDnsBlocked(1);
                        }
                        return true;
                    } else {
                        String ip = delegate.resolveHost(suspectDnsException.getHost());
                        if (!TextUtils.isEmpty(ip)) {
                            if (callback != null) {
                                callback.onDnsResolved(1, ip);
                            }
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Idempotent. The failure path in b calls this again after a successful response has
         * already marked the call done.
         */
        protected final void markDone() {
            if (!done) {
                done = true;
                delegate.removeCall();
            }
        }

        protected final HashMap extractHeaders(f0_2 response) {
            return delegate.extractHeaders(response);
        }

        interface CallbackDelegate {
            public abstract void removeCall();

            public abstract HashMap extractHeaders(f0_2 response);

            String resolveHost(String hostname);

            boolean isBlockedHost(String hostname);
        }
    }

    private static class ResponseCallback extends BaseCallback {

        ResponseCallback(CallbackDelegate delegate, HttpCallback callback) {
            super(delegate, callback);
        }

        @Override
        public void a(e_2 call, f0_2 response) throws IOException {
            super.markDone();
            if (callback != null) {
                if (response != null) {
                    g0_2 body = response.a();
                    if (body != null) {
                        try {
                            int code = response.f();
                            byte[] responseBody = body.a();
                            callback.onSuccess(code, extractHeaders(response), responseBody);
                            callback.onComplete();
                        } finally {
                            response.close();
                        }
                    } else {
                        b(call, new IOException("no responseBody"));
                    }
                } else {
                    b(call, new IOException("no response"));
                }
            }
        }

    }

    private static class CookieJarAdapter implements p_2 {
        private final CookieStore cookieJar;

        private CookieJarAdapter(CookieStore cookieStore) {
            this.cookieJar = cookieStore;
        }

        @Override
        public void a(y_2 url, List cookies) {
            cookieJar.save(url, cookies);
        }

        @Override
        public List b(y_2 url) {
            return cookieJar.load(url);
        }
    }

    private static class HeadersInterceptor implements z_2 {
        protected final String[] headerPairs;
        protected final String userAgent;
        protected final boolean sendTimestamp;

        private HeadersInterceptor(String[] headerPairs, boolean sendTimestamp, String userAgent) {
            super();
            this.headerPairs = headerPairs;
            this.userAgent = userAgent;
            this.sendTimestamp = sendTimestamp;
        }

        private boolean shouldApplyHeaders(d0_2 request) {
            Object tag = request.i();
            return tag instanceof HttpRequest && !((HttpRequest) tag).skipsDefaultHeaders();
        }

        @Override
        public f0_2 a(z_2.a_2 chain) {
            d0_2 request = chain.a();
            if (request != null) {
                // User-Agent is always removed, even when defaults are skipped. Requests without
                // an HttpRequest tag get no default headers.
                d0_2.a_2 requestBuilder = request.h();
                requestBuilder.i("User-Agent");
                if (shouldApplyHeaders(request)) {
                    String[] localHeaderPairs = headerPairs;
                    if (localHeaderPairs != null && localHeaderPairs.length > 0) {
                        // An odd-length array leaves its last element unused.
                        int headerSize = localHeaderPairs.length >> 1;
                        for (int i = 0; i < headerSize; i++) {
                            int j = (i << 1);
                            int k = j + 1;
                            if (headerPairs[j] != null && headerPairs[k] != null) {
                                try {
                                    requestBuilder.a(headerPairs[j], headerPairs[k]);
                                } catch (Exception e) {
                                    addHeaderSafely(e, requestBuilder, headerPairs[j], headerPairs[k]);
                                }
                            }
                        }
                        // User-Agent and cli-sendtime are added only when there are configured
                        // headers to apply.
                        if (!TextUtils.isEmpty(userAgent)) {
                            requestBuilder.a("User-Agent", userAgent);
                        }
                        if (sendTimestamp) {
                            requestBuilder.a("cli-sendtime",
                                    String.valueOf(System.currentTimeMillis()));
                        }
                    }
                }
                request = requestBuilder.b();
            }
            return chain.b(request);
        }

        /**
         * An illegal name is URL-encoded and retried. If the encoded name then fails on its value,
         * the recursion encodes the value too. A value that still fails is logged and the header
         * is dropped. Any other exception type drops the header silently.
         */
        final void addHeaderSafely(Exception exception, d0_2.a_2 requestBuilder, String k, String v) {
            if (exception != null && requestBuilder != null && k != null && v != null) {
                if (exception instanceof HcException.HeaderNameIllegalException) {
                    try {
                        k = URLEncoder.encode(k, "UTF-8");
                        requestBuilder.a(k, v);
                    } catch (Exception e) {
                        addHeaderSafely(e, requestBuilder, k, v);
                    }
                } else if (exception instanceof HcException.HeaderValueIllegalException) {
                    try {
                        v = URLEncoder.encode(v, "UTF-8");
                        requestBuilder.a(k, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Differs from the parent in four ways. Untagged requests still get the defaults. User-Agent
     * is reset even when defaults are skipped. No timestamp is sent. Only IllegalArgumentException
     * reaches addHeaderSafely; other exceptions propagate.
     */
    private static class DefaultHeadersInterceptor extends HeadersInterceptor {
        private DefaultHeadersInterceptor(String[] headerPairs, boolean sendTimestamp, String userAgent) {
            super(headerPairs, sendTimestamp, userAgent);
        }

        private boolean shouldSkipDefaults(d0_2 request) {
            boolean skip = false;
            Object tag = request.i();
            if (tag instanceof HttpRequest) {
                HttpRequest httpRequest = (HttpRequest) tag;
                skip = httpRequest.skipsDefaultHeaders();
            }
            return skip;
        }

        @Override
        public f0_2 a(z_2.a_2 chain) {
            d0_2 request = chain.a();
            if (request != null) {
                d0_2.a_2 requestBuilder = request.h();
                boolean skip = shouldSkipDefaults(request);
                if (!skip && headerPairs != null && headerPairs.length > 0) {
                    int headerSize = headerPairs.length >> 1;
                    for (int i = 0; i < headerSize; i++) {
                        int j = (i << 1);
                        int k = j + 1;
                        if (headerPairs[j] != null && headerPairs[k] != null) {
                            try {
                                requestBuilder.a(headerPairs[j], headerPairs[k]);
                            } catch (IllegalArgumentException e) {
                                addHeaderSafely(e, requestBuilder, headerPairs[j], headerPairs[k]);
                            }
                        }
                    }
                }
                requestBuilder.i("User-Agent");
                if (!TextUtils.isEmpty(userAgent)) {
                    requestBuilder.a("User-Agent", userAgent);
                }
                request = requestBuilder.b();
            }
            return chain.b(request);
        }
    }

    private static class ProgressInterceptor implements z_2 {

        @Override
        public f0_2 a(z_2.a_2 chain) {
            d0_2 req = chain.a().h().b();
            if (req != null) {
                Object object = req.i();
                if (object instanceof HttpRequest) {
                    HttpRequest httpRequest = (HttpRequest) object;

                    UploadBody uploadBody = httpRequest.uploadBody();
                    ProgressListener listener = httpRequest.progressListener();

                    // Wraps the existing body using the request's own method. GET uploads are
                    // never wrapped.
                    if (uploadBody != null && httpRequest.method() != HttpMethod.GET) {
                        req = req.h()
                                .h(req.g(), new ProgressRequestBody(req.a(), uploadBody))
                                .b();
                    }
                    // The response is wrapped only when a listener is set. Otherwise the request
                    // goes on as it is.
                    if (listener != null) {
                        f0_2 resp = chain.b(req);
                        return resp.y()
                                .b(new ProgressResponseBody(resp.a(), listener))
                                .c();
                    }
                }
            }
            return chain.b(req);
        }
    }
}
