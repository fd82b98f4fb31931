/*
 * Schedules itself either on a main-looper Handler or on one shared daemon background thread, then
 * calls its listener with its type and creation parameters. All instances share those two queues,
 * and each start call schedules one more run.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs its listener once, now or after a delay: type 0 on the main thread, type -1 on a
 * background thread.
 */
public final class DelayTask implements Runnable {
    private static final int BACKGROUND = -1;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs background tasks one at a time in due order; being a daemon, it does
     * not keep the process alive.
     */
    private static final ScheduledExecutorService background = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DelayTask");
        thread.setDaemon(true);
        return thread;
    });

    private final int type;
    private final DelayTaskListener listener;
    private final Object[] params;

    public DelayTask(int type, DelayTaskListener listener, Object... params) {
        this.type = type;
        this.listener = listener;
        this.params = params;
    }

    public void start() {
        start(0L);
    }

    public void start(long delayMs) {
        if (type == BACKGROUND) {
            // Negative delays are clamped to zero, so start(-200) runs as soon as possible.
            background.schedule(this, Math.max(0L, delayMs), TimeUnit.MILLISECONDS);
        } else {
            mainHandler.postDelayed(this, Math.max(0L, delayMs));
        }
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onTaskResult(this, type, params);
        }
    }
}
