/*
 * Keeps a bounded set of in-flight request keys so that the same request cannot run twice at the
 * same time. A key is the StringDigest digest of the method, base URL, path and the URL-encoded
 * params other than _time and _sign. enqueue registers a key, getQueuedKey reads it back for the
 * HTTP client, and removeFromQueue drops it. Configs with retryEnabled bypass the set, and every
 * access to the set holds its lock.
 */
package ai.chat.app.utils.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.settings.HttpMethod;
import app.util.StringDigest;

public abstract class RequestUtils {
    /**
     * Holds at most 64 keys. add on a full LinkedBlockingQueue throws IllegalStateException, which
     * runRequest reports as -100.
     */
    private final static BlockingQueue pendingQueue = new LinkedBlockingQueue(64);

    /**
     * Returns false for a null config, an empty key or a key that is already pending. A config
     * with retryEnabled returns true without being registered.
     */
    static boolean enqueue(HttpRequestBuilder config) {
        if (config == null)
            return false;
        if (config.retryEnabled)
            return true;
        String key = RequestUtils.buildRequestKey(config);
        if (TextUtils.isEmpty(key))
            return false;
        synchronized (pendingQueue) {
            if (!RequestUtils.pendingQueue.contains(key)) {
                RequestUtils.pendingQueue.add(key);
                return true;
            }
            return false;
        }
    }

    /**
     * Returns "" when the base, path or method is missing. Pairs follow HashMap order, each one
     * followed by "&". For example, {q=a b} gives "?q=a+b&" before digesting.
     */
    private static String buildKey(String base, String path, HashMap<String, String> params, HttpMethod method) {
        StringBuilder sb;
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(path) || method == null)
            return "";
        sb = new StringBuilder();
        sb.append(method.getValue());
        sb.append(" ");
        sb.append(base);
        sb.append(path);
        if (params != null && params.size() > 0) {
            sb.append("?");
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p == null)
                    continue;
                String name = p.getKey();
                if (TextUtils.isEmpty(name) || TextUtils.equals(name, "_time") || TextUtils.equals(name, "_sign"))
                    continue;
                String val = p.getValue();
                if (val == null)
                    val = "";
                String encoded = "";
                try {
                    // If encoding fails, the value stays "".
                    encoded = URLEncoder.encode(val, "UTF-8");
                }
                catch (UnsupportedEncodingException ignored) {
                }
                sb.append(name);
                sb.append("=");
                sb.append(encoded);
                sb.append("&");
            }
        }
        return new StringDigest().digest(sb.toString());
    }

    /**
     * A config with retryEnabled always gets its key. Other configs get it only while it is
     * registered, and "" otherwise.
     */
    static String getQueuedKey(HttpRequestBuilder config) {
        String key = RequestUtils.buildRequestKey(config);
        String out = "";
        if (TextUtils.isEmpty(key))
            return out;
        if (config.retryEnabled)
            out = key;
        else {
            synchronized (pendingQueue) {
                if (RequestUtils.pendingQueue.contains(key))
                    return key;
                return "";
            }
        }
        return out;
    }

    static void removeFromQueue(HttpRequestBuilder config) {
        // A config with retryEnabled was never registered, so there is nothing to remove.
        if (config == null || config.retryEnabled)
            return;
        String key = RequestUtils.buildRequestKey(config);
        if (TextUtils.isEmpty(key))
            return;
        synchronized (pendingQueue) {
            if (RequestUtils.pendingQueue.contains(key))
                RequestUtils.pendingQueue.remove(key);
        }
    }

    static String buildRequestKey(HttpRequestBuilder config) {
        if (config == null)
            return "";
        return RequestUtils.buildKey(config.url, config.path, config.params, config.method);
    }


}
