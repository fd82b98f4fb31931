package app.gms;

/**
 * Immutable holder of a task, its sequence number and a client; all fields public.
 */
public final class TaskEntry {
    public final com.google.android.gms.common.api.internal.v_2 task;

    public final int sequence;

    public final com.google.android.gms.common.api.c_2 client;

    public TaskEntry(com.google.android.gms.common.api.internal.v_2 task, int sequence,
            com.google.android.gms.common.api.c_2 client) {
        this.task = task;
        this.sequence = sequence;
        this.client = client;
    }
}
