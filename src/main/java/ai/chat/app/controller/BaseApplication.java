package ai.chat.app.controller;

import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.pelnoren.http.client.HttpClientConfig;

import ai.chat.sky.R;
import app.device.AppInfo;
import app.device.DeviceInfo;
import app.dialog.CancelMode;
import app.dialog.DialogManager;
import app.language.LanguageManager;
import app.loading.CancelableLoadingDialog;
import app.loading.NonCancelableLoadingDialog;
import app.util.CrashHandler;
import app.util.ForegroundTracker;
import cache.StatefulCache;
import crashreport.CrashReporter;
import http.HttpClientHolder;

/**
 * The application: keeps the application context for the app's static helpers and starts, once
 * per process, what the rest of the app expects to be running.
 */
public class BaseApplication extends Application {
    private static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AppInfo.initialize(this, null);
        DeviceInfo.init(null);
        new CrashReporter().init(this, true, new CrashReporter.ChannelInfo() {
            @Override
            public String getAppChannel() {
                return AppInfo.getChannel();
            }

            @Override
            public String getAppVersion() {
                return AppInfo.getAppVersion();
            }

            @Override
            public String getDeviceId() {
                return DeviceInfo.getCachedDeviceId();
            }

            @Override
            public String getDeviceModel() {
                return DeviceInfo.getModel();
            }
        });
        // Installed after the crash SDK's handler, so an uncaught exception reaches this one first;
        // once its crash file is written the app ends, as the platform's handler would end it.
        CrashHandler.getInstance().init(this, () -> {
            ForegroundTracker.finishAllActivities();
            Process.killProcess(Process.myPid());
        });
        LanguageManager.getInstance().apply(this);
        ForegroundTracker.register(this, null);
        DialogManager.getInstance().setOptions(CancelMode.Cancelable, new CancelableLoadingDialog())
                .setOptions(CancelMode.UnCancelable, new NonCancelableLoadingDialog());
        HttpClientHolder.init(new HttpClientConfig()
                .withBaseUrl(getString(R.string.api_base_url))
                .withCache(new StatefulCache()));
    }
}
