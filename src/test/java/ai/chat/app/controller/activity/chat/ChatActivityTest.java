/*
 * Exercises ChatActivity end to end against the stub server: history, suggestions, balance and
 * question cost, sending, refused and failed questions, copying, navigation, and the double-back
 * exit. Most tests first call fetchConfig so the app prefs hold the config the chat reads.
 * openChat then waits until the user id is no longer "0", which means the user has been loaded
 * from the server. Server-side state is arranged through AppTest's direct calls before or during
 * the activity's life: buyCredits gives 10 credits, and askOnServer spends one question. The
 * screen is read back as the visible texts under the recycler, so hidden or empty views never
 * count as rows.
 */
package ai.chat.app.controller.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ai.chat.app.AppTest;
import ai.chat.app.TestSupport;
import ai.chat.app.controller.activity.chat.recharge.RechargeActivity;
import ai.chat.app.controller.activity.chat.setting.SettingActivity;
import ai.chat.sky.R;
import app.util.PrefsProvider;

public class ChatActivityTest extends AppTest {

    /**
     * Searches from the window's decor view, so any view in the window is found by id.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Casts to TextView, which also covers EditText. That is why chat_edit can be read with this
     * helper.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Only visible, non-empty texts are returned, in layout order. A row that is hidden or removed
     * drops out of the list.
     */
    private static List<String> rows(ChatActivity chat) {
        return TestSupport.visibleTexts(chat.findViewById(R.id.chat_recycler));
    }

    private static ChatActivity openChat() {
        ChatActivity chat = launch(ChatActivity.class).get();
        // Waits only for the user to load, not for history or suggestions. Callers wait for the
        // rows they need.
        TestSupport.waitFor(ChatActivityTest::synced);
        return chat;
    }

    /** The app has loaded the user from the server. */
    private static boolean synced() {
        // "0" is the id the app holds before the server's user has been loaded.
        return !PrefsProvider.getUserPrefs().getUserId().equals("0");
    }

    private static void send(ChatActivity chat, String question) {
        ((EditText) chat.findViewById(R.id.chat_edit)).setText(question);
        chat.findViewById(R.id.chat_send).performClick();
    }

    private static String answerTo(String question) {
        // The stub server answers with the question echoed in this form. Rows are matched by
        // prefix because the answer row may carry more text.
        return "You asked: \"" + question + "\"";
    }

    @Test
    public void showsHistorySuggestionsBalanceAndCost() throws Exception {
        fetchConfig();
        buyCredits();
        askOnServer("why is the sky blue");
        ChatActivity chat = openChat();
        // Rows arrive asynchronously, so the test waits until more than three texts show before
        // reading them once.
        TestSupport.waitFor(() -> rows(chat).size() > 3);
        List<String> rows = rows(chat);
        assertTrue(rows.contains("why is the sky blue"));
        assertTrue(rows.stream().anyMatch(row -> row.startsWith(answerTo("why is the sky blue"))));
        assertTrue(rows.containsAll(List.of("Try asking", "Write a short poem about spring", "Explain black holes in three sentences")));
        // 10 credits bought minus the 2 spent by askOnServer leaves 8.
        TestSupport.waitFor(() -> text(chat, R.id.integral_text).equals("8"));
        // The send button shows the cost of one question, which is 2 with this config.
        assertEquals("2", text(chat.findViewById(R.id.chat_input), R.id.chat_send_text));
    }

    /**
     * The qualifier sets the device locale, so the suggestions must come in the zh-TW texts of the
     * config.
     */
    @Test
    @Config(qualifiers = "zh-rTW")
    public void onATraditionalChinesePhoneTheSuggestionsFollowItsLanguage() {
        fetchConfig();
        ChatActivity chat = openChat();
        TestSupport.waitFor(() -> rows(chat).contains("你可以這樣問"));
        assertTrue(rows(chat).containsAll(List.of("幫我寫一首關於春天的詩", "用三句話解釋黑洞")));
    }

