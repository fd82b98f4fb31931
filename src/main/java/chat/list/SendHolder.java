/*
 * Shows the content of a sent chat and tags the text view with its ChatsEntity. The shared click
 * listener can then read the entity from the view it receives.
 */
package chat.list;

import ai.chat.app.controller.activity.chat.ChatsEntity;
import ai.chat.sky.R;
import ai.chat.widget.BaseTextView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

//发送
public final class SendHolder extends RecyclerView.ViewHolder {
    private BaseTextView textView;

    public SendHolder( View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.chat_send_text);
    }

    public final void bind( ChatsEntity any,  View.OnClickListener click) {
        textView.setText(any.getContent());
        textView.setTag(any);
        textView.setOnClickListener(click);
    }
}
