package ai.chat.app.controller;

import android.app.Application;
import android.content.Context;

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
        CrashHandler.getInstance().init(this, null);
        AppInfo.initialize(this, null);
        DeviceInfo.init(null);
        LanguageManager.getInstance().apply(this);
        ForegroundTracker.register(this, null);
        DialogManager.getInstance().setOptions(CancelMode.Cancelable, new CancelableLoadingDialog())
                .setOptions(CancelMode.UnCancelable, new NonCancelableLoadingDialog());
        HttpClientHolder.init(new HttpClientConfig()
                .withBaseUrl(getString(R.string.api_base_url))
                .withCache(new StatefulCache()));
    }
}