    @Test
    public void tappingASuggestionPutsItInTheInput() {
        fetchConfig();
        ChatActivity chat = openChat();
        // Clicks the text's parent, which is the suggestion's row view.
        TestSupport.waitFor(() -> !rows(chat).isEmpty());
        ((View) TestSupport.findText(chat.findViewById(R.id.chat_recycler), "Explain black holes in three sentences").getParent()).performClick();
        EditText edit = chat.findViewById(R.id.chat_edit);
        assertEquals("Explain black holes in three sentences", edit.getText().toString());
        // The cursor is placed at the end of the inserted text, not left at 0.
        assertEquals(edit.length(), edit.getSelectionStart());
    }

    @Test
    public void typingDropsLeadingSpacesButKeepsTheSpaceBetweenWords() {
        fetchConfig();
        EditText edit = openChat().findViewById(R.id.chat_edit);
        // Worked case: " how " loses its leading space and keeps the trailing one, and then
        // appending "far" gives "how far".
        edit.setText(" how ");
        edit.append("far");
        assertEquals("how far", edit.getText().toString());
    }

    @Test
    public void withNoRowsYetAQuestionThatCannotBeAskedGoesBackIntoTheInput() {
        // No fetchConfig here. The limit and a cost of 2 are set directly, and the user starts
        // with 0 credits.
        PrefsProvider.getAppPrefs().setChatInputMaxLimit(300);
        PrefsProvider.getAppPrefs().setQuestionIntegral(2);
        ChatActivity chat = openChat();
        TestSupport.idle(600);
        send(chat, "no credits yet");
        // 0 credits cannot cover 2, so the tap opens recharge and leaves the question in the
        // input.
        assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("no credits yet", text(chat, R.id.chat_edit));

        // Only the local balance is raised. The server still holds 0, so it refuses the question
        // and the text comes back.
        PrefsProvider.getUserPrefs().setIntegral(10);
        TestSupport.idle(600);
        send(chat, "refused question");
        TestSupport.waitFor(() -> text(chat, R.id.chat_edit).equals("refused question"));
        // With no config fetched and no history, nothing has been added to the list.
        assertTrue(rows(chat).isEmpty());
    }

