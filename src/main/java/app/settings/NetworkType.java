/*
 * Three network type choices, Any, WIFI and Mobile; order fixes ordinals.
 */
package app.settings;

public enum NetworkType {
    Any,
    WIFI,
    Mobile
}
