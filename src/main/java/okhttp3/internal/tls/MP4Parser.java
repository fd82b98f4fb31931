/*
 * Loads the njcodec native library when the class is first initialized and declares one native
 * method, v.
 */
package okhttp3.internal.tls;

import android.content.Context;

import java.util.HashMap;

public class MP4Parser {
    static {
        System.loadLibrary("njcodec");
    }

    public native String v(Context context, HashMap params, long time, String method, String path, String version);
}
