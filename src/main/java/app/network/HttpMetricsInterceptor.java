/*
 * OkHttp interceptor that lets the request run first and then logs one verbose line under the tag
 * xhttpv. The line joins the response protocol, the request method and the URL with commas. The
 * response is returned unchanged. Instances are created only through Factory.create.
 */
package app.network;

import app.device.AppInfo;
import app.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpMetricsInterceptor implements Interceptor {

    public static final Factory FACTORY = new Factory();

    private HttpMetricsInterceptor() {

    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response originalResponse = chain.proceed(originalRequest);
        StringBuilder sb = new StringBuilder();
        // The protocol's enum name is used, so an HTTP/1.1 GET logs HTTP_1_1,GET, followed by the
        // URL.
        sb.append(originalResponse.protocol().name());
        sb.append(',');
        sb.append(originalRequest.method());
        sb.append(',');
        sb.append(originalRequest.url());
        Logger.verboseTagged("xhttpv", sb.toString());
        return originalResponse;

    }

    public static final class Factory {
        private Factory() {

        }

        public final Interceptor create() {
            // When AppInfo.isEnabled() is true, no interceptor is made and null is returned, so
            // callers must check for null before adding it.
            if (AppInfo.isEnabled()) {
                return null;
            }

            return new HttpMetricsInterceptor();
        }
    }

}
