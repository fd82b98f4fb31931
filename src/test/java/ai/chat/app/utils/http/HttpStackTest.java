/*
 * Drives requests built with HttpClient.Builder against either StubServer or an OkHttp
 * MockWebServer, and checks what reaches the server and what reaches the callback. When a
 * MockWebServer is used, it is set as the client's base URL. Recorder captures each callback's
 * result and whether it ran on the main looper. send builds and fires a request with no loading
 * dialog, and sendAndWait also polls until the Recorder is done. Mock-backed tests queue their
 * replies before sending because the mock serves them in order, and tearDown shuts the mock and
 * resets app state after each test.
 */
package ai.chat.app.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.airbnb.lottie.RequestSigner;
import com.pelnoren.http.client.HttpClientConfig;

import java.util.HashMap;

import ai.chat.app.TestSupport;
import ai.chat.app.controller.BaseApplication;
import app.network.PrefStringCache;
import app.settings.HttpLoadingMode;
import app.settings.HttpMethod;
import app.util.PrefsProvider;
import cache.StatefulCache;
import http.HttpClientHolder;
import net.jalvovia.HttpClient;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * This class does not extend AppTest; each test starts its own StubServer or MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpStackTest {
    /**
     * Set only by useMockServer; tearDown shuts it down when it is set.
     */
    private MockWebServer mock;

    /** Records what a request's callback heard, and whether it heard it on the main thread. */
    private static final class Recorder extends HttpClient.JsonCallback {
        final boolean nullParse;
        volatile JSONObject data;
        volatile Integer error;
        volatile boolean onMain;

        Recorder(boolean nullParse) {
            this.nullParse = nullParse;
        }

        @Override
        protected Object parseData(JSONObject response) {
            // With nullParse the parse yields null, which the client reports as error 101 (see
            // failuresReachOnErrorWithTheirCodes).
            return nullParse ? null : response;
        }

        @Override
        protected void onSuccess(Object parsed) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            data = (JSONObject) parsed;
        }

        @Override
        protected void onError(int code, String message) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            error = code;
        }

        /**
         * Done once either callback has stored something; a success whose parsed value is null
         * would not count.
         */
        boolean done() {
            return data != null || error != null;
        }
    }

    private static Recorder send(String path, HttpMethod method, boolean retryEnabled, boolean nullParse, String... params) {
        Recorder recorder = new Recorder(nullParse);
        HashMap<String, String> map = new HashMap<>();
        // params are read as key, value pairs, so "content", "what is rain" gives {content=what is
        // rain}; an odd count throws on params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        new HttpClient.Builder(BaseApplication.getAppContext(), recorder).setTag(path).setMethod(method)
                .setLoadingMode(HttpLoadingMode.HTTP_LOADING_NONE).setParams(map).setRetryEnabled(retryEnabled)
                .create().execute();
        return recorder;
    }

    private static Recorder sendAndWait(String path, HttpMethod method, String... params) {
        Recorder recorder = send(path, method, true, false, params);
        TestSupport.waitFor(recorder::done);
        return recorder;
    }

    private void useMockServer() throws Exception {
        mock = new MockWebServer();
        mock.start();
        String url = mock.url("/").toString();
        // mock.url("/") ends in a slash, which is cut off so that request paths such as /api/user
        // join the base without a double slash.
        HttpClientHolder.init(new HttpClientConfig().withBaseUrl(url.substring(0, url.length() - 1)).withCache(new StatefulCache()));
    }

    private void enqueue(String body) {
        mock.enqueue(new MockResponse().setBody(body));
    }

    private static String sign(RecordedRequest request) {
        return request.getRequestUrl().queryParameter("_sign");
    }

    @After
    public void tearDown() throws Exception {
        if (mock != null) {
            mock.shutdown();
        }
        TestSupport.resetAppState();
    }

    @Test
    public void getAndPostReachTheStandInServerAndTheTokenComesBack() throws Exception {
        StubServer server = TestSupport.startServer("stubs/server/config.json");
        try {
            // The first request carries no token, so StubServer makes a new user and returns its
            // token in authorizeToken; a non-empty PrefStringCache shows the client kept that
            // token.
            Recorder user = sendAndWait("/api/user", HttpMethod.GET);
            assertTrue(user.onMain);
            String userId = user.data.getString("userId");
            assertFalse(PrefStringCache.getValue().isEmpty());

            Recorder question = sendAndWait("/api/question", HttpMethod.POST, "content", "what is rain");
            // A new StubServer user has no credits, so the question is refused with
            // ERRNO_NO_CREDITS.
            assertEquals(StubServer.ERRNO_NO_CREDITS, (int) question.error);
            assertTrue(question.onMain);

            // The same userId shows the saved token went back to the server: StubServer URL-safe
            // Base64-decodes the authorize-token header and looks the user up by the result.
            assertEquals(userId, sendAndWait("/api/user", HttpMethod.GET).data.getString("userId"));
            assertEquals(0, server.credits(userId));
            // Every StubServer envelope carries serverTimeMs, and the client keeps a non-zero time
            // difference derived from it.
            assertTrue(PrefsProvider.getAppPrefs().getServerDifferenceMillis() != 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void errno100001ResendsOnceReSigned() throws Exception {
        useMockServer();
        enqueue("{\"errno\":100001,\"error\":\"sign expired\"}");
        enqueue("{\"errno\":0,\"data\":{\"ok\":1}}");
        Recorder recorder = sendAndWait("/api/user", HttpMethod.GET, "a", "1");
        assertEquals(1, recorder.data.getInt("ok"));
        // Two requests reach the mock: the 100001 reply makes the client send once more,
        // re-signed, and the second reply succeeds.
        assertEquals(2, mock.getRequestCount());
        RecordedRequest first = mock.takeRequest();
        assertEquals(16, sign(first).length());
        assertEquals("en", first.getHeader("cli-app-lang"));
        assertEquals(16, sign(mock.takeRequest()).length());
    }

    @Test
    public void errno100015Then100017SwitchTheSigner() throws Exception {
        useMockServer();
        enqueue("{\"errno\":100015,\"error\":\"\"}");
        enqueue("{\"errno\":0,\"data\":{}}");
        sendAndWait("/api/user", HttpMethod.GET, "a", "1");
        assertEquals(16, sign(mock.takeRequest()).length());
        HttpUrl resent = mock.takeRequest().getRequestUrl();
        HashMap<String, String> params = new HashMap<>();
        params.put("a", "1");
        // Recomputes the signature with RequestSigner from the resent request's own _time and the
        // same method, path and params; a match shows that the resend after 100015 was signed this
        // way.
        String bySigner = new RequestSigner().sign(null, params, Long.parseLong(resent.queryParameter("_time")), "GET", "/api/user", "1.0.2");
        assertEquals(bySigner, resent.queryParameter("_sign"));

        enqueue("{\"errno\":100017,\"error\":\"\"}");
        enqueue("{\"errno\":0,\"data\":{}}");
        sendAndWait("/api/user", HttpMethod.GET, "a", "1");
        // After the 100017 round, both the request and its resend carry 32-character signatures
        // that differ from the RequestSigner one.
        assertEquals(32, sign(mock.takeRequest()).length());
        String bySignParams = sign(mock.takeRequest());
        assertEquals(32, bySignParams.length());
        assertNotEquals(bySigner, bySignParams);
    }

    @Test
    public void failuresReachOnErrorWithTheirCodes() throws Exception {
        useMockServer();
        enqueue("{\"errno\":0,\"data\":{}}");
        Recorder nullParse = send("/api/reply", HttpMethod.GET, true, true);
        TestSupport.waitFor(nullParse::done);
        // A success envelope whose parse gives null ends in onError with code 101.
        assertEquals(101, (int) nullParse.error);

        mock.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        Recorder transport = send("/api/user", HttpMethod.GET, true, false);
        TestSupport.waitFor(transport::done);
        // A connection dropped at the start and one dropped mid-body both end with code 4.
        assertEquals(4, (int) transport.error);

        mock.enqueue(new MockResponse().setBody("{\"errno\":0,\"data\":{}}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        Recorder cut = send("/api/user", HttpMethod.GET, true, false);
        TestSupport.waitFor(cut::done);
        assertEquals(4, (int) cut.error);

        // The one-second body delay keeps the first /api/chats request in flight while an
        // identical retry-disabled request is sent; that duplicate ends with code 5 while the
        // first succeeds.
        mock.enqueue(new MockResponse().setBody("{\"errno\":0,\"data\":{}}").setBodyDelay(1, java.util.concurrent.TimeUnit.SECONDS));
        Recorder first = send("/api/chats", HttpMethod.GET, false, false);
        Recorder duplicate = send("/api/chats", HttpMethod.GET, false, false);
        TestSupport.waitFor(() -> first.done() && duplicate.done());
        assertEquals(5, (int) duplicate.error);
        assertTrue(first.data != null);
    }
}
