/*
 * Builds the path of an install.apk file inside a hidden folder at the external storage root, and
 * shares one eagerly created instance through static and Companion accessors.
 */
package app.device;

import android.os.Environment;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;

public final class ApkStorage {

    private final File externalDir;
    private final String baseDir;

    private String apkFile;

    private String cachedPath;


    public ApkStorage() {
        externalDir = Environment.getExternalStorageDirectory();
        // For example, an external root of /storage/emulated/0 gives
        // /storage/emulated/0/.SampleFolder/install.apk.
        baseDir = externalDir.toString()+ File.separator +".SampleFolder"+File.separator;
        apkFile = baseDir + "install.apk";
    }


    public final String getCachedPath() {
        return this.cachedPath;
    }

    public static final class Companion {
        private Companion() {
        }

        public final ApkStorage getInstance() {
            return ApkStorage.getInstance();
        }

        public final ApkStorage getDefault() {
            return getInstance();
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);

    private static final ApkStorage instance = new ApkStorage();

    public static final ApkStorage getInstance() {
        return instance;
    }

    public static final ApkStorage getDefault() {
        // Goes through Companion.getDefault and Companion.getInstance back to the static field, so
        // every accessor returns the same object.
        return Companion.getDefault();
    }
}
