package ai.chat.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ai.chat.app.controller.BaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.StubServer;

/**
 * Starts the app the way the phone does, under Robolectric, for the README's start command
 * (not one of the tests): brings up the stand-in server, keeps the app's preferences in
 * target/device between runs as a phone keeps its data, builds the manifest's launcher activity,
 * starts each activity the app asks for, runs the main looper until the app settles, and prints
 * and draws (target/screens) every screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLauncher.Device.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static final File DEVICE_PREFS = new File("target/device/shared_prefs");

    /** The app's own application, with the phone's storage kept between runs. */
    public static final class Device extends BaseApplication {
        @Override
        public void onCreate() {
            copy(DEVICE_PREFS, new File(getDataDir(), "shared_prefs"));
            super.onCreate();
        }
    }

    @Test
    public void launch() throws Exception {
        StubServer server = TestSupport.startServer(System.getProperty("stub.config", "stubs/server/config.json"));
        try {
            Application app = (Application) BaseApplication.getAppContext();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity current = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            int screen = 1;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 3000) {
                TestSupport.idle(50);
                Thread.sleep(20);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    show(current, screen++);
                    current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    quietSince = System.currentTimeMillis();
                }
            }
            show(current, screen);
        } finally {
            server.stop();
            TestSupport.idle(1000);
            copy(new File(BaseApplication.getAppContext().getDataDir(), "shared_prefs"), DEVICE_PREFS);
            TestSupport.resetAppState();
        }
    }

    private static void show(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + number + ": " + activity.getClass().getSimpleName() + " " + TestSupport.visibleTexts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + number + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void copy(File from, File to) {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            try {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
