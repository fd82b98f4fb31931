/*
 * Carries what the builder collected through HttpRequest: the builder starts at GET with empty
 * header and parameter maps, and build hands those same maps over uncopied. A spec is sendable
 * only with a non-empty host and a method; it never skips default headers and has no upload body
 * or progress listener.
 */
package request;

import android.text.TextUtils;

import java.util.HashMap;

import app.settings.HttpMethod;
import app.settings.ToggleState;
import core.ProgressListener;
import core.UploadBody;

/**
 * The app's API requests, built by RequestFactory. Parameters of encrypted requests are sent as
 * they are; others are URL-encoded into a GET query.
 */
public final class RequestSpec implements HttpRequest {
    private final String host;
    private final String path;
    private final HttpMethod method;
    private final HashMap headers;
    private final HashMap params;
    private final boolean encrypted;

    /**
     * The maps are shared with the builder, so adding headers or parameters to the builder after
     * build also changes this spec.
     */
    private RequestSpec(RequestSpecBuilder builder) {
        host = builder.host;
        path = builder.path;
        method = builder.method;
        headers = builder.headers;
        params = builder.params;
        encrypted = builder.encrypted;
    }

    public static RequestSpecBuilder newBuilder() {
        return new RequestSpecBuilder();
    }

    @Override
    public HttpMethod method() {
        return method;
    }

    @Override
    public String url() {
        // url() answers with the host alone; the path is reported separately.
        return host;
    }

    @Override
    public String path() {
        return path;
    }

    @Override
    public HashMap headers() {
        return headers;
    }

    @Override
    public HashMap params() {
        return params;
    }

    @Override
    public boolean shouldEncode() {
        // Encoding is the inverse of encrypted: after setEncrypted(true), shouldEncode is false.
        return !encrypted;
    }

    @Override
    public boolean isAvailable() {
        // Path is not checked: a null or empty host, or setMethod(null), makes the request
        // unavailable, while a missing path does not.
        return !TextUtils.isEmpty(host) && method != null;
    }

    @Override
    public boolean skipsDefaultHeaders() {
        return false;
    }

    @Override
    public UploadBody uploadBody() {
        return null;
    }

    @Override
    public ProgressListener progressListener() {
        return null;
    }

    public static final class RequestSpecBuilder {
        private String host;
        private String path;
        private HttpMethod method = HttpMethod.GET;
        private final HashMap headers = new HashMap();
        private final HashMap params = new HashMap();
        private boolean encrypted;

        public RequestSpecBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public RequestSpecBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public RequestSpecBuilder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        /** Taken and not used: this client always asks the network. */
        public RequestSpecBuilder setCacheMode(ToggleState cacheMode) {
            return this;
        }

        public RequestSpecBuilder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        /** Taken and not used: every request gets the same headers. */
        public RequestSpecBuilder setSecure(boolean secure) {
            return this;
        }

        public RequestSpecBuilder addHeader(String name, String value) {
            // A repeated header name replaces its earlier value, as HashMap.put does.
            headers.put(name, value);
            return this;
        }

        public RequestSpecBuilder addHeaders(HashMap headers) {
            this.headers.putAll(headers);
            return this;
        }

        public RequestSpecBuilder addParams(HashMap params) {
            // putAll merges into the existing map, so a later parameter with the same name wins; a
            // null map throws NullPointerException.
            this.params.putAll(params);
            return this;
        }

        public RequestSpec build() {
            return new RequestSpec(this);
        }
    }
}
