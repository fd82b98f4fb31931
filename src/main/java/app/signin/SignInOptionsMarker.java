package app.signin;

/**
 * Marker argument of the SignInOptions constructor.
 */
final class SignInOptionsMarker {
    private SignInOptionsMarker() {
    }
}
