/*
 * Configures and starts the crash reporting library with a strategy built from optional channel
 * data, and forwards caught exceptions to it.
 */
package crashreport;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

public final class CrashReporter {
    /**
     * Does nothing when disabled or without a context; the application context is used both for
     * the strategy and for initialization.
     */
    private void initCrashReport(Context context, boolean enabled, boolean uploadProcess, ChannelInfo channelInfo) {
        if (enabled && context != null) {
            Context appContext = context.getApplicationContext();
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
            strategy.setUploadProcess(uploadProcess);
            // Each channel field is applied only when non-empty, so null or empty values leave the
            // library's own default in place.
            if (channelInfo != null) {
                String string = channelInfo.getAppChannel();

                if (!TextUtils.isEmpty(string)) {
                    strategy.setAppChannel(string);
                }

                string = channelInfo.getAppVersion();

                if (!TextUtils.isEmpty(string)) {
                    strategy.setAppVersion(string);
                }
            }

            // Log upload, ANR monitoring with traces and native crash monitoring are turned on;
            // recording the main-thread stack for ANRs is turned off.
            strategy.setBuglyLogUpload(true);
            strategy.setEnableANRCrashMonitor(true);
            strategy.setEnableNativeCrashMonitor(true);
            strategy.setEnableCatchAnrTrace(true);
            strategy.setEnableRecordAnrMainStack(false);
            String s;
            if (channelInfo != null) {
                s = channelInfo.getDeviceId();

                if (!TextUtils.isEmpty(s)) {
                    strategy.setDeviceID(s);
                }

                s = channelInfo.getDeviceModel();

                if (!TextUtils.isEmpty(s)) {
                    strategy.setDeviceModel(s);
                }
            }

            // The false argument is the library's debug flag.
            CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false, strategy);
            CrashReport.setAllThreadStackEnable(appContext, true, false);
        }
    }

    public void init(Context context, boolean enabled, ChannelInfo channelInfo) {
        // The public entry point always passes true for process upload.
        initCrashReport(context, enabled, true, channelInfo);
    }

    public static void reportException(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }

    public interface ChannelInfo {
        String getAppChannel();

        String getAppVersion();

        String getDeviceId();

        String getDeviceModel();
    }
}
