package core.support;

/** The shared ObjectUtils class for common object operations. */
public abstract class ObjectUtils {
    /**
     * Null-safe equals comparison for two objects.
     */
    public static boolean objectsEqual(Object a, Object b) {
        // The identity check also covers both arguments being null.
        if (a == b) {
            return true;
        }

        return a != null && a.equals(b);
    }
}
