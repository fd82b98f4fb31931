package tasks;

public interface DelayTaskListener {
    /**
     * type is the task's type and params the values it was created with.
     */
    void onTaskResult(DelayTask task, int type, Object[] params);
}
