/*
 * Feedback entry screen with a text box, a character counter and a send button. A TextWatcher
 * re-evaluates the text after each edit: the send button is enabled with one background while text
 * is present and disabled with another when the text is empty. The counter shows the current
 * length against a limit of 500 and switches to an HTML-formatted string past that limit. The send
 * click hands the whole text to the presenter's sendFeedback, and the back click just finishes.
 */
package ai.chat.app.controller.activity.feedback;

import ai.chat.app.controller.base.AbsMVPFrameActivity;
import ai.chat.sky.R;
import ai.chat.widget.BaseTextView;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.clicks.ThrottledClickListener;

import app.util.ClipboardUtils;

import feedback.FeedbackContract;
import feedback.FeedbackPresenter;
import feedback.FeedbackPresenterImpl;
import feedback.FeedbackView;
import feedback.FeedbackViewImpl;

public final class FeedbackActivity extends AbsMVPFrameActivity<FeedbackView, FeedbackPresenter> implements FeedbackContract {

    private BaseTextView numberView;
    private View sendButton;
    private EditText inputText;

    @Override
    protected FeedbackPresenter createModel() {
        return new FeedbackPresenterImpl();
    }

    @Override
    protected FeedbackView createPresenter() {
        return new FeedbackViewImpl();
    }

    @Override
    protected void initViews() {
    }

    /**
     * Used only by the counter; the watcher neither trims nor blocks text past this limit.
     */
    private final int maxLength = 500;

    public final int getMaxLength() {
        return maxLength;
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable counts as length 0 and takes the empty path.
            int length = s != null ? s.length() : 0;
            boolean empty = length == 0;
            if (sendButton != null) {
                sendButton.setEnabled(!empty);
                if (empty) {
                    sendButton.setBackgroundResource(R.drawable.act_enabled_begin_shape);
                } else {
                    sendButton.setBackgroundResource(R.drawable.act_guide_begin_shape);
                }
            }
            // Past the limit the counter uses a second string resource whose formatted text is
            // parsed as HTML, e.g. 512 characters gives format(..., 512, 500) rendered with its
            // markup. Up to 500 inclusive the plain default string is used.
            if (length > maxLength) {
                if (numberView != null) {
                    String format = getString(R.string.str_input_length_ff583c);
                    String text = String.format(format, length, maxLength);
                    numberView.setText(ClipboardUtils.fromHtml(text));
                }
            } else {
                if (numberView != null) {
                    numberView.setText(getString(R.string.str_input_length_default, length, maxLength));
                }
            }
        }
    };

    @Override
    protected void initData() {
        setContentView(R.layout.act_feedback_layout);
        setTransparentStatusBar(true);
        applyStatusBarPadding(findViewById(R.id.chat_title), true);
        findViewById(R.id.feedback_back).setOnClickListener(clickListener);
        sendButton = findViewById(R.id.feedback_send);
        if (sendButton != null) {
            sendButton.setOnClickListener(clickListener);
        }
        inputText = findViewById(R.id.feedback_text);
        numberView = findViewById(R.id.feedback_number);
        if (inputText != null) {
            inputText.addTextChangedListener(textWatcher);
        }
        if (numberView != null) {
            // The watcher fires only on edits, so the counter is seeded here with length 0.
            numberView.setText(getString(R.string.str_input_length_default, 0, maxLength));
        }
    }

    /**
     * Assigned at construction like every field initialiser, so it already exists when initData
     * attaches it to the views.
     */
    private final ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.feedback_back -> finish();
                case R.id.feedback_send -> {
                    if (inputText != null) {
                        FeedbackView feedbackView = presenter;
                        if (feedbackView != null) {
                            // The full text is sent unchanged; no trimming or length check happens
                            // here.
                            String text = inputText.getText().toString();
                            feedbackView.sendFeedback(text);
                        }
                    }
                }
            }
        }
    };
}
