/*
 * Enumerates four HTTP loading modes; declaration order fixes each ordinal.
 */
package app.settings;

public enum HttpLoadingMode {
    HTTP_LOADING_NONE,
    HTTP_LOADING_DEFAULT,
    HTTP_LOADING_PLAY,
    HTTP_LOADING_FASHIONS;
}
