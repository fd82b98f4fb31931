/*
 * Tests the feedback form against the app test server. The character counter and the send button
 * follow the text, and a send posts the text, closes the form and shows a thank-you toast. A
 * failed send keeps the form open with its text, and the presenter receives the lifecycle calls in
 * order.
 */
package ai.chat.app.controller.activity.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ai.chat.app.AppTest;
import ai.chat.app.TestSupport;
import ai.chat.app.controller.base.AbsMVPFrameActivity;
import ai.chat.app.controller.base.Presenter;
import ai.chat.sky.R;

public class FeedbackActivityTest extends AppTest {

    @Test
    public void countsCharactersRefusesEmptyInputAndSendsTheText() {
        FeedbackActivity form = launch(FeedbackActivity.class).get();
        EditText input = form.findViewById(R.id.feedback_text);
        TextView counter = form.findViewById(R.id.feedback_number);
        assertEquals("0/500", counter.getText().toString());
        assertFalse(form.findViewById(R.id.feedback_send).isEnabled());

        input.setText("x".repeat(501));
        assertEquals("501/500", counter.getText().toString());
        // Indices 0 to 3 cover "501", the count part of the counter; over the limit that part
        // carries a span of color 0xffff583c.
        assertEquals(0xffff583c, ((Spanned) counter.getText()).getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor());
        input.setText("");
        assertFalse(form.findViewById(R.id.feedback_send).isEnabled());

        input.setText("Please add dark mode");
        // This text is twenty characters, so the counter reads 20/500 and send is enabled.
        assertEquals("20/500", counter.getText().toString());
        assertTrue(form.findViewById(R.id.feedback_send).isEnabled());
        form.findViewById(R.id.feedback_send).performClick();
        // The send is asynchronous and the form finishes after a successful send, so waiting on
        // isFinishing also waits for the reply.
        TestSupport.waitFor(form::isFinishing);
        assertEquals(List.of("Please add dark mode"), server.feedback());
        assertEquals("Thank you, your feedback was sent.", TestSupport.lastToast());
    }

    @Test
    public void aFailedSendKeepsTheText() {
        FeedbackActivity form = launch(FeedbackActivity.class).get();
        // With the server stopped the request cannot connect, so it ends in the failure toast and
        // the form stays open.
        server.stop();
        ((EditText) form.findViewById(R.id.feedback_text)).setText("lost?");
        form.findViewById(R.id.feedback_send).performClick();
        TestSupport.waitFor(() -> "The feedback could not be sent.".equals(TestSupport.lastToast()));
        assertFalse(form.isFinishing());
        assertEquals("lost?", ((EditText) form.findViewById(R.id.feedback_text)).getText().toString());
    }

    @Test
    public void thePresenterHearsPauseStopAndDestroyAsTheyHappen() throws Exception {
        ActivityController<FeedbackActivity> controller = launch(FeedbackActivity.class);
        List<String> heard = new ArrayList<>();
        // getDeclaredField only sees fields declared on the class itself, so the lookup goes to
        // AbsMVPFrameActivity rather than FeedbackActivity.
        Field presenter = AbsMVPFrameActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        presenter.set(controller.get(), new Presenter() {
            @Override
            protected void onPause() {
                heard.add("pause");
            }

            @Override
            protected void onStop() {
                heard.add("stop");
            }

            @Override
            protected void onDestroy() {
                heard.add("destroy");
            }
        });
        // The controller drives the lifecycle in this order, and the list must record the calls in
        // the same order.
        controller.pause().stop().destroy();
        assertEquals(List.of("pause", "stop", "destroy"), heard);
    }
}
