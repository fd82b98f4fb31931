/*
 * The launch test drives everything: it starts the stub server, builds the launcher activity,
 * settles, then replays each -Dinput action on the top activity and settles again. A deque of
 * Started records mirrors the app's back stack with the top at its end; settle pushes new
 * activities and pops finished ones. Preferences travel through copy both ways: Device copies them
 * in before the app's own onCreate, and the finally block copies them back after the server stops.
 */
package ai.chat.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import ai.chat.app.controller.BaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubs.playstore.InstallReferrerService;
import stubs.playstore.ShadowAdvertisingIdClient;
import stubs.server.StubServer;

/**
 * Starts the app the way the phone does, under Robolectric, for the README's start command
 * (not one of the tests): brings up the stand-in server, keeps the app's preferences in
 * target/device between runs as a phone keeps its data, builds the manifest's launcher activity,
 * starts each activity the app asks for, runs the main looper until the app settles, and prints
 * and draws (target/screens) every screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLauncher.Device.class, shadows = ShadowAdvertisingIdClient.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Relative to the working directory, so runs from the same directory share one saved
     * preference set.
     */
    private static final File DEVICE_PREFS = new File("target/device/shared_prefs");

    /**
     * The app's own application, with the phone's storage kept between runs, and the Play Store's
     * install referrer (-Dreferrer) and Play services' advertising id (-Dadid) when given.
     */
    public static final class Device extends BaseApplication {
        @Override
        public void onCreate() {
            // Copied before super.onCreate so the app's startup already reads last run's
            // preferences; on a first run the folder is missing and nothing is copied.
            copy(DEVICE_PREFS, new File(getDataDir(), "shared_prefs"));
            if (System.getProperty("referrer") != null) {
                InstallReferrerService.install(this, System.getProperty("referrer"));
            }
            ShadowAdvertisingIdClient.setId(System.getProperty("adid"));
            super.onCreate();
        }
    }

    @Test
    public void launch() throws Exception {
        // The server config comes from -Dstub.config, or stubs/server/config.json when unset.
        StubServer server = TestSupport.startServer(System.getProperty("stub.config", "stubs/server/config.json"));
        try {
            Application app = (Application) BaseApplication.getAppContext();
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            settle(app);
            // An unset -Dinput gives one empty entry, which the blank check skips; "tap:ok;back"
            // runs two actions, each followed by a full settle.
            for (String action : System.getProperty("input", "").split(";")) {
                if (!action.trim().isEmpty()) {
                    act(stack.peekLast().activity, action.trim());
                    settle(app);
                }
            }
        } finally {
            server.stop();
            TestSupport.idle(1000);
            // Copied after a second of idling so work still queued when the inputs ended can run
            // first.
            copy(new File(BaseApplication.getAppContext().getDataDir(), "shared_prefs"), DEVICE_PREFS);
            TestSupport.resetAppState();
        }
    }

    /** An activity the launcher started, with the intent that started it. */
    private static final class Started {
        final Activity activity;
        final Intent intent;

        Started(Activity activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }
    }

    /**
     * Started activities in launch order; the last element is the screen on top.
     */
    private final Deque<Started> stack = new ArrayDeque<>();
    private int screen = 1;

    private void start(Intent intent) throws Exception {
        // The component's class name is loaded reflectively; asSubclass throws ClassCastException
        // if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Robolectric's setup drives the activity through create, start and resume before it is
        // pushed.
        stack.addLast(new Started(Robolectric.buildActivity(type, intent).setup().get(), intent));
    }

    /**
     * Runs the main looper, starting what the app starts and going back to the activity below one
     * that finished (with its result), until nothing changes for 3 s; then shows the top screen.
     */
    private void settle(Application app) throws Exception {
        long quietSince = System.currentTimeMillis();
        // Each pass idles 50 ms and sleeps 20 ms; the loop ends once 3000 ms pass with no new
        // start or finish, so an activity started at 1 s pushes the end to about 4 s.
        while (System.currentTimeMillis() - quietSince < 3000) {
            TestSupport.idle(50);
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The current top is drawn before the new activity covers it, so every screen left
                // behind is captured.
                show(stack.peekLast().activity);
                start(next);
                quietSince = System.currentTimeMillis();
            } else if (next != null) {
                // Implicit intents name no class to build, so they are only printed with their
                // action and data.
                System.out.println("The app asks the phone for: " + next.getAction() + " " + next.getDataString());
            }
            Started top = stack.peekLast();
            // The bottom activity is never popped, so peekLast stays non-null for the rest of the
            // run.
            if (top != null && top.activity.isFinishing() && stack.size() > 1) {
                stack.removeLast();
                Activity below = stack.peekLast().activity;
                // The finished activity's result code and data are delivered to the activity
                // below, keyed by the intent that started the finished one.
                shadowOf(below).receiveResult(top.intent, shadowOf(top.activity).getResultCode(), shadowOf(top.activity).getResultIntent());
                quietSince = System.currentTimeMillis();
            }
            // Finishing activities below the top are dropped without a result, such as a screen
            // that finished itself right after starting the next.
            stack.removeIf(started -> started != stack.peekLast() && started.activity.isFinishing());
        }
        show(stack.peekLast().activity);
    }

    /**
     * The user's part, from -Dinput: tap:<view id>, text:<view id>=<text>, tapText:<shown text>,
     * back, wait:<ms>; separated by ";".
     */
    private static void act(Activity activity, String action) {
        System.out.println("Input: " + action);
        // The verb is the text before the first colon, or the whole action when there is none.
        String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
        // "text:title=hi" gives verb text and arg title=hi, while "back" gives an empty arg.
        String arg = action.substring(verb.length()).replaceFirst("^:", "");
        switch (verb) {
            case "tap":
                view(activity, arg).performClick();
                break;
            // The arg splits at its first '=', so the id may contain none while the text may.
            case "text":
                ((TextView) view(activity, arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "tapText":
                View target = null;
                // Dialog windows come first, and the first window holding the text wins.
                for (View window : windows(activity)) {
                    target = target != null ? target : TestSupport.findText(window, arg);
                }
                // Climbs from the matched view to its nearest clickable ancestor, such as a label
                // inside a clickable row.
                while (!target.isClickable()) {
                    target = (View) target.getParent();
                }
                target.performClick();
                break;
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                TestSupport.idle(Long.parseLong(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown input " + action);
        }
        // Every action gets 600 ms of idling before the caller settles.
        TestSupport.idle(600);
    }

    private static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        for (View root : windows(activity)) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        return null;
    }

    /** The screen's windows, dialogs on top first. */
    private static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // Inserting at index 0 reverses the shown-dialog order, and the activity's decor
                // is always last.
                windows.add(0, dialog.getWindow().getDecorView());
            }
        }
        windows.add(activity.getWindow().getDecorView());
        return windows;
    }

    private void show(Activity activity) throws Exception {
        int number = screen++;
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + number + ": " + activity.getClass().getSimpleName() + " " + TestSupport.visibleTexts(root));
        for (View window : windows(activity)) {
            if (window != root) {
                System.out.println("  dialog: " + TestSupport.visibleTexts(window));
            }
        }
        // The image holds the activity's decor view only; dialogs are listed as text but not
        // drawn.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by screen number and activity class, so screen 4 of a class named X becomes
        // 4-X.png.
        File file = new File("target/screens/" + number + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void copy(File from, File to) {
        File[] files = from.listFiles();
        // A missing source folder, as on a first run, leaves the target untouched.
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            try {
                // Only top-level files are copied, overwriting those of the same name; files
                // absent from the source are kept.
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
