package ai.chat.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ai.chat.app.controller.BaseApplication;
import stubs.server.StubServer;

/**
 * Base of the tests that run the app: the stand-in server is up for each test, and the
 * process-wide state is cleared after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer("stubs/server/config.json");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        TestSupport.resetAppState();
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup();
    }

    /** Waits until the app starts another activity and returns its intent. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf((android.app.Application) BaseApplication.getAppContext()).getNextStartedActivity()) != null);
        return next[0];
    }
}
