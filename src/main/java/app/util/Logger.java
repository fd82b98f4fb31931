/*
 * Gives call sites verbose, debug, info and warn calls, with or without a tag. Every public method
 * goes through log and write, and write has an empty body, so calling these methods has no effect
 * beyond the call.
 */
package app.util;

import android.util.Log;

abstract public class Logger {

    public static void verbose(Object msgObj) {
        Logger.log(Log.VERBOSE, null, msgObj);
    }

    public static void verboseTagged(String msgTag, Object msgObj) {
        Logger.log(Log.VERBOSE, msgTag, msgObj);
    }

    public static void warn(Object msgObj) {
        Logger.log(Log.WARN, null, msgObj);
    }

    public static void warnTagged(String msgTag, Object msgObj) {
        Logger.log(Log.WARN, msgTag, msgObj);
    }

    public static void debug(String msgTag, Object msgObj) {
        Logger.log(Log.DEBUG, msgTag, msgObj);
    }

    public static void info(String msgTag, Object msgObj) {
        Logger.log(Log.INFO, msgTag, msgObj);
    }

    /**
     * Always passes false for the throwable flag, so none of the public methods can ask write to
     * attach a throwable.
     */
    private static void log(int priority, String tag, Object message) {
        Logger.write(priority, tag, message, false);
    }

    // Logging output is disabled.
    private static void write(int severity, String warnTag, Object msgObj, boolean throwable) {
    }
}
