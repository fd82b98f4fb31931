/*
 * Drives the app's start against the stub server that AppTest starts, with process-wide state
 * reset after each test. The splash test checks the values stored by the config fetch and where
 * the splash goes, then checks that those values outlive clearing the cached prefs objects, and
 * then that marking the guide shown sends a second launch to the chat. The crash test calls the
 * default uncaught-exception handler and reads the report it writes. The campaign test swaps in
 * its own application class so that the referrer and the ad id are set before
 * BaseApplication.onCreate runs.
 */
package ai.chat.app.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import ai.chat.app.AppTest;
import ai.chat.app.TestSupport;
import ai.chat.app.controller.BaseApplication;
import ai.chat.app.controller.activity.chat.ChatActivity;
import ai.chat.app.controller.activity.guide.GuideActivity;
import ai.chat.sky.R;
import app.device.AppInfo;
import app.util.PrefsProvider;
import stubs.playstore.InstallReferrerService;
import stubs.playstore.ShadowAdvertisingIdClient;

public class MainActivityTest extends AppTest {

    @Test
    public void splashFetchesTheConfigThenOpensTheGuideFirstAndTheChatAfter() throws Exception {
        MainActivity splash = launch(MainActivity.class).get();
        assertEquals("1.0.2", ((TextView) splash.findViewById(R.id.act_main_version)).getText().toString());
        // nextStarted runs the main looper until the splash starts an activity. On a fresh start,
        // with the guide not yet shown, that activity is GuideActivity, and the splash finishes
        // itself.
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(2, PrefsProvider.getAppPrefs().getQuestionIntegral());
        assertEquals(1, PrefsProvider.getAppPrefs().getConfigMessages().size());
        assertEquals("1.0.2", PrefsProvider.getAppPrefs().getConfigVersion().getAndroidVersion());
        // resetAppState nulls the cached PrefsProvider objects. The message count still reads 1
        // afterwards, so the config was read back from storage and was not only held in memory.
        TestSupport.resetAppState();
        assertEquals(1, PrefsProvider.getAppPrefs().getConfigMessages().size());

        // Only this flag differs from the first launch, and it turns the next splash toward
        // ChatActivity.
        PrefsProvider.getAppPrefs().markAppGuideShown();
        launch(MainActivity.class);
        assertEquals(ChatActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anUncaughtExceptionIsWrittenToACrashFileAndTheAppEnds() throws Exception {
        ChatActivity chat = launch(ChatActivity.class).get();
        // Calls the handler the app installed directly, as the runtime would for an uncaught
        // throw, without throwing on the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // Reports go to a "crash" folder beside the external cache dir, and exactly one report is
        // expected.
        File[] crashes = new File(BaseApplication.getAppContext().getExternalCacheDir().getParentFile(), "crash").listFiles();
        assertEquals(1, crashes.length);
        assertTrue(crashes[0].getName().matches("crash-.*\\.txt"));
        String report = new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8);
        // The trailing newline ties each value to a whole line, so a longer version string would
        // not match.
        assertTrue(report.contains("versionName=1.0.2\n"));
        assertTrue(report.contains("versionCode=16\n"));
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));
        assertTrue(chat.isFinishing());
        // ShadowProcess records the kill instead of ending the test JVM, so the test can assert
        // it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** A phone whose Play Store gives a mail campaign's referrer, with Play services' ad id. */
    public static final class PhoneFromACampaign extends BaseApplication {
        /**
         * Both values are set before super.onCreate, so they are already in place when the app's
         * start asks for them.
         */
        @Override
        public void onCreate() {
            // The referrer is a utm query string, and the test below expects its source and medium
            // under referrer_utm_source and referrer_utm_medium.
            InstallReferrerService.install(this, "utm_source=mail&utm_medium=banner");
            ShadowAdvertisingIdClient.setId("38400000-8cf0-11bd-b23e-10b96e40000d");
            super.onCreate();
        }
    }

    @Test
    @Config(application = PhoneFromACampaign.class, shadows = ShadowAdvertisingIdClient.class)
    public void theStartPutsTheInstallReferrerAndAdIdIntoTheConfigRequestsTrackingParams() {
        // The tracking params fill in asynchronously. waitFor runs the main looper until both the
        // referrer and the ad id keys exist.
        TestSupport.waitFor(() -> AppInfo.collectTrackingParams().containsKey("referrer_type")
                && AppInfo.collectTrackingParams().containsKey("adid"));
        HashMap params = AppInfo.collectTrackingParams();
        assertEquals("mail", params.get("referrer_utm_source"));
        assertEquals("banner", params.get("referrer_utm_medium"));
        assertEquals("google", params.get("referrer_type"));
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", params.get("adid"));
        // Map values are strings, so the limit flag is compared as "false" and not as a Boolean.
        assertEquals("false", params.get("isLimitAdid"));
    }
}
