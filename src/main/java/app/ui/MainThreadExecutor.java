package app.ui;

/**
 * What flush and getThread do is up to each implementation.
 */
public interface MainThreadExecutor {
    void post(Runnable runnable);

    void flush();

    Object getThread();
}