    @Test
    public void sendAsksWhenCreditsCoverTheCostAndShowsThePolledAnswer() throws Exception {
        fetchConfig();
        ActivityController<ChatActivity> controller = launch(ChatActivity.class);
        ChatActivity chat = controller.get();
        TestSupport.waitFor(ChatActivityTest::synced);

        // A whitespace-only question starts nothing and shows no waiting indicator.
        send(chat, "   ");
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_send_login).getVisibility());

        // Lets 600 ms of looper time pass between taps on send, and every later send in these
        // tests is spaced the same way.
        TestSupport.idle(600);
        send(chat, "how far is the moon");
        assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("how far is the moon", text(chat, R.id.chat_edit));

        buyCredits();
        // Pausing and resuming makes the chat show the server's new balance of 10.
        controller.pause().resume();
        TestSupport.waitFor(() -> text(chat, R.id.integral_text).equals("10"));
        TestSupport.idle(600);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) chat.findViewById(R.id.chat_recycler)).getAdapter();
        List<Integer> inserted = new ArrayList<>();
        // Records the adapter's view type at the first position of each insertion, in order.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(adapter.getItemViewType(start));
            }
        });
        send(chat, "how far is the moon");
        // The input clears and chat_send_login shows as soon as the question is sent, before the
        // answer arrives.
        assertEquals("", text(chat, R.id.chat_edit));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_send_login).getVisibility());
        TestSupport.waitFor(() -> rows(chat).stream().anyMatch(row -> row.startsWith(answerTo("how far is the moon"))));
        // Exactly three insertions happen, with view types 2, 3 and 4 in that order.
        assertEquals(List.of(2, 3, 4), inserted);
        assertTrue(rows(chat).contains("how far is the moon"));
        assertFalse(rows(chat).contains("Thinking…"));
        assertEquals(View.GONE, chat.findViewById(R.id.chat_send_login).getVisibility());
        // 10 minus the 2 for this question gives 8.
        assertEquals("8", text(chat, R.id.integral_text));
    }

    @Test
    public void aRefusedOrFailedQuestionGoesBackIntoTheInput() throws Exception {
        fetchConfig();
        ActivityController<ChatActivity> controller = launch(ChatActivity.class);
        ChatActivity chat = controller.get();
        TestSupport.waitFor(ChatActivityTest::synced);
        buyCredits();
        controller.pause().resume();
        TestSupport.waitFor(() -> text(chat, R.id.integral_text).equals("10"));
        // Five questions at 2 credits each spend all 10 on the server, while the app still shows
        // 10. The app therefore sends, and the server refuses.
        for (int i = 0; i < 5; i++) {
            askOnServer("spent elsewhere " + i);
        }
        send(chat, "refused question");
        TestSupport.waitFor(() -> text(chat, R.id.chat_edit).equals("refused question"));
        assertTrue(TestSupport.lastToast().startsWith("Not enough credits"));

        // With the server down, the request fails. The local balance is set to 10 so the app tries
        // to send rather than opening recharge.
        server.stop();
        PrefsProvider.getUserPrefs().setIntegral(10);
        TestSupport.idle(600);
        send(chat, "failed question");
        TestSupport.waitFor(() -> text(chat, R.id.chat_edit).equals("failed question")
                && "The network is busy, please try again.".equals(TestSupport.lastToast()));
    }

    @Test
    public void aQuestionStillWaitingForItsAnswerGetsItAfterTheHistoryLoads() throws Exception {
        fetchConfig();
        buyCredits();
        // Posted without polling, so this question is still waiting for its answer when the chat
        // opens.
        serverCall("/api/question", "content", "still thinking");
        ChatActivity chat = launch(ChatActivity.class).get();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) chat.findViewById(R.id.chat_recycler)).getAdapter();
        List<Integer> removed = new ArrayList<>();
        // Records the start of every removal. The test then expects none while the waiting
        // question gets its answer.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed.add(start);
            }
        });
        TestSupport.waitFor(() -> rows(chat).stream().anyMatch(row -> row.startsWith(answerTo("still thinking"))));
        assertTrue(rows(chat).contains("still thinking"));
        assertEquals(List.of(), removed);
    }

    @Test
    public void copyPutsTheAnswerOnTheClipboard() throws Exception {
        fetchConfig();
        buyCredits();
        askOnServer("copy this answer");
        ChatActivity chat = openChat();
        TestSupport.waitFor(() -> rows(chat).stream().anyMatch(row -> row.startsWith(answerTo("copy this answer"))));
        // Finds the answer's text view by its exact full text, which is taken from the visible
        // rows.
        TextView answer = TestSupport.findText(chat.findViewById(R.id.chat_recycler),
                rows(chat).stream().filter(row -> row.startsWith(answerTo("copy this answer"))).findFirst().get());
        ((View) answer.getParent()).findViewById(R.id.chat_collect_copy).performClick();
        // The clip must hold the same text the answer row shows.
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(answer.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", TestSupport.lastToast());
    }

    @Test
    public void settingsAndRechargeOpenAndAPaidRechargeSyncsTheBalanceLater() throws Exception {
        // Needs no config: the buttons are tested only for the activities they start.
        ChatActivity chat = openChat();
        chat.findViewById(R.id.chat_setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        chat.findViewById(R.id.chat_recharge).performClick();
        Intent recharge = nextStarted();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());

        buyCredits();
        // Delivers RESULT_OK to the chat as if the recharge sheet had returned.
        shadowOf(chat).receiveResult(recharge, Activity.RESULT_OK, new Intent());
        TestSupport.idle(1000);
        // A second after the result, the balance still reads 0. The test then waits until it
        // reaches the server's 10.
        assertEquals("0", text(chat, R.id.integral_text));
        TestSupport.waitFor(() -> text(chat, R.id.integral_text).equals("10"));
    }

    @Test
    public void backTwiceLeavesTheApp() {
        ChatActivity chat = openChat();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only warns. resetAppState zeroes the stored last-press time, so a press
        // from an earlier test cannot count here.
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(chat.isFinishing());
        assertEquals("Press Back again to leave", TestSupport.lastToast());
        // Half a second between the presses is still short enough for the second press to leave.
        TestSupport.idle(500);
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(chat.isFinishing());
    }
}
