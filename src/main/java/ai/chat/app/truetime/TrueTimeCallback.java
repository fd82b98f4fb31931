package ai.chat.app.truetime;

/**
 * Where TrueTime keeps its last network time sync and its statistics.
 */
public interface TrueTimeCallback {
    void setCachedSntpTime(long cachedSntpTime);

    void setCachedDeviceUptime(long cachedDeviceUptime);

    void setCachedBootTime(long cachedBootTime);

    void setStatisticsOriginateTime(long value);

    void setStatisticsRequestTime(long value);

    void setStatisticsRequestTimeElapsed(long value);

    long getCachedSntpTime();

    long getCachedDeviceUptime();

    long getCachedBootTime();

    void clearCache();
}
