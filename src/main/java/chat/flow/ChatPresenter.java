/*
 * Drives the chat screen. When the view is ready it registers itself as the gateway's callback and
 * loads the chats, then turns each gateway result into view calls. Sending a question is gated on
 * the stored integral. An answered question starts reply polling for its chat id, and a loaded
 * list whose last chat has type 0 also starts polling for that chat. model and view come from the
 * base Presenter and are cast to ChatGateway and ChatView at each use, and every call on them is
 * null-checked.
 */
package chat.flow;

import ai.chat.app.controller.activity.chat.ChatActivity;
import ai.chat.app.controller.activity.chat.ChatsEntity;
import ai.chat.sky.R;

import android.app.Activity;
import android.content.Intent;

import app.ui.MainThreadExecutor;
import app.util.ClipboardUtils;
import app.util.CommonToast;
import app.util.PrefsProvider;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ChatPresenter extends ChatPresenterBase implements ChatPresenterBase.ChatCallback {
    public static final Companion Companion = new Companion(null);

    @Override
    public void copyText(String text) {
        if (text != null) {
            Intent intent = new Intent();
            intent.setExtrasClassLoader(ChatActivity.class.getClassLoader());
            // view may be null.
            MainThreadExecutor executor = (ChatView) view;
            // A null view passes a null activity to ClipboardUtils, yet the copy toast is still
            // shown.
            ClipboardUtils.copyToClipboard(executor != null ? executor.getActivity() : null, text, intent);
            CommonToast.showResource(R.string.copy);
        }

    }

    @Override
    public void sendText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        // Empty text is ignored without any view call.
        boolean empty = text.length() == 0;
        if (!empty) {
            // The question goes out only when the stored integral reaches the question cost, e.g.
            // 10 against a cost of 10. With 9, the view shows the shortage and receives the text
            // back as a pending question.
            if (PrefsProvider.getUserPrefs().getIntegral() >= PrefsProvider.getAppPrefs().getQuestionIntegral()) {
                ChatGateway gateway = (ChatGateway) model;
                if (gateway != null) {
                    MainThreadExecutor executor = (ChatView) view;
                    gateway.sendQuestion(executor != null ? executor.getActivity() : null, text);
                }
            } else {
                ChatView chatView = (ChatView) view;
                if (chatView != null) {
                    chatView.showInsufficientIntegral();
                }

                ChatView pendingView = (ChatView) view;
                if (pendingView != null) {
                    pendingView.showPendingQuestion(text);
                }
            }
        }

    }

    @Override
    public void onChatsLoaded(ArrayList array) {
        Intrinsics.checkNotNullParameter(array, "array");
        // Only the last chat is checked; if its type is 0, reply polling starts for its chat id
        // before the list is shown.
        if (!array.isEmpty()) {
            Object last = array.get(array.size() - 1);
            Intrinsics.checkNotNullExpressionValue(last, "array[array.size - 1]");
            ChatsEntity entity = (ChatsEntity) last;
            if (entity.getType() == 0) {
                ChatGateway gateway = (ChatGateway) model;
                if (gateway != null) {
                    MainThreadExecutor executor = (ChatView) view;
                    gateway.loadReply(executor != null ? executor.getActivity() : null, entity.getChatId());
                }
            }
        }

        // Saved config messages are shown along with the chats, and onChatsFailed passes them with
        // a null list, so the view must accept null chats.
        ArrayList savedChats = PrefsProvider.getAppPrefs().getConfigMessages();
        ChatView chatView = (ChatView) view;
        if (chatView != null) {
            chatView.showChatList(array, savedChats);
        }

    }

    @Override
    public void onChatsFailed() {
        ArrayList savedChats = PrefsProvider.getAppPrefs().getConfigMessages();
        ChatView chatView = (ChatView) view;
        if (chatView != null) {
            chatView.showChatList(null, savedChats);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sync is delayed 1500 ms.
        if (requestCode == 513 && resultCode == Activity.RESULT_OK) {
            ChatGateway gateway = (ChatGateway) model;
            if (gateway != null) {
                MainThreadExecutor executor = (ChatView) view;
                gateway.syncUserIntegral(executor != null ? executor.getActivity() : null, 1500L);
            }
        }

    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        ChatGateway gateway = (ChatGateway) model;
        if (gateway != null) {
            // The callback is set before loadChats so that the chat list response has a receiver.
            gateway.setCallback(this);
            MainThreadExecutor executor = (ChatView) view;
            gateway.loadChats(executor != null ? executor.getActivity() : null);
        }

        PrefsProvider.getAppPrefs().noOp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatView chatView = (ChatView) view;
        if (chatView != null) {
            chatView.resetView();
        }

        ChatGateway gateway = (ChatGateway) model;
        if (gateway != null) {
            MainThreadExecutor executor = (ChatView) view;
            // Mask 2 leaves delay null, so each resume fetches the user fields at once after the
            // view is reset.
            ChatGateway.ChatGatewayDefaultsKt.syncUserIntegral(gateway, executor != null ? executor.getActivity() : null, null, 2, null);
        }
    }

    @Override
    public void onLoginRequired() {
        ChatView chatView = (ChatView) view;
        if (chatView != null) {
            chatView.showLoginPrompt();
        }

    }

    @Override
    public void onAskFailed(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        ChatView chatView = (ChatView) view;
        if (chatView != null) {
            chatView.showMessage(s);
        }

    }

    @Override
    public void onQuestionError(int code, String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        MainThreadExecutor executor = (ChatView) view;

        if (executor != null) {
            // The toast and the message run through the view's post, and nothing is shown when the
            // view is null.
            executor.post(() -> {
                CommonToast.showResource(R.string.network_currently);
                ChatView chatView = (ChatView) view;
                if (chatView != null) {
                    chatView.showMessage(text);
                }
            });
        }

    }

    @Override
    public void onReplyStatus(ChatsEntity chat, int status) {
        Intrinsics.checkNotNullParameter(chat, "info");
        ChatView chatView = (ChatView) view;
        if (chatView != null) {
            chatView.showReplyStatus(chat, status);
        }

    }

    @Override
    public void onReplyFailed() {

    }

    @Override
    public void onQuestionAnswered(ChatsEntity chat) {
        Intrinsics.checkNotNullParameter(chat, "array");
        ChatView chatView = (ChatView) view;
        if (chatView != null) {
            chatView.appendChat(chat);
            // showUserIntegral reflects the integral that sendQuestion's parseData stored before
            // this callback ran.
            chatView.showUserIntegral();
        }

        int chatId = chat.getChatId();
        ChatGateway gateway = (ChatGateway) model;

        if (gateway != null) {
            MainThreadExecutor executor = (ChatView) view;
            // Polling then starts for the new chat's id and repeats through loadReply while the
            // server reports status 0.
            gateway.loadReply(executor != null ? executor.getActivity() : null, chatId);
        }
    }

    @Override
    public void onUserLoaded() {
        ChatView chatView = (ChatView) view;
        if (chatView != null) {
            chatView.showUserIntegral();
        }

    }

    /**
     * Has no members beyond its constructors; the marker constructor only delegates to the private
     * one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
