package ai.chat.app.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import ai.chat.app.AppTest;
import ai.chat.app.TestSupport;
import ai.chat.app.controller.activity.chat.ChatActivity;
import ai.chat.app.controller.activity.guide.GuideActivity;
import ai.chat.sky.R;
import app.util.PrefsProvider;

public class MainActivityTest extends AppTest {

    @Test
    public void splashFetchesTheConfigThenOpensTheGuideFirstAndTheChatAfter() throws Exception {
        MainActivity splash = launch(MainActivity.class).get();
        assertEquals("1.0.2", ((TextView) splash.findViewById(R.id.act_main_version)).getText().toString());
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(2, PrefsProvider.getAppPrefs().getQuestionIntegral());
        assertEquals(1, PrefsProvider.getAppPrefs().getConfigMessages().size());
        assertEquals("1.0.2", PrefsProvider.getAppPrefs().getConfigVersion().getAndroidVersion());
        TestSupport.resetAppState();
        assertEquals(1, PrefsProvider.getAppPrefs().getConfigMessages().size());

        PrefsProvider.getAppPrefs().markAppGuideShown();
        launch(MainActivity.class);
        assertEquals(ChatActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
