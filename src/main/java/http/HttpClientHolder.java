package http;

import com.pelnoren.http.client.HttpClientConfig;
import com.pelnoren.http.client.HttpClientImpl;

import core.HttpClient;

/**
 * The process's one HTTP client and the config it was made with; set once where the app starts.
 */
public final class HttpClientHolder {
    private static volatile HttpClientConfig config;
    private static volatile HttpClient client;

    private HttpClientHolder() {
    }

    public static synchronized void init(HttpClientConfig clientConfig) {
        config = clientConfig;
        client = HttpClientImpl.create(clientConfig);
    }

    public static HttpClient get() {
        return client;
    }

    public static HttpClientConfig getConfig() {
        return config;
    }
}
