/*
 * Holder that groups a zai task with its sequence number and the GoogleApi client it belongs to.
 * All three fields are public and final.
 */
package app.gms;

public final class TaskEntry {
    public final com.google.android.gms.common.api.internal.zai task;

    public final int sequence;

    public final com.google.android.gms.common.api.GoogleApi client;

    public TaskEntry(com.google.android.gms.common.api.internal.zai task, int sequence,
            com.google.android.gms.common.api.GoogleApi client) {
        this.task = task;
        this.sequence = sequence;
        this.client = client;
    }
}
