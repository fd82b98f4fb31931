/*
 * Shows one option string and puts the shared click listener on the row root. The root is tagged
 * with the same text, so the listener can read it back with getTag.
 */
package chat.list;

import ai.chat.sky.R;
import ai.chat.widget.BaseTextView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ChildMessageHolder extends RecyclerView.ViewHolder {
    private final BaseTextView titleView;
    private final View rootView;

    public ChildMessageHolder( View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.chat_message_title);
        rootView = itemView.findViewById(R.id.chat_children_root);
    }

    public final void bind( String text,  View.OnClickListener click) {
        titleView.setText(text);

        rootView.setOnClickListener(click);

        rootView.setTag(text);
    }
}
