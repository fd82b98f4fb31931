/*
 * Tests the guide. The next control turns the pager, and the start button opens the chat, finishes
 * the guide and marks the guide as shown in the app prefs.
 */
package ai.chat.app.controller.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import ai.chat.app.AppTest;
import ai.chat.app.TestSupport;
import ai.chat.app.controller.activity.chat.ChatActivity;
import ai.chat.sky.R;
import app.util.PrefsProvider;

public class GuideActivityTest extends AppTest {

    @Test
    public void nextTurnsThePagesAndTheStartButtonOpensTheChatForGood() {
        GuideActivity guide = launch(GuideActivity.class).get();
        ViewPager pager = guide.findViewById(R.id.viewPage);
        View next = guide.findViewById(R.id.act_sign_next_register);
        // Three clicks expect pages 1, 2 and 2, so the third click leaves the pager on page 2.
        // Each click is followed by 600 ms of idle so the page change can settle.
        for (int expected : new int[]{1, 2, 2}) {
            next.performClick();
            TestSupport.idle(600);
            assertEquals(expected, pager.getCurrentItem());
        }
        assertFalse(PrefsProvider.getAppPrefs().isAppGuideShown());

        guide.findViewById(R.id.act_sign_in_register).performClick();
        assertEquals(ChatActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertTrue(PrefsProvider.getAppPrefs().isAppGuideShown());
    }
}
