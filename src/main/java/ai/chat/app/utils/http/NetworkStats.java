/*
 * Process-wide singleton that counts finished requests, their total time and their failures in
 * atomic counters, then adds these to persisted totals in AppPreferences. recordSuccess and
 * recordFailure bump the counters, and once 30 requests have piled up they call flush. flush
 * zeroes the counters and adds the snapshot to the stored values.
 */
package ai.chat.app.utils.http;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.util.AppPreferences;
import app.util.PrefsProvider;

public final class NetworkStats {

	private static volatile NetworkStats instance;
	public final String downloadTag = "Spe" + "/" + "download" + "/" + "accompany"; // 下载
	public final String uploadTag = "Spe" + "/" + "upload" + "/" + "production"; // 上传
	private final AtomicInteger requestCount = new AtomicInteger(0);
	private final AtomicLong totalDuration = new AtomicLong(0);
	private final AtomicInteger errorCount = new AtomicInteger(0);
	private volatile boolean flushing = false;
	private static final int FLUSH_THRESHOLD = 30;
	private volatile int level;

	private NetworkStats() {
	}

	/**
	 * Double-checked locking: the volatile field lets later callers skip the lock once the
	 * instance exists.
	 */
	public static NetworkStats getInstance() {
		if (instance == null) {
			synchronized (NetworkStats.class) {
				if (instance == null) instance = new NetworkStats();
			}
		}
		return instance;
	}

	public int getLevel() {
		return this.level;
	}

	public void trackDownload(Context context, String path, int httpStatus, long requestBytes, long responseBytes, long elapsedMs) {
	}

	public void trackUpload(Context context, String path, int httpStatus, long requestBytes, long responseBytes, long elapsedMs) {
	}

	public void setLevel(int level) {
		this.level = level;
	}

	void recordSuccess(long timeSpendMs) {
		requestCount.incrementAndGet();
		totalDuration.addAndGet(timeSpendMs);
		flushIfNeeded();
	}

	void recordFailure(long timeSpendMs) {
		requestCount.incrementAndGet();
		totalDuration.addAndGet(timeSpendMs);
		errorCount.incrementAndGet();
		flushIfNeeded();
	}

	/* ================= flush ================= */
	private void flushIfNeeded() {
		if (requestCount.get() >= FLUSH_THRESHOLD) {
			if (!flushing) {
				flush();
			}

		}
	}

	/**
	 * getAndSet(0) takes and zeroes each counter in one step, so requests recorded during the
	 * write count toward the next flush and none is counted twice. Example: 30 requests with 2
	 * failures, on stored totals of 100 and 5, give 130 and 7.
	 */
	public synchronized void flush() {
		// 立刻清零
		int count = requestCount.getAndSet(0);
		long duration = totalDuration.getAndSet(0);
		int errCount = errorCount.getAndSet(0);

		AppPreferences prefs = PrefsProvider.getAppPrefs();

		int oldCount = prefs.getStatisticianTotalCount();
		long oldDuration = prefs.getStatisticianTotalTime();
		// Failures of any cause are added to the stored timeout count.
		int oldError = prefs.getStatisticianTimeoutCount();
		prefs.setStatisticianTotalCount(oldCount + count);
		prefs.setStatisticianTotalTime(oldDuration + duration);
		prefs.setStatisticianTimeoutCount(oldError + errCount);

	}
}
