/*
 * Installs itself as the process-wide uncaught exception handler and writes each crash to a text
 * file in a "crash" folder. The file holds key=value details about the app and device, followed by
 * the stack traces. getInstance hands out one shared handler, and init must then store the context
 * and callback before any crash can be handled. On a crash, uncaughtException calls captureCrash,
 * which gathers the device details and picks a folder. writeCrashFile then writes the file, and
 * whether that succeeded decides between running the callback and passing the crash on to the
 * previous handler.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/*
    Writes uncaught exceptions together with app and device details to a crash file.
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The handler that was installed before init replaced it. The crash is handed on to it only
     * when no crash file could be written.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private CrashCallback callback;
    private Context context;
    /**
     * Filled once and reused, so a second crash in the same instance writes the same details
     * without collecting them again.
     */
    private final HashMap<String, String> deviceInfo;
    public final String tag;
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * Held weakly, so once no caller keeps the handler strongly it can be collected, and the next
     * getInstance call builds a new one.
     */
    private static WeakReference instanceRef;

    private CrashHandler() {
        tag = "CrashHandler";
        deviceInfo = new HashMap<>();
        Logger.info(tag, "INIT");
    }

    /**
     * Adds fixed version and channel entries, then one entry for each static field declared on
     * Build, with "null" written for null values.
     */
    private void collectDeviceInfo(Context ctx) {
        // A non-empty map means the details were already collected, so later crashes skip the
        // reflection pass.
        if (deviceInfo.size() > 0) return;

        deviceInfo.put("versionName", "1.0.2");
        deviceInfo.put("versionCode", String.valueOf(16));
        deviceInfo.put("versionNameQA", "1.0.2.1");
        deviceInfo.put("channelName", "play.google.com");

        // Any field that can't be read is skipped without stopping the loop, so the map can hold
        // fewer entries than Build declares.
        Field[] fields = Build.class.getDeclaredFields();

        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object value = field.get(null);
                deviceInfo.put(field.getName(), null != value ? value.toString() : "null");
            } catch (Exception ex) {
                //  swallow exception
            }
        }
    }

    /**
     * Prefers the parent of the external cache folder and falls back to the parent of the internal
     * cache folder. It returns a "crash" child of whichever parent exists, or null when neither
     * does. The folder is not created here.
     */
    private File getCrashDir() {
        File dir = context.getExternalCacheDir();
        File parent = null;
        if (dir != null) parent = dir.getParentFile();
        if (dir == null || parent == null) {
            dir = context.getCacheDir();
            if (dir != null) parent = dir.getParentFile();
        }
        if (parent != null) dir = new File(parent, "crash");
        else dir = null;
        return dir;
    }

    /**
     * The lock makes sure two threads can't each build a separate instance while the reference is
     * empty. The catch releases the lock when construction throws and rethrows the same error.
     */
    public static CrashHandler getInstance() {
        lock.lock();
        try {
            CrashHandler handler = (instanceRef == null) ? null : (CrashHandler) instanceRef.get();
            if (handler == null) {
                handler = new CrashHandler();
                instanceRef = new WeakReference(handler);
            }
            lock.unlock();
            return handler;
        } catch (Throwable th) {
            lock.unlock();
            throw th;
        }
    }

    /**
     * Returns null for a null throwable, and uncaughtException reads that result to decide who
     * handles the crash.
     */
    private CrashReport captureCrash(Throwable th) {
        if (th == null) return null;
        collectDeviceInfo(context);
        File dir = getCrashDir();
        return writeCrashFile(th, dir);
    }

    private CrashReport writeCrashFile(Throwable th, File file) {
        CrashReport crashReport = null;

        // With no usable folder, nothing is written and null is returned, just as when writing
        // fails.
        if (file != null) {
            FileOutputStream fos = null;

            crashReport = new CrashReport();
            StringBuilder infoBuilder = new StringBuilder();

            for (Map.Entry<String, String> entry : this.deviceInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                infoBuilder.append(key).append("=").append(value).append("\n");
            }

            // The trace of the throwable is printed first, then the trace of each cause down the
            // chain, and all of it follows the device lines in the file.
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            th.printStackTrace(printWriter);
            Throwable cause = th.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            infoBuilder.append(writer);

            try {
                // The name comes from the report's start time down to the millisecond, in the form
                // crash-yyyy.MM.dd-HH.mm.ss-SSS.txt, so two crashes in the same second still get
                // different files.
                String startTime = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss-SSS", Locale.ENGLISH).format(crashReport.getStartTime());
                String fileName = String.format(Locale.ENGLISH, "crash-%1$s.txt", startTime);

                // The folder is created, and passed to IoUtils.prepareDir, only the first time it
                // is missing.
                if (!file.exists()) {
                    file.mkdirs();
                    IoUtils.prepareDir(file);
                }

                File crashFile = new File(file, fileName);
                crashReport.setFilePath(crashFile.getAbsolutePath());
                fos = new FileOutputStream(crashFile);
                fos.write(infoBuilder.toString().getBytes());
                fos.flush();
                fos.close();
                crashReport.markEnded();
            } catch (Exception ex) {
                Log.e(this.tag, "an error occured while writing file...", ex);
                // Any failure while naming, creating or writing the file discards the report.
                // uncaughtException then gives the crash to the previous handler, if there is one.
                crashReport = null;
            } finally {
                try {
                    writer.close();
                } catch (IOException ex) {
                    //  swallow exception
                }

                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        //  swallow exception
                    }
                }

                infoBuilder.setLength(0);
            }
        }

        return crashReport;
    }

    /**
     * Sets the context before registering itself, so getCrashDir never runs with a null context.
     * Calling init again replaces the context and callback and saves whatever handler is current
     * at that moment as the previous one.
     */
    public void init(Context ctx, CrashCallback callback) {
        synchronized (tag) {
            context = ctx;
            this.callback = callback;
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * Takes the callback path when the file was written or when there is no previous handler; in
     * that case the previous handler is not called. Otherwise the crash goes only to the previous
     * handler and the callback does not run.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        CrashReport crashReport = captureCrash(th);
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        if (crashReport != null || uncaughtExceptionHandler == null) {
            synchronized (tag) {
                // Read under the same lock that init uses to set it, so a callback being replaced
                // at the same moment is seen either fully old or fully new.
                CrashCallback tmpCallback = this.callback;
                if (tmpCallback != null) tmpCallback.onCrash();
            }
        } else {
            uncaughtExceptionHandler.uncaughtException(thread, th);
        }
    }

    private static class CrashReport {
        private final long startTime;
        private long endTime;
        private String filePath;

        CrashReport() {
            this.startTime = System.currentTimeMillis();
        }

        public long getStartTime() {
            return this.startTime;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        void markEnded() {
            this.endTime = System.currentTimeMillis();
        }
    }

    public interface CrashCallback {
        void onCrash();
    }
}
