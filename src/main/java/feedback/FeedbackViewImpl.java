package feedback;

import ai.chat.sky.R;
import app.util.CommonToast;

/**
 * Sends the text; on success says so and closes the form, on failure says so and keeps the text.
 */
public final class FeedbackViewImpl extends FeedbackView {

    @Override
    public void sendFeedback(String text) {
        final FeedbackContract form = (FeedbackContract) view;
        FeedbackPresenter feedbackModel = (FeedbackPresenter) model;
        if (form == null || feedbackModel == null) {
            return;
        }
        feedbackModel.sendFeedback(form.getActivity(), text, sent -> {
            CommonToast.showResource(sent ? R.string.feedback_sent : R.string.feedback_failed);
            if (sent) {
                form.finish();
            }
        });
    }
}
