/*
 * Tests the dialog layer: the update dialog that a newer config version brings up, the loading
 * dialog of a request, priority between DialogController dialogs, and dialogs opened or closed by
 * server replies. serveNewerVersion rewrites the config into a temp file, restarts the test server
 * on it and fetches the config again, so the next launched screen sees the new version.
 * updateDialog waits, then returns the update fragment's view only while its dialog is showing, so
 * null means no dialog is up. sendToMock points the HTTP client at a MockWebServer holding the
 * given replies and sends one request from a new FeedbackActivity.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelnoren.http.client.HttpClientConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ai.chat.app.AppTest;
import ai.chat.app.TestSupport;
import ai.chat.app.controller.base.BaseCheckVersionActivity;
import ai.chat.app.controller.activity.feedback.FeedbackActivity;
import ai.chat.app.controller.activity.guide.GuideActivity;
import ai.chat.sky.R;
import app.settings.HttpLoadingMode;
import app.settings.HttpMethod;
import cache.StatefulCache;
import http.HttpClientHolder;
import net.jalvovia.HttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class DialogLayerTest extends AppTest {

    /** Serves a config whose newest version is the given one, in the given update mode. */
    private void serveNewerVersion(String version, int updateMode) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/config.json").toPath()), StandardCharsets.UTF_8));
        // Only the newest version's androidVersion and explain, and checkUpdate, change; the rest
        // of config.json is kept.
        config.getJSONObject("lastest").put("androidVersion", version).put("explain", "Version 1.0.3 is out.");
        config.put("checkUpdate", updateMode);
        File file = File.createTempFile("config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        // The server is replaced, so the inherited server field refers to the new one for later
        // checks such as baseUrl.
        server.stop();
        server = TestSupport.startServer(file.getPath());
        fetchConfig();
    }

    private static View updateDialog(GuideActivity guide) {
        TestSupport.idle(500);
        DialogFragment dialog = (DialogFragment) guide.getSupportFragmentManager().findFragmentByTag("AppNewVersionHintPanelDialog");
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog.getView() : null;
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogOncePerProcessAndOnlyAnOptionalOneCloses() throws Exception {
        serveNewerVersion("1.0.3", 2);
        GuideActivity guide = launch(GuideActivity.class).get();
        View panel = updateDialog(guide);
        assertEquals("Version 1.0.3 is out.", ((TextView) panel.findViewById(R.id.content)).getText().toString());
        // Mode 2 hides the close button, and a click on the panel itself leaves the dialog up.
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.closeView).getVisibility());
        panel.performClick();
        assertNotNull(updateDialog(guide));
        panel.findViewById(R.id.confirm_btn).performClick();
        Intent update = nextStarted();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        // The update URL comes from the config's newest-version url, which StubServer makes
        // absolute.
        assertEquals(server.baseUrl() + "/pages/update.html", update.getDataString());
        assertNotNull(updateDialog(guide));
        // A second guide launched in the same process gets no dialog, so the dialog shows once per
        // process.
        assertEquals(null, updateDialog(launch(GuideActivity.class).get()));

        // Resetting app state lets the dialog show again for the mode 1 half of the test.
        TestSupport.resetAppState();
        serveNewerVersion("1.0.3", 1);
        GuideActivity other = launch(GuideActivity.class).get();
        panel = updateDialog(other);
        // Mode 1 shows the close button, and both that button and a click on the panel close the
        // dialog.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.closeView).getVisibility());
        panel.findViewById(R.id.closeView).performClick();
        assertEquals(null, updateDialog(other));
        // Setting versionCheckPending makes the next launched screen check the version again.
        BaseCheckVersionActivity.versionCheckPending = true;
        GuideActivity third = launch(GuideActivity.class).get();
        updateDialog(third).performClick();
        assertEquals(null, updateDialog(third));
    }

    @Test
    public void aVersionWithFewerPartsCanStillBeNewer() throws Exception {
        // A two-part version still counts as newer, so the comparison does not need the same
        // number of parts on both sides.
        serveNewerVersion("1.1", 1);
        assertNotNull(updateDialog(launch(GuideActivity.class).get()));
    }

    @Test
    public void aDefaultLoadingRequestShowsThenClosesTheLoadingDialog() {
        FeedbackActivity form = launch(FeedbackActivity.class).get();
        ((EditText) form.findViewById(R.id.feedback_text)).setText("loading?");
        form.findViewById(R.id.feedback_send).performClick();
        TestSupport.waitFor(form::isFinishing);
        // getShownDialogs lists every dialog shown so far; the loading dialog is picked out by its
        // loading image view and must be closed once the form has finished.
        Dialog loading = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.findViewById(R.id.loadingDialog_iv_loading) != null).findFirst().get();
        assertFalse(loading.isShowing());
    }

    @Test
    public void aCriticalDialogClosesALowerOneWaitingInThePendingSlot() {
        GuideActivity guide = launch(GuideActivity.class).get();
        DialogController notice = DialogController.createWithMessage(CancelMode.Cancelable, guide, "notice", R.string.confirm, null).setPriority(150);
        notice.show();
        assertTrue(notice.isActive());
        // A priority-400 dialog shown while the priority-150 notice is active leaves the notice
        // inactive.
        DialogController.createWithMessage(CancelMode.UnCancelable, guide, "critical", R.string.confirm, null).setPriority(400).show();
        assertFalse(notice.isActive());
    }

    /**
     * Sends /api/user from a new screen to a mock server giving these replies; returns the
     * server and what the request ended with (1 for success, else the error code).
     */
    private MockWebServer sendToMock(HttpLoadingMode loading, int[] ended, String... replies) throws Exception {
        // Replies are queued before start and served in order, one per request.
        MockWebServer mock = new MockWebServer();
        for (String reply : replies) {
            mock.enqueue(new MockResponse().setBody(reply));
        }
        mock.start();
        String url = mock.url("/").toString();
        HttpClientHolder.init(new HttpClientConfig().withBaseUrl(url.substring(0, url.length() - 1)).withCache(new StatefulCache()));
        // The request's context is a newly launched FeedbackActivity, which gives the dialogs a
        // screen to appear on.
        new HttpClient.Builder(launch(FeedbackActivity.class).get(), new HttpClient.JsonObjectCallback() {
            @Override
            protected void onSuccess(Object data) {
                ended[0] = 1;
            }

            @Override
            protected void onError(int code, String message) {
                ended[0] = code;
            }
        }).setTag("/api/user").setMethod(HttpMethod.GET).setLoadingMode(loading).create().execute();
        // ended[0] stays 0 until a callback runs, so an error code of 0 would never end the wait.
        TestSupport.waitFor(() -> ended[0] != 0);
        return mock;
    }

    @Test
    public void aResentRequestClosesItsLoadingDialog() throws Exception {
        int[] ended = {0};
        // A 100001 reply makes the client resend the request, and the loading dialog must be
        // closed once the resent request succeeds.
        sendToMock(HttpLoadingMode.HTTP_LOADING_DEFAULT, ended, "{\"errno\":100001,\"error\":\"sign expired\"}", "{\"errno\":0,\"data\":{}}").shutdown();
        assertEquals(1, ended[0]);
        TestSupport.idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void errno340001ShowsTheServersTextInAConfirmDialog() throws Exception {
        int[] error = {0};
        // errno 340001 ends the request with an error and opens a dialog showing the server's
        // error text; its confirm button closes that dialog.
        MockWebServer mock = sendToMock(HttpLoadingMode.HTTP_LOADING_NONE, error, "{\"errno\":340001,\"error\":\"Service paused for maintenance\"}");
        try {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Service paused for maintenance", ((TextView) dialog.findViewById(R.id.universalDialog_tv_content)).getText().toString());
            dialog.findViewById(R.id.universalDialog_tv_confirm).performClick();
            TestSupport.idle(100);
            assertFalse(dialog.isShowing());
        } finally {
            mock.shutdown();
        }
    }
}
