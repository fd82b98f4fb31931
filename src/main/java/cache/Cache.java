package cache;

/**
 * A cache that can be emptied.
 */
public interface Cache {
    void clear();
}
