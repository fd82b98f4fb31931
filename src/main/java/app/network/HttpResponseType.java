/*
 * Categories of HTTP response outcomes, followed by a group of response style values and two
 * further constants. The order of declaration sets each constant's ordinal.
 */
package app.network;

public enum HttpResponseType {
    HTTP_RESPONSE_NORMAL,
    HTTP_RESPONSE_TOKEN_OUTDATED,
    HTTP_RESPONSE_TOKEN_INVALID,
    HTTP_RESPONSE_NEED_LOGIN,
    HTTP_RESPONSE_CACHED,
    HTTP_RESPONSE_CLIENT_NEED_UPGRADE,
    HTTP_VISITORS_NOT_PERMISSION,
    HTTP_RESPONSE_SERVER_UNAVAILABLE,
    HTTP_RESPONSE_ERROR,

    // =================================
    // Define response style
    HTTP_RESPONSE_STYLE_DEFAULT,
    HTTP_RESPONSE_STYLE_A,
    HTTP_RESPONSE_STYLE_B,
    HTTP_RESPONSE_STYLE_C,

    HTTP_RESPONSE_UPDATE_DOMAIN,

    HTTP_RESPONSE_UNKNOWN
}
