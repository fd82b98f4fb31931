/*
 * Checks that the agreement and policy screens load the page URLs from the fetched config into
 * their web view, and that the back control finishes the screen.
 */
package ai.chat.app.controller.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

import ai.chat.app.AppTest;
import ai.chat.app.controller.activity.user.agreement.AgreementActivity;
import ai.chat.app.controller.activity.user.policy.PolicyActivity;
import ai.chat.sky.R;

public class PageActivityTest extends AppTest {

    @Test
    public void agreementAndPolicyLoadTheConfigsPagesAndBackCloses() {
        // StubServer prefixes any config URL starting with "/" with its own base URL, so the
        // expected URLs are built from server.baseUrl().
        fetchConfig();
        AgreementActivity agreement = launch(AgreementActivity.class).get();
        assertEquals(server.baseUrl() + "/pages/agreement.html", shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());
        PolicyActivity policy = launch(PolicyActivity.class).get();
        assertEquals(server.baseUrl() + "/pages/privacy.html", shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadedUrl());
        policy.findViewById(R.id.web_back).performClick();
        assertTrue(policy.isFinishing());
    }
}
