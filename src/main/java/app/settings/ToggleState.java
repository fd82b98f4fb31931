/*
 * Three toggle states: disabled, or enabled as invalid or valid.
 */
package app.settings;

public enum ToggleState {
    DISABLE,
    ENABLE_INVALID,
    ENABLE_VALID
}
