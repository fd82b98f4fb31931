package feedback;

import app.ui.MainThreadExecutor;

/**
 * What the feedback presenter tells its screen.
 */
public interface FeedbackContract extends MainThreadExecutor {
    /**
     * Closes the form once the feedback is sent.
     */
    void finish();
}
