/*
 * Maps the string "google" to its enum constant; fromValue checks each constant's value and
 * returns null when none matches.
 */
package app.auth;

public enum AuthProvider {
    GOOGLE("google");

    public final String value;

    AuthProvider(String value) {
        this.value = value;
    }

    public static AuthProvider fromValue(String value) {
        for (AuthProvider provider : values()) {
            if (provider.value.equals(value)) {
                return provider;
            }
        }
        return null;
    }
}
