/*
 * Runs the settings panel once per entry of two parallel arrays: each run launches it, waits a
 * second, checks that the blank area's alpha is 0.6, then clicks a row or presses back, and
 * expects the panel to finish only after another second.
 */
package ai.chat.app.controller.activity.chat.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ai.chat.app.AppTest;
import ai.chat.app.TestSupport;
import ai.chat.app.controller.activity.feedback.FeedbackActivity;
import ai.chat.app.controller.activity.user.agreement.AgreementActivity;
import ai.chat.app.controller.activity.user.policy.PolicyActivity;
import ai.chat.sky.R;

public class SettingActivityTest extends AppTest {

    @Test
    public void panelSlidesInEachRowOpensItsScreenAndDimOrBackCloses() {
        // Entries pair by index: a row of 0 means press back instead of clicking, and a null
        // screen means no started activity is checked, as for the blank area and for back.
        int[] rows = {R.id.chat_setting_feedback, R.id.chat_user_agreement, R.id.chat_setting_privacy_agreement, R.id.li_blank, 0};
        Class<?>[] screens = {FeedbackActivity.class, AgreementActivity.class, PolicyActivity.class, null, null};
        for (int i = 0; i < rows.length; i++) {
            SettingActivity panel = launch(SettingActivity.class).get();
            TestSupport.idle(1000);
            assertEquals(0.6f, panel.findViewById(R.id.li_blank).getAlpha(), 0.01f);
            if (rows[i] != 0) {
                panel.findViewById(rows[i]).performClick();
            } else {
                panel.onBackPressed();
            }
            if (screens[i] != null) {
                assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
            }
            assertFalse(panel.isFinishing());
            TestSupport.idle(1000);
            assertTrue(panel.isFinishing());
        }
    }
}
