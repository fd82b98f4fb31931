package results;

/**
 * The result a SignInClient delivers.
 */
public interface SignInResult {
}
