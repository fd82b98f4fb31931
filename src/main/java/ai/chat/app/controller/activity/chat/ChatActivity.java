/*
 * Chat screen where the user types a question and sends it if the stored point balance covers the
 * cost of one question, with history and replies shown in a vertical list. One throttled click
 * listener serves the toolbar buttons, the send controls and the list items given to ChatAdapter,
 * and it chooses what to do by view id and tag. While a question is in flight, a spinning
 * indicator replaces the send control; showDraft swaps them back and showChatList stops the spin.
 * Balance and cost labels are read from prefs in resetView, and the input's length cap and
 * leading-space trimming come from a filter and a text watcher.
 */
package ai.chat.app.controller.activity.chat;

import ai.chat.app.controller.activity.chat.recharge.RechargeActivity;
import ai.chat.app.controller.activity.chat.setting.SettingActivity;
import ai.chat.app.controller.base.BaseSoftKeyboardActivity;
import ai.chat.sky.R;
import ai.chat.widget.BaseTextView;

import app.clicks.ThrottledClickListener;
import app.util.AppExitHelper;
import app.util.PrefsProvider;

import chat.flow.ChatGateway;
import chat.flow.ChatGatewayImpl;
import chat.flow.ChatPresenter;
import chat.flow.ChatPresenterBase;
import chat.flow.ChatView;
import chat.list.ChatAdapter;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ChatActivity extends BaseSoftKeyboardActivity<ChatPresenterBase, ChatGateway> implements ChatView {
    private BaseTextView sendText;
    private View sendView;
    private View sendIconView;
    private EditText editText;
    private View inputView;
    private BaseTextView integralText;
    /**
     * Shown in place of sendView while a question waits for its reply; showDraft hides it again.
     */
    private View loginView;
    /**
     * Spun by startRotateAnimation on send and stopped by clearAnimation in showChatList.
     */
    private ImageView loginImageView;
    private ChatAdapter chatAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    /**
     * The listener is shared with ChatAdapter, so item views inside the list also send their
     * clicks here, with their data in the view tag.
     */
    private final ThrottledClickListener clickListener = new ThrottledClickListener(0L, 1, null) {
        @Override
        public void onSingleClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.chat_send:
                case R.id.chat_send_icon:
                    final EditText editText = ChatActivity.this.editText;
                    if (editText != null) {
                        final Editable editable = editText.getText();
                        final String source = editable != null ? editable.toString() : null;
                        // Surrounding whitespace is trimmed, so input made only of spaces counts
                        // as empty and the click does nothing.
                        final String text = source != null ? StringsKt.trim(source).toString() : null;
                        // Worked case for the balance check below: a balance of 10 with a cost of
                        // 10 passes, while a balance of 9 takes the else branch.
                        if (text != null && !text.isEmpty()) {
                            // Sending is only allowed when the balance covers the cost of one message
                            if (PrefsProvider.getUserPrefs().getIntegral() >= PrefsProvider.getAppPrefs().getQuestionIntegral()) {
                                final ChatPresenterBase presenter = ChatActivity.this.presenter;
                                if (presenter != null) {
                                    presenter.sendText(text);
                                }
                                ChatActivity.this.startRotateAnimation();
                                // Clearing the input fires the text watcher, which sees the empty
                                // text and dims the send icon.
                                editText.setText("");
                                final View loginView = ChatActivity.this.loginView;
                                if (loginView != null) {
                                    loginView.setVisibility(View.VISIBLE);
                                }
                                final View sendView = ChatActivity.this.sendView;
                                if (sendView != null) {
                                    sendView.setVisibility(View.GONE);
                                }
                                // The scroll waits 1000 ms instead of running now, which gives the
                                // list time to change after sendText.
                                editText.postDelayed(() -> {
                                    scrollToBottom(ChatActivity.this);
                                }, 1000L);
                            } else {
                                // When the balance is too low, the recharge screen opens and the
                                // trimmed question is put back into the input so it is not lost.
                                ChatActivity.this.showInsufficientIntegral();
                                ChatActivity.this.showPendingQuestion(text);
                            }
                        }
                    }
                    break;
                case R.id.chat_setting:
                    ChatActivity.this.launchActivity(SettingActivity.class);
                    break;
                case R.id.chat_recharge:
                    // The toolbar recharge button reuses the same launch as a failed balance
                    // check, with request code 513.
                    ChatActivity.this.showInsufficientIntegral();
                    break;
                case R.id.chat_collect_copy:
                    final Object copyTag = v.getTag();
                    // Copy button inside a list item: its tag holds the message whose content is
                    // copied, and any other tag is ignored.
                    if (copyTag instanceof ChatsEntity) {
                        final ChatPresenterBase presenter = ChatActivity.this.presenter;
                        if (presenter != null) {
                            presenter.copyText(((ChatsEntity) copyTag).getContent());
                        }
                    }
                    break;
                case R.id.chat_children_root:
                    final Object chatTag = v.getTag();
                    // A list item tagged with a string fills the input with that text and puts the
                    // cursor at its end. If the length filter cut the text, for example a
                    // 250-character tag under a 200 cap, setSelection(250) throws, and the catch
                    // leaves the cursor where setText put it.
                    if (chatTag instanceof String) {
                        final EditText input = ChatActivity.this.editText;
                        if (input != null) {
                            try {
                                input.setText(chatTag.toString());
                                input.setSelection(((String) chatTag).length());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    break;
            }
        }

        private void scrollToBottom(final ChatActivity activity) {
            final ChatAdapter adapter = activity.chatAdapter;
            // An empty adapter gives 0 - 1 = -1, which makes the method return below instead of
            // scrolling to a position that does not exist.
            final Integer last = (adapter != null) ? adapter.getItemCount() - 1 : null;
            if (last == null) {
                return;
            }
            if (last < 0) {
                return;
            }
            final RecyclerView recyclerView = activity.recyclerView;
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(last);
            }
        }
    };

    private void startRotateAnimation() {
        // One full turn every 2000 ms, repeated without end, until clearAnimation is called.
        final RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The pivot at 0.5 of the view's own size on both axes spins it about its center, and the
        // linear interpolator keeps the speed even through each turn.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // The first turn begins 10 ms after startAnimation.
        rotateAnimation.setStartOffset(10L);
        final ImageView imageView = this.loginImageView;
        if (imageView != null) {
            imageView.startAnimation(rotateAnimation);
        }
    }

    @Override
    protected ChatGateway createModel() {
        return new ChatGatewayImpl();
    }

    @Override
    protected ChatPresenterBase createPresenter() {
        return new ChatPresenter();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // The layout is set here and every view lookup follows it, which is why initViews is left
        // empty.
        setContentView(R.layout.act_chat_layout);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.chat_setting).setOnClickListener(this.clickListener);
        findViewById(R.id.chat_recharge).setOnClickListener(this.clickListener);
        this.sendView = findViewById(R.id.chat_send);
        if (this.sendView != null) {
            this.sendView.setOnClickListener(this.clickListener);
        }
        this.sendIconView = findViewById(R.id.chat_send_icon);
        if (this.sendIconView != null) {
            this.sendIconView.setOnClickListener(this.clickListener);
        }
        this.inputView = findViewById(R.id.chat_input);
        this.integralText = findViewById(R.id.integral_text);
        this.sendText = findViewById(R.id.chat_send_text);
        this.editText = findViewById(R.id.chat_edit);
        this.loginView = findViewById(R.id.chat_send_login);
        this.loginImageView = findViewById(R.id.chat_send_login_img);
        // The adapter gets the same click listener, which is how list items reach the copy and
        // fill-input cases.
        this.chatAdapter = new ChatAdapter(this.clickListener);
        final RecyclerView recyclerView = this.findViewById(R.id.chat_recycler);
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            this.layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(this.layoutManager);
            recyclerView.setAdapter(this.chatAdapter);
        }
        final EditText editText = this.editText;
        if (editText != null) {
            final EditText edit = editText;
            // Input length is capped by the limit from app prefs, and showDraft applies the same
            // cap again.
            final int maxLength = PrefsProvider.getAppPrefs().getChatInputMaxLimit();
            final InputFilter inputFilter = new InputFilter.LengthFilter(maxLength);
            edit.setFilters(new InputFilter[]{inputFilter});
            final View sendIconView = this.sendIconView;
            if (sendIconView != null) {
                // The send icon is drawn at 60% opacity while the input is empty and at full
                // opacity otherwise, and the watcher below keeps this in step.
                final float alpha = (edit.length() == 0) ? 0.6f : 1.0f;
                sendIconView.setAlpha(alpha);
            }
            edit.addTextChangedListener(new TextWatcher() {
                private String lastText;

                @Override
                public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                }

                @Override
                public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
                }

                @Override
                public void afterTextChanged(final Editable editable) {
                    final String text = (editable != null) ? editable.toString() : null;
                    // Only react to real changes, so the setText below does not loop
                    if (!Intrinsics.areEqual(this.lastText, text)) {
                        // Leading whitespace is dropped, so " hi" becomes "hi". The setText below
                        // fires afterTextChanged again, which then finds the text equal to
                        // lastText and does nothing.
                        this.lastText = String.valueOf((text != null) ? StringsKt.trimStart(text).toString() : null);
                        final EditText editText = ChatActivity.this.editText;
                        // The cursor end is saved before setText moves it. After trimming it can
                        // point past the end: for " hi" with the cursor at 3, the result "hi" has
                        // length 2, so setSelection(3) throws and the exception is dropped.
                        final Integer selection = (editText != null) ? editText.getSelectionEnd() : null;
                        edit.setText(this.lastText);
                        final int length = edit.length();
                        // Skipped for empty text, where position 0 is the only valid cursor.
                        if (selection != null && length != 0) {
                            try {
                                edit.setSelection(selection);
                            } catch (Exception ignored) {
                            }
                        }
                        final View sendIconView = ChatActivity.this.sendIconView;
                        if (sendIconView != null) {
                            float alpha = (length == 0) ? 0.6f : 1.0f;
                            sendIconView.setAlpha(alpha);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the cost of one question, read from app prefs, in the send label.
     */
    private void showQuestionIntegral() {
        final BaseTextView sendText = this.sendText;
        if (sendText != null) {
            sendText.setText(String.valueOf(PrefsProvider.getAppPrefs().getQuestionIntegral()));
        }
    }

    /**
     * Refreshes the balance label from user prefs.
     */
    @Override
    public void showUserIntegral() {
        final BaseTextView integralText = this.integralText;
        if (integralText != null) {
            integralText.setText(String.valueOf(PrefsProvider.getUserPrefs().getIntegral()));
        }
    }

    @Override
    public void appendChat(final ChatsEntity chat) {
        final ChatAdapter chatAdapter = this.chatAdapter;
        if (chatAdapter != null) {
            chatAdapter.addChat(chat);
        }
        final Integer last = (chatAdapter != null) ? chatAdapter.getItemCount() - 1 : null;
        if (last != null) {
            final RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(last);
            }
        }
    }

    @Override
    protected boolean isTouchInsideView(final MotionEvent ev, final View view) {
        // The view argument is ignored, so the check is always made against the input area,
        // whatever view the base class passes.
        return super.isTouchInsideView(ev, this.inputView);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed and handed to AppExitHelper, so the default handling that would close
        // the screen does not run.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            AppExitHelper.INSTANCE.handleBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void resetView() {
        // Refreshes both the balance label and the per-question cost label from prefs.
        this.showUserIntegral();
        this.showQuestionIntegral();
    }

    @Override
    public void showChatList(final ArrayList lastChats, final ArrayList array) {
        final ChatAdapter chatAdapter = this.chatAdapter;
        if (chatAdapter != null) {
            // History jumps straight to the last item, while single new messages use smooth
            // scrolls.
            chatAdapter.addHistory(lastChats, array);
        }
        final Integer last = (chatAdapter != null) ? chatAdapter.getItemCount() - 1 : null;
        if (last != null) {
            final RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                recyclerView.scrollToPosition(last);
            }
        }
        // Loading the list ends the wait that began on send, so the spinner stops here.
        final ImageView loginImageView = this.loginImageView;
        if (loginImageView != null) {
            loginImageView.clearAnimation();
        }
    }

    @Override
    public void showDraft(final String text) {
        // Reverses the send state: the spinner view is hidden, the send view is shown and the text
        // is put back.
        final View loginView = this.loginView;
        if (loginView != null) {
            loginView.setVisibility(View.GONE);
        }
        final View sendView = this.sendView;
        if (sendView != null) {
            sendView.setVisibility(View.VISIBLE);
        }
        final EditText editText = this.editText;
        if (editText != null) {
            final EditText edit = editText;
            edit.setText(text);
            final int maxLength = PrefsProvider.getAppPrefs().getChatInputMaxLimit();
            final InputFilter inputFilter = new InputFilter.LengthFilter(maxLength);
            edit.setFilters(new InputFilter[]{inputFilter});
            try {
                // The cursor goes to the end of the text; if the length filter shortened it, this
                // throws and the exception is dropped.
                edit.setSelection(text.length());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void showInsufficientIntegral() {
        // 513 is the request code that identifies this launch when the recharge screen returns a
        // result.
        this.launchActivityForResult(RechargeActivity.class, 513);
    }

    @Override
    public void showReplyStatus(final ChatsEntity chatsEntity, final int type) {
        final ChatAdapter chatAdapter = this.chatAdapter;
        if (chatAdapter != null) {
            // The reply replaces the list's footer item, and showDraft then restores the send
            // controls.
            chatAdapter.replaceFooter(chatsEntity);
        }
        // Calls the view interface method with its default argument
        ChatView.ChatViewDefaultsKt.showDraft(this, null, 1, null);
        final Integer last = (chatAdapter != null) ? chatAdapter.getItemCount() - 1 : null;
        if (last != null) {
            final RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(last);
            }
        }
    }

    @Override
    public void showMessage(final String s) {
        // showMessage and showPendingQuestion both put the given text back into the input and
        // scroll to the last item, skipping the scroll when the list is empty and last is -1.
        this.showDraft(s);
        final ChatAdapter chatAdapter = this.chatAdapter;
        final Integer last = (chatAdapter != null) ? chatAdapter.getItemCount() - 1 : null;
        if (last != null && last >= 0) {
            final RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(last);
            }
        }
    }

    @Override
    public void showPendingQuestion(final String text) {
        this.showDraft(text);
        final ChatAdapter chatAdapter = this.chatAdapter;
        final Integer last = (chatAdapter != null) ? chatAdapter.getItemCount() - 1 : null;
        if (last != null && last >= 0) {
            final RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(last);
            }
        }
    }

    @Override
    public void showLoginPrompt() {
        final ChatAdapter chatAdapter = this.chatAdapter;
        if (chatAdapter != null) {
            // Only the adapter is reset; the input, the send controls and the labels stay as they
            // are.
            chatAdapter.reset();
        }
    }

}
