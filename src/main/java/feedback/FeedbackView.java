package feedback;

import ai.chat.app.controller.base.Presenter;

/**
 * The feedback form's presenter.
 */
public abstract class FeedbackView extends Presenter {
    public abstract void sendFeedback(String text);
}
