package chat.list;

import ai.chat.sky.R;
import ai.chat.widget.BaseTextView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ai.chat.app.controller.activity.chat.ChatsEntity;

/**
 * The placeholder row shown after a sent question until its answer replaces it.
 */
public final class BackCollectHolder extends RecyclerView.ViewHolder {
    private final BaseTextView textView;

    public BackCollectHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.chat_back_collect_text);
    }

    /**
     * The placeholder carries no text of its own; it says that the answer is on its way.
     */
    public void bind(ChatsEntity placeholder, View.OnClickListener click) {
        textView.setText(R.string.chat_answer_pending);
        textView.setTag(placeholder);
    }
}
