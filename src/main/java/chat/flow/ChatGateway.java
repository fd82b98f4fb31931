/*
 * Declares the chat operations a presenter calls on its data layer and how results come back
 * through a ChatCallback; the nested helper supplies the omitted-delay default for
 * syncUserIntegral.
 */
package chat.flow;

import android.content.Context;

import app.ui.BaseModel;

public interface ChatGateway extends BaseModel {

    void loadChats(Context context);

    void sendQuestion(Context context, String question);

    void loadReply(Context context, int chatId);

    void syncUserIntegral(Context context, Long delay);

    void setCallback(ChatPresenterBase.ChatCallback callback);

    abstract class ChatGatewayDefaultsKt {
        public static void syncUserIntegral(ChatGateway gateway, Context context, Long delay, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: silentSyncUserIntegral");
            } else {
                // Bit 2 of the mask marks delay as omitted, so it is set to null before
                // delegating; a non-null superCall throws instead.
                if ((mask & 2) != 0) {
                    delay = null;
                }

                gateway.syncUserIntegral(context, delay);
            }
        }
    }
}
