package request;

import java.util.HashMap;

import app.settings.HttpMethod;
import core.ProgressListener;
import core.UploadBody;

/**
 * One request as the HTTP client sends it: the url (host) and path, the method, headers and
 * parameters, and what to report progress to.
 */
public interface HttpRequest {
    HttpMethod method();

    String url();

    String path();

    HashMap headers();

    HashMap params();

    /**
     * Whether GET parameter values are URL-encoded into the query.
     */
    boolean shouldEncode();

    /**
     * False for a request that cannot be sent.
     */
    boolean isAvailable();

    /**
     * True when the client's default headers are not to be added.
     */
    boolean skipsDefaultHeaders();

    UploadBody uploadBody();

    ProgressListener progressListener();
}
