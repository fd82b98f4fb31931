/*
 * Model contract for sending feedback text; a callback reports whether sending succeeded.
 */
package feedback;

import android.content.Context;

import app.ui.BaseModel;

/**
 * The feedback form's model.
 */
public interface FeedbackPresenter extends BaseModel {
    interface Result {
        void onResult(boolean sent);
    }

    void sendFeedback(Context context, String text, Result result);
}
