package app.settings;

/**
 * HTTP verbs; the value is the verb as it goes on the wire.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    PATCH,
    OPTIONS;

    public String getValue() {
        return name();
    }
}
