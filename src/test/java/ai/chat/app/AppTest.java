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
import app.attribution.ConfigManager;
import app.network.PrefStringCache;
import org.json.JSONObject;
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
        // The device already has its user: the app's first requests go out together, and each
        // one without a token would make a user of its own.
        serverCall("/api/user");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        TestSupport.resetAppState();
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup();
    }

    /** Fetches and stores the config the way the splash does. */
    protected static void fetchConfig() {
        boolean[] done = {false};
        new ConfigManager().fetchConfig(BaseApplication.getAppContext(), ready -> done[0] = ready);
        TestSupport.waitFor(() -> done[0]);
    }

    /**
     * Calls the stand-in server directly as the app's user (the token the app stored; a new user
     * when it has none yet, whose token the app then keeps).
     */
    protected JSONObject serverCall(String path, String... form) throws Exception {
        JSONObject json = TestSupport.serverCall(server.baseUrl(), PrefStringCache.getValue(), path, form);
        if (!json.optString("authorizeToken").isEmpty()) {
            PrefStringCache.setValue(json.getString("authorizeToken"));
        }
        return json;
    }

    /** Buys the 10-credit product through the stand-in's trade and purchase callback. */
    protected void buyCredits() throws Exception {
        String trade = serverCall("/api/trade", "vendor", "google", "amount", "99",
                "trades", "[{\"productId\":1,\"productCode\":\"credits_10\",\"quantity\":1}]")
                .getJSONObject("data").getString("transactionId");
        serverCall("/callback/payment/google", "signature", "test", "purchaseData",
                new JSONObject().put("productId", "credits_10").put("obfuscatedProfileId", trade).toString());
    }

    /** Asks a question on the server and polls until its answer is stored there. */
    protected void askOnServer(String question) throws Exception {
        int chatId = serverCall("/api/question", "content", question).getJSONObject("data").getJSONObject("chat").getInt("chatId");
        while (serverCall("/api/reply?chatId=" + chatId).getJSONObject("data").getInt("status") == 0) {
            Thread.sleep(10);
        }
    }

    /** Waits until the app starts another activity and returns its intent. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf((android.app.Application) BaseApplication.getAppContext()).getNextStartedActivity()) != null);
        return next[0];
    }
}
