/*
 * Holds the settings an HTTP client is built from, filled through plain setters or the chaining
 * with* variants that return this. HttpClientImpl reads the protected fields directly when it is
 * created and copies them into OkHttp's builder, dispatcher and interceptors, so changes made
 * after that have no effect on the built client. The timeouts, retry count, proxy, cookie store
 * and timestamp flag have no setter here, so they keep their defaults unless code in this package
 * or a subclass assigns them.
 */
package com.pelnoren.http.client;

import java.net.Proxy;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import core.CookieStore;

import cache.Cache;
import cache.StatefulCache;

import okhttp3.Dns;
import okhttp3.Interceptor;

public class HttpClientConfig {
    /**
     * Raw map whose keys and values are cast to String when the client flattens it into header
     * pairs; a null map means no default-header interceptor is installed.
     */
    protected HashMap headers;
    protected Dns dns;
    protected String baseUrl;// null, just use request's url
    protected Interceptor interceptor;

    /**
     * Milliseconds, passed unchanged to OkHttp's connect, read and write timeouts.
     */
    protected long connectTimeout = 8000L;
    protected long readTimeout = 8000L;
    protected long writeTimeout = 8000L;
    protected int retryCount = 1;
    /**
     * At least three: for example 8 cores give 9 and a single core gives max(2, 1) + 1 = 3.
     */
    protected int maxRequests = Math.max(2, Runtime.getRuntime().availableProcessors()) + 1;
    protected Cache cache;

    protected HostnameVerifier hostnameVerifier;
    protected SSLSocketFactory sslSocketFactory;
    protected X509TrustManager trustManager;
    protected CookieStore cookieJar;
    protected Proxy proxy;
    protected String userAgent;
    /**
     * Read only by the header interceptor, which then adds a send-time header to each request that
     * receives the default headers.
     */
    protected boolean sendTimestamp = true;

    /**
     * The base URL requests go to when they name none.
     */
    public String getDefaultUrl() {
        return baseUrl;
    }

    /**
     * The signing code kept in the cache: 0, or 100014 to 100017 as the server last asked.
     */
    public int getSignCode() {
        // Reads the cache's own state, so a null cache or one that is not a StatefulCache gives 0.
        return cache instanceof StatefulCache ? ((StatefulCache) cache).getState() : 0;
    }

    public HashMap getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap headers) {
        this.headers = headers;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setMaxRequests(int maxRequests) {
        // Zero or negative values are ignored, leaving the previous limit in place.
        if (maxRequests > 0) {
            this.maxRequests = maxRequests;
        }
    }

    public void setCache(Cache cache) {
        this.cache = cache;
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public void setTrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Each with* method calls the matching setter and returns this, so the setters' checks, such
     * as the positive limit on max requests, still apply when chaining.
     */
    public HttpClientConfig withHeaders(HashMap headers) {
        setHeaders(headers);
        return this;
    }

    public HttpClientConfig withDns(Dns dns) {
        setDns(dns);
        return this;
    }

    public HttpClientConfig withBaseUrl(String baseUrl) {
        setBaseUrl(baseUrl);
        return this;
    }

    public HttpClientConfig withInterceptor(Interceptor interceptor) {
        setInterceptor(interceptor);
        return this;
    }

    public HttpClientConfig withMaxRequests(int maxRequests) {
        setMaxRequests(maxRequests);
        return this;
    }

    public HttpClientConfig withCache(Cache cache) {
        setCache(cache);
        return this;
    }

    public HttpClientConfig withHostnameVerifier(HostnameVerifier hostnameVerifier) {
        setHostnameVerifier(hostnameVerifier);
        return this;
    }

    public HttpClientConfig withSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        setSslSocketFactory(sslSocketFactory);
        return this;
    }

    public HttpClientConfig withTrustManager(X509TrustManager trustManager) {
        setTrustManager(trustManager);
        return this;
    }

    public HttpClientConfig withUserAgent(String userAgent) {
        setUserAgent(userAgent);
        return this;
    }
}
