/*
 * Lists the display operations the chat presenter drives; as a MainThreadExecutor the view also
 * supplies the activity and a post method, and the nested helper gives showDraft a default
 * argument.
 */
package chat.flow;

import ai.chat.app.controller.activity.chat.ChatsEntity;

import app.ui.MainThreadExecutor;

import java.util.ArrayList;

public interface ChatView extends MainThreadExecutor {

    void showDraft(String text);

    void showPendingQuestion(String text);

    void showLoginPrompt();

    void showChatList(ArrayList chats, ArrayList savedChats);

    void showMessage(String message);

    void appendChat(ChatsEntity chat);

    void showReplyStatus(ChatsEntity chat, int status);

    void showInsufficientIntegral();

    void resetView();

    void showUserIntegral();

    abstract class ChatViewDefaultsKt {
        public static void showDraft(ChatView view, String text, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: restSendUI");
            } else {
                // Bit 1 of the mask marks text as omitted and replaces it with an empty string; a
                // non-null superCall throws instead.
                if ((mask & 1) != 0) {
                    text = "";
                }

                view.showDraft(text);
            }
        }
    }
}
