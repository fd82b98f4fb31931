/*
 * Throws an AssertionError with the given message when a condition is false.
 */
package core.precondition;

public abstract class Assertions {
  public static void assertTrue(boolean condition, String message) {
    if (!condition) {
      throw new AssertionError(message);
    }
  }
}
