/*
 * Lists the option strings of one ConfigMessageEntity in the current app language. Each row is a
 * ChildMessageHolder that gets the same click listener.
 */
package chat.list;

import ai.chat.app.controller.model.config.ConfigMessageEntity;
import ai.chat.sky.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.language.Language;
import app.language.LanguageManager;

import java.util.ArrayList;

public final class ChildMessageAdapter extends RecyclerView.Adapter {
    private View.OnClickListener clickListener;
    private ArrayList items;

    public ChildMessageAdapter(View.OnClickListener click) {
        super();
        clickListener = click;
        items = new ArrayList();
    }

    /**
     * Replaces all items with the list for the language LanguageManager reports. Languages other
     * than the three named use getDefaultList. any must not be null.
     */
    public final void setConfig( ConfigMessageEntity any) {
        Language lan = LanguageManager.getInstance().getLanguage();
        items.clear();
        switch (lan) {
            case EN:
                items.addAll(any.getEnglishList());
                break;
            case CHINESE_SIMPLIFIED:
                items.addAll(any.getSimplifiedChineseList());
                break;
            case CHINESE_TRADITIONAL_HK:
                items.addAll(any.getTraditionalChineseList());
                break;
            default:
                items.addAll(any.getDefaultList());
                break;
        }

        notifyDataSetChanged();
    }

    @Override
    public ChildMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_children_message_item_layout, parent, false);
        return new ChildMessageHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem( ChildMessageHolder holder, int position) {
        Object item = items.get(position);
        // Each item is cast to String, so a list holding anything else throws ClassCastException
        // here.
        holder.bind((String)item, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns ChildMessageHolder, so this cast holds for every
        // view type.
        bindItem((ChildMessageHolder)holder, position);
    }
}
