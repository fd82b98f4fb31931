/*
 * Extends Presenter with the two user actions a chat presenter must handle, and nests
 * ChatCallback, the set of results the gateway reports back.
 */
package chat.flow;

import ai.chat.app.controller.activity.chat.ChatsEntity;
import ai.chat.app.controller.base.Presenter;

import java.util.ArrayList;

public abstract class ChatPresenterBase extends Presenter {

    /**
     * ChatPresenter implements this and registers itself through ChatGateway.setCallback.
     */
    public interface ChatCallback {

        void onChatsLoaded(ArrayList chats);

        void onChatsFailed();

        void onQuestionError(int errorType, String question);

        void onReplyStatus(ChatsEntity chat, int status);

        void onReplyFailed();

        void onQuestionAnswered(ChatsEntity chat);

        void onAskFailed(String s);

        void onLoginRequired();

        void onUserLoaded();
    }

    public abstract void sendText(String text);

    public abstract void copyText(String text);
}
