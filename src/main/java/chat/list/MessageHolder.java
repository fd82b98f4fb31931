/*
 * Binds a ConfigMessageEntity to a title and a nested vertical RecyclerView. The nested list is
 * driven by a ChildMessageAdapter that holds the entity's options in the current language.
 */
package chat.list;

import ai.chat.app.controller.model.MultiLanguageString;
import ai.chat.app.controller.model.config.ConfigMessageEntity;
import ai.chat.sky.R;
import ai.chat.widget.BaseTextView;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.language.LanguageManager;

public final class MessageHolder extends RecyclerView.ViewHolder {
    private ChildMessageAdapter childAdapter;
    private BaseTextView titleView;
    private RecyclerView childRecycler;

    public MessageHolder( View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.chat_message_title);
        childRecycler = itemView.findViewById(R.id.chat_message_recycler);
    }

    public final void bind( ConfigMessageEntity any,  View.OnClickListener click) {
        // Each bind makes a new adapter and layout manager, so a reused holder drops its old child
        // rows instead of updating them.
        childAdapter = new ChildMessageAdapter(click);
        // false keeps normal, top-to-bottom order.
        childRecycler.setLayoutManager(new LinearLayoutManager(childRecycler.getContext(), LinearLayoutManager.VERTICAL, false));
        childRecycler.setAdapter(childAdapter);
        ChildMessageAdapter adapter = childAdapter;
        if (adapter != null) {
            adapter.setConfig(any);
        }

        BaseTextView title = titleView;
        LanguageManager languageManager = LanguageManager.getInstance();
        MultiLanguageString titleKey = any.getTitle();
        // The title comes from LanguageManager.resolveText applied to the entity's
        // MultiLanguageString.
        title.setText(languageManager.resolveText(titleKey));

    }
}
