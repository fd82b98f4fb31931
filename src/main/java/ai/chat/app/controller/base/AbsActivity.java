/*
 * Base activity that wires subclass setup into onCreate, routes volume and media keys, and wraps
 * activity launches and system-service lookups so their exceptions are reported instead of thrown.
 * onCreate runs initPresenter, initData and initViews in that order after the framework's own
 * onCreate. Volume handling only works while the activity is resumed: onResume caches an
 * AudioManager and onPause drops it. handleVolumeKey reads that cache, so a volume key pressed
 * outside that window adjusts nothing and falls through to the framework. The base context is
 * wrapped by LanguageManager, and each resume cancels all of the app's notifications.
 */
package ai.chat.app.controller.base;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.FragmentActivity;

import app.language.LanguageManager;
import crashreport.CrashReporter;
import app.dialog.DialogController;
import v.KeyActionHandler;

import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class AbsActivity extends FragmentActivity {

    /**
     * Not read anywhere in this class.
     */
    private boolean defaultVolumeHandling = true;
    /**
     * Gates refreshAudioManager, handleVolumeKey and the volume branch of onKeyDown; it is set
     * through setVolumeFlags.
     */
    private boolean volumeHandlingEnabled = false;
    /**
     * When true, the volume is adjusted even when the audio mode is not MODE_NORMAL.
     */
    private boolean volumeIgnoreMode = false;
    /**
     * When true, onKeyDown routes headset and media keys to consumeMediaKey.
     */
    private boolean mediaKeyHandling = false;

    /**
     * Weak references let the cached services be collected; readers check get() for null and fetch
     * them again.
     */
    private WeakReference<AudioManager> audioRef;
    private WeakReference<NotificationManager> notificationRef;

    /**
     * Returns true only when STREAM_MUSIC was actually raised or lowered, with the system volume
     * UI shown. Outside MODE_NORMAL (for example during a call) nothing changes unless ignoreMode
     * is set. Any exception also gives false, so the key goes on to the default handling.
     */
    private boolean adjustVolume(AudioManager audioManager, boolean up, boolean ignoreMode) {
        if (audioManager == null)
            return false;
        try {
            if (audioManager.getMode() == AudioManager.MODE_NORMAL || ignoreMode) {
                if (up) {
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI
                    );
                } else {
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI
                    );
                }
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * With create true, a manager is fetched only when none is cached or the old one was
     * collected. With create false, the reference is cleared. Nothing happens while volume
     * handling is disabled.
     */
    private synchronized void refreshAudioManager(boolean create) {
        if (!volumeHandlingEnabled) {
            return;
        }
        if (create) {
            WeakReference<AudioManager> ref = this.audioRef;
            if (ref == null || ref.get() == null) {
                AudioManager audioManager = (AudioManager) getSystemServiceSafe(AUDIO_SERVICE);
                if (audioManager != null) {
                    this.audioRef = new WeakReference<>(audioManager);
                }
            }
        } else {
            if (this.audioRef != null) {
                this.audioRef.clear();
                this.audioRef = null;
            }
        }
    }

    /**
     * Reuses the cached NotificationManager when it is still reachable, otherwise looks it up
     * again. A failing cancelAll is ignored.
     */
    private synchronized void cancelNotifications() {
        NotificationManager manager = null;
        if (this.notificationRef != null)
            manager = this.notificationRef.get();
        if (manager == null) {
            manager = (NotificationManager) getSystemServiceSafe(NOTIFICATION_SERVICE);
            if (manager != null) {
                this.notificationRef = new WeakReference<>(manager);
            }
        }
        if (manager != null) {
            try {
                manager.cancelAll();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Marks the decor view and all its descendants as not important for autofill; onCreate calls
     * this on API 29 only.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private void excludeAutofill() {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }
    }

    /**
     * The flag is read from the options bundle when one is given, otherwise from the intent
     * extras. A true value makes startActivity rethrow instead of reporting.
     */
    private boolean isIgnoreStartException(Intent intent, Bundle options) {
        return options != null ?
                options.getBoolean("MC_IGNORE_START_ACTIVITY_EXCEPTION", false) :
                intent != null &&
                        intent.getBooleanExtra("MC_IGNORE_START_ACTIVITY_EXCEPTION", false);
    }

    /**
     * Returns false for any key other than volume up or down, when no AudioManager is cached, or
     * when the device volume is fixed. Otherwise it returns whatever adjustVolume reports.
     */
    protected synchronized boolean handleVolumeKey(int keyCode) {
        if (!volumeHandlingEnabled) {
            return false;
        }
        boolean ignoreMode = volumeIgnoreMode;
        boolean result = false;
        AudioManager audioManager = this.audioRef != null ? this.audioRef.get() : null;
        if (audioManager != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (!audioManager.isVolumeFixed()) {
                        result = adjustVolume(audioManager, true, ignoreMode);
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (!audioManager.isVolumeFixed()) {
                        result = adjustVolume(audioManager, false, ignoreMode);
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Also resets the ignore-mode flag to false.
     */
    protected final synchronized void setVolumeHandling(boolean enable) {
        setVolumeFlags(enable, false);
    }

    protected final synchronized void setVolumeFlags(boolean enable, boolean ignoreVolumeMode) {
        volumeHandlingEnabled = enable;
        this.volumeIgnoreMode = ignoreVolumeMode;
    }

    protected void launchActivity(Class<?> activityClass) {
        if (activityClass == null) {
            return;
        }
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    /**
     * A null extras bundle simply adds no extras.
     */
    protected void startActivityForResultWithExtras(Class<?> activityClass, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        super.startActivityForResult(intent, requestCode);
    }

    protected void launchActivityForResult(Class<?> activityClass, int requestCode) {
        startActivityForResultWithExtras(activityClass, null, requestCode);
    }


    @Override
    public void finish() {
        // Dialogs tied to this activity are handed to DialogController before the window goes
        // away.
        DialogController.dismissForActivity(this);
        super.finish();
    }

    @Override
    public synchronized void onBackPressed() {
        // A finishing activity ignores back presses, and an IllegalStateException from the
        // framework's back handling is swallowed.
        if (!isFinishing()) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ignored) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass setup runs after the framework's onCreate, so the window and the restored state
        // already exist.
        initPresenter();
        initData();
        initViews();
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            excludeAutofill();
        }
    }

    @Override
    protected void onDestroy() {
        // Any exception from the framework's onDestroy is swallowed.
        DialogController.dismissForActivity(this);
        try {
            super.onDestroy();
        } catch (Exception ignored) {}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // result becomes true only when a volume key was actually handled.
        if (volumeHandlingEnabled && (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            result = handleVolumeKey(keyCode);
        }
        // A handled media key overrides result with consumeMediaKey's return value.
        if (mediaKeyHandling) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_CLOSE:
                case KeyEvent.KEYCODE_MEDIA_EJECT:
                case KeyEvent.KEYCODE_MEDIA_RECORD:
                    result = consumeMediaKey();
                    break;
            }
        }
        // Runs for every key, but only acts on the back key; its outcome does not change the
        // return value.
        handleBackKey(keyCode, event);
        // A consumed key is not passed to the framework, which keeps the default volume change
        // from running a second time.
        return !result ? super.onKeyDown(keyCode, event) : true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the cached AudioManager, so volume keys are not handled while paused.
        refreshAudioManager(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelNotifications();
        refreshAudioManager(true);
    }

    @Override
    public void startActivities(Intent[] intents) {
        try {
            super.startActivities(intents);
        } catch (Exception e) {
            // The failure is reported with the intent count and the activity carries on without
            // rethrowing.
            reportError(new AbsActivity.StartActivitiesException(e, intents));
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Goes through the two-argument overload so one try/catch covers both forms.
        startActivity(intent, null);
    }

    /**
     * An IllegalStateException yields null silently. Any other exception is reported and also
     * yields null, so callers must null-check.
     */
    public final Object getSystemServiceSafe(String name) {
        Object service = null;
        try {
            service = super.getSystemService(name);
        } catch (IllegalStateException e) {
        } catch (Exception e) {
            reportError(e);
        }
        return service;
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        try {
            super.startActivity(intent, options);
        } catch (Exception e) {
            // The caller asked for the exception, so it is rethrown rather than reported.
            if (isIgnoreStartException(intent, options)) {
                throw e;
            }
            reportError(new AbsActivity.StartActivityException(e, intent));
        }
    }

    private void reportError(Exception exception) {
        CrashReporter.reportException(exception);
    }

    protected abstract void initPresenter();

    protected abstract void initData();

    protected abstract void initViews();

    /**
     * The default consumes every routed media key; override to let some reach the framework.
     */
    protected boolean consumeMediaKey() {
        return true;
    }

    /**
     * Hook checked by touch dispatch in subclasses; false skips their extra touch handling.
     */
    public boolean shouldHandleTouch(MotionEvent event) {
        return true;
    }

    protected final void handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeyActionHandler.handle(this, EditorInfo.IME_ACTION_DONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapped before the framework attaches it, so every resource lookup through this activity
        // uses the wrapped context.
        Context base = LanguageManager.getInstance().wrapContext(newBase);
        super.attachBaseContext(base);
    }

    /**
     * Example: a failure with 3 intents is reported as "intent count:3". With a null array, the
     * original message (or "No Exception Message") is used; the original is kept as the cause.
     */
    static class StartActivitiesException extends Exception {

        StartActivitiesException(Exception original, Intent[] intents) {
            super(intents == null ?
                    (original.getMessage() == null ? "No Exception Message" : original.getMessage()) :
                    String.format(Locale.ENGLISH, "intent count:%1$d",
                            intents.length), original);
        }

    }

    /**
     * Example: an intent with no action and no component gives
     * "IntentAction:Null,IntentClass:Null". With a null intent, the original message is used.
     */
    static class StartActivityException extends Exception {

        StartActivityException(Exception original, Intent intent) {
            super(intent == null ?
                    (original.getMessage() == null ? "No Exception Message" : original.getMessage()) :
                    String.format(Locale.ENGLISH, "IntentAction:%1$s,IntentClass:%2$s",
                            intent.getAction() == null ? "Null" : intent.getAction(),
                            intent.getComponent() != null ?
                                    intent.getComponent().getShortClassName() : "Null"), original);
        }

    }

}
