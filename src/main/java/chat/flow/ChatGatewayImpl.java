/*
 * Talks to the chat server over HttpClient for four operations. Each one builds a request whose
 * JsonCallback or ObjectCallback parses the body in parseData, then passes the result from
 * onSuccess, or a failure from onError, to the single stored ChatCallback. sendQuestion saves the
 * user's integral and the rotation time into preferences, and loadReply reads that rotation time
 * back as its polling delay. syncUserIntegral either schedules itself through DelayTask or fetches
 * the user fields at once. setCallback must run before requests for their results to reach anyone.
 */
package chat.flow;

import ai.chat.app.controller.activity.chat.ChatsEntity;

import android.app.Activity;
import android.content.Context;

import app.settings.HttpLoadingMode;
import app.settings.HttpMethod;
import app.util.PrefsProvider;
import app.util.UserPreferences;

import kotlin.jvm.internal.Intrinsics;

import net.jalvovia.HttpClient;

import tasks.DelayTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatGatewayImpl implements ChatGateway {
    /**
     * Starts null and is read through getCallback at every response; each use null-checks it, so
     * responses that arrive before setCallback are dropped.
     */
    private ChatPresenterBase.ChatCallback callback;

    @Override
    public void loadChats(final Context context) {
        if (context != null) {
            HashMap params = new HashMap();
            (new HttpClient.Builder(context, new HttpClient.JsonCallback() {
                @Override
                protected ArrayList parseData(JSONObject json) {
                    ArrayList list = new ArrayList();
                    if (json != null) {
                        JSONArray array = json.optJSONArray("chats");
                        if (array != null) {
                            Intrinsics.checkNotNullExpressionValue(array, "array");
                            int length = array.length();

                            for (int i = 0; i < length; ++i) {
                                ChatsEntity entity = new ChatsEntity();
                                entity.updateFromJson(array.optJSONObject(i));
                                // Entities whose isEnabled is false are skipped, so the list can
                                // be shorter than the chats array, and it is empty when the body
                                // or the array is absent.
                                if (entity.isEnabled()) {
                                    list.add(entity);
                                }
                            }
                        }
                    }

                    return list;
                }

                @Override
                protected void onError(int code, String msg) {
                    ChatPresenterBase.ChatCallback chatCallback = ChatGatewayImpl.this.getCallback();
                    if (chatCallback != null) {
                        chatCallback.onChatsFailed();
                    }

                }

                @Override
                public void onSuccess(Object data) {
                    this.handleChats((ArrayList) data);
                }

                protected void handleChats(ArrayList array) {
                    Intrinsics.checkNotNullParameter(array, "array");
                    ChatPresenterBase.ChatCallback chatCallback = ChatGatewayImpl.this.getCallback();
                    if (chatCallback != null) {
                        chatCallback.onChatsLoaded(array);
                    }

                }
            })).setTag("/api/chats").setMethod(HttpMethod.GET).setLoadingMode(HttpLoadingMode.HTTP_LOADING_NONE).setParams(params)
                    .setRetryEnabled(true).create().execute();
        }
    }

    @Override
    public void sendQuestion(final Context context, final String question) {
        Intrinsics.checkNotNullParameter(question, "question");
        if (context != null) {
            final HashMap params = new HashMap();
            // The question travels as the content parameter, and the same question string is
            // handed back to the callback on either failure path.
            params.put("content", question);
            (new HttpClient.Builder(context, new HttpClient.JsonCallback() {
                @Override
                protected void onError(int code, String msg) {
                    ChatPresenterBase.ChatCallback chatCallback;
                    // Codes below 5, including negatives and e.g. 3, go to onQuestionError with
                    // the code; 5 and up, e.g. 500, go to onAskFailed; both pass the original
                    // question text.
                    if (code < 5) {
                        chatCallback = ChatGatewayImpl.this.getCallback();
                        if (chatCallback != null) {
                            chatCallback.onQuestionError(code, question);
                        }
                    } else {
                        chatCallback = ChatGatewayImpl.this.getCallback();
                        if (chatCallback != null) {
                            chatCallback.onAskFailed(question);
                        }
                    }

                }

                @Override
                protected ChatsEntity parseData(JSONObject json) {
                    ChatsEntity entity = new ChatsEntity();
                    if (json != null) {
                        JSONObject chat = json.optJSONObject("chat");
                        if (chat != null) {
                            entity.updateFromJson(chat);
                        }
                    }

                    // These fields are read from the top level of the body, not from the chat
                    // object; a missing key stores 0, since optLong defaults to 0.
                    if (json != null) {
                        PrefsProvider.getUserPrefs().setIntegral(json.optLong("integral"));
                        PrefsProvider.getAppPrefs().setRotationTime(json.optLong("rotationTime"));
                    }

                    return entity;
                }

                @Override
                public void onSuccess(Object data) {
                    this.handleAnswer((ChatsEntity) data);
                }

                protected void handleAnswer(ChatsEntity chat) {
                    Intrinsics.checkNotNullParameter(chat, "chat");
                    ChatPresenterBase.ChatCallback chatCallback = ChatGatewayImpl.this.getCallback();
                    if (chatCallback != null) {
                        chatCallback.onQuestionAnswered(chat);
                    }

                }
            })).setTag("/api/question").setMethod(HttpMethod.POST).setLoadingMode(HttpLoadingMode.HTTP_LOADING_NONE).setParams(params)
                    .setRetryEnabled(true).create().execute();
        }
    }

    @Override
    public void loadReply(final Context context, final int chatId) {
        // The context must be an Activity because it is cast without a check; a finishing activity
        // makes this a no-op, which also ends the re-poll chain scheduled below.
        if (context != null && !((Activity) context).isFinishing()) {
            final HashMap params = new HashMap();
            params.put("chatId", String.valueOf(chatId));
            (new HttpClient.Builder(context, new HttpClient.JsonCallback() {
                @Override
                protected JSONObject parseData(JSONObject json) {
                    JSONObject jsonObject = json;
                    if (json != null) {
                        int status = json.optInt("status");

                        // Status 0 schedules another loadReply for the same chatId after the
                        // stored rotation time and still returns the body; -1 reports
                        // onLoginRequired and returns null; any other status returns the body
                        // unchanged.
                        switch (status) {
                            case 0:
                                // reply not ready yet: poll again after the rotation interval
                                DelayTask delayTask = new DelayTask(0, (task, count, input) -> ChatGatewayImpl.this.loadReply(context, chatId));
                                delayTask.start(PrefsProvider.getAppPrefs().getRotationTime());
                                break;

                            case -1:
                                ChatPresenterBase.ChatCallback chatCallback = ChatGatewayImpl.this.getCallback();
                                if (chatCallback != null) {
                                    chatCallback.onLoginRequired();
                                }
                                jsonObject = null;
                                break;
                        }

                    }
                    return jsonObject;
                }


                protected void handleReply(JSONObject jsonObject) {
                    Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
                    ChatsEntity entity = new ChatsEntity();
                    entity.updateFromJson(jsonObject.optJSONObject("chat"));
                    int status = jsonObject.optInt("status");
                    // Status 0 is skipped here because parseData already scheduled the next poll;
                    // every other status, such as 1, reaches onReplyStatus with the chat parsed
                    // from the body.
                    switch (status) {
                        case 0:
                            break;
                        default:
                            ChatPresenterBase.ChatCallback chatCallback = ChatGatewayImpl.this.getCallback();
                            if (chatCallback != null) {
                                chatCallback.onReplyStatus(entity, status);
                            }
                    }

                }

                @Override
                protected void onError(int code, String msg) {
                    ChatPresenterBase.ChatCallback chatCallback;
                    chatCallback = ChatGatewayImpl.this.getCallback();
                    if (chatCallback != null) {
                        chatCallback.onReplyFailed();
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    this.handleReply((JSONObject) data);
                }
            })).setTag("/api/reply").setMethod(HttpMethod.GET).setLoadingMode(HttpLoadingMode.HTTP_LOADING_NONE).setParams(params)
                    .setRetryEnabled(true).create().execute();
        }
    }

    private void retrySyncUser(final Context context) {
        // Mask 2 marks delay as omitted, so syncUserIntegral sees null and sends the request
        // itself; a delayed sync therefore ends in one fetch after the wait instead of scheduling
        // again.
        ChatGateway.ChatGatewayDefaultsKt.syncUserIntegral(this, context, null, 2, null);
    }

    @Override
    public void syncUserIntegral(final Context context, Long delay) {
        if (context != null && !((Activity) context).isFinishing()) {
            // A non-null delay, such as the 1500 that ChatPresenter passes after request 513, only
            // schedules retrySyncUser through DelayTask; no request goes out until it fires.
            if (delay != null) {
                DelayTask delayTask = new DelayTask(0, (task, count, input) -> retrySyncUser(context));
                delayTask.start(delay);
            } else {
                HttpClient.Builder builder = new HttpClient.Builder(context, new HttpClient.ObjectCallback() {
                    @Override
                    protected void onError(int code, String msg) {
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        Intrinsics.checkNotNullParameter(o, "o");
                        ChatPresenterBase.ChatCallback chatCallback = ChatGatewayImpl.this.getCallback();
                        if (chatCallback != null) {
                            chatCallback.onUserLoaded();
                        }

                    }

                    @Override
                    protected Object parseData(JSONObject json) {
                        // A fresh Object is returned only as a non-null marker once the user
                        // fields are stored, because onSuccess rejects null and carries no data to
                        // the callback.
                        Object result = null;
                        if (json != null) {
                            UserPreferences prefs = PrefsProvider.getUserPrefs();
                            // Missing keys store an empty string for the text fields and 0 for
                            // integral, because optString and optLong fall back to those values.
                            prefs.setUserId(json.optString("userId"));
                            prefs.setPortrait(json.optString("portrait"));
                            prefs.setIntegral(json.optLong("integral"));
                            result = new Object();
                        }

                        return result;
                    }
                }).setTag("/api/user").setMethod(HttpMethod.GET).setLoadingMode(HttpLoadingMode.HTTP_LOADING_NONE).setRetryEnabled(true);
                // Error toasts are off, so a failed refresh of the user fields passes silently.
                builder.setCacheEnabled(false);
                builder.create().execute();
            }
        }
    }

    @Override
    public void setCallback(ChatPresenterBase.ChatCallback callback) {
        // Replaces any earlier callback; passing null throws at the Kotlin null check.
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
    }

    /**
     * Every anonymous callback reads this at response time rather than capturing it at request
     * time, so a callback set later still receives the results of earlier requests.
     */
    public final ChatPresenterBase.ChatCallback getCallback() {
        return this.callback;
    }
}
