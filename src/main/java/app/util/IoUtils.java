package app.util;

import java.io.Closeable;
import java.io.File;

public abstract class IoUtils {

    /**
     * Closes quietly: a null stream is skipped and a failing close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Makes sure a freshly created folder exists and that this app can write into it.
     */
    public static void prepareDir(File dir) {
        if (dir != null) {
            dir.mkdirs();
            dir.setWritable(true, true);
        }
    }
}
