/*
 * Feeds one RecyclerView with a mixed list of ConfigMessageEntity and ChatsEntity items.
 * getItemViewType picks one of four type codes, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder binds by holder class, passing the one shared click listener to
 * every row. addChat appends a chat and then the shared footer placeholder. replaceFooter takes
 * the footer out and appends the reply, and addHistory adds whole lists at once.
 */
package chat.list;

import ai.chat.app.controller.activity.chat.ChatsEntity;
import ai.chat.app.controller.model.config.ConfigMessageEntity;
import ai.chat.sky.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ChatAdapter extends RecyclerView.Adapter {
    private final View.OnClickListener clickListener;
    /**
     * Raw list holding both ConfigMessageEntity and ChatsEntity objects in display order.
     */
    private final ArrayList items;
    // Placeholder item appended after a sent chat until a reply replaces it
    private final ChatsEntity footer;
    /**
     * The type codes 1 to 4 are produced by getItemViewType and read back by onCreateViewHolder.
     */
    private final int typeMessage;
    private final int typeSend;
    private final int typeBackCollect;
    private final int typeCollect;

    public ChatAdapter(View.OnClickListener click) {
        super();
        clickListener = click;
        items = new ArrayList();
        footer = new ChatsEntity();
        typeMessage = 1;
        typeSend = 2;
        typeBackCollect = 3;
        typeCollect = 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof ConfigMessageEntity) {
            return typeMessage;
        } else if (item instanceof ChatsEntity) {
            ChatsEntity chat = (ChatsEntity)item;
            // Any ChatsEntity that equals the footer gets the back-collect layout.
            if (chat.equals(footer)) {
                return typeBackCollect;
            } else {
                // A chat type of 0 means a sent row, and any other value means a collect row.
                return chat.getType() == 0 ? typeSend : typeCollect;
            }
        }
        // Other item classes get the superclass default of 0, which onCreateViewHolder sends to
        // its final else branch.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        if (typeMessage == viewType) {
            View rootView = from.inflate(R.layout.chat_message_item_layout, parent, false);
            viewHolder = new MessageHolder(rootView);
        } else if (typeSend == viewType) {
            View rootView = from.inflate(R.layout.chat_send_item_layout, parent, false);
            viewHolder = new SendHolder(rootView);
        } else if (typeBackCollect == viewType) {
            View rootView = from.inflate(R.layout.chat_back_collect_item_layout, parent, false);
            viewHolder = new BackCollectHolder(rootView);
        } else {
            // Reached for typeCollect and for any code other than 1 to 3, including 0.
            View rootView = from.inflate(R.layout.chat_collect_item_layout, parent, false);
            viewHolder = new CollectHolder(rootView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds by holder class, and checks each item with instanceof so that a mismatched item
        // binds nothing.
        if (holder instanceof CollectHolder) {
            Object item = items.get(position);
            if (item instanceof ChatsEntity) {
                ((CollectHolder)holder).bind((ChatsEntity)item, clickListener);
            }

        } else if (holder instanceof MessageHolder) {
            Object item = items.get(position);
            if (item instanceof ConfigMessageEntity) {
                ((MessageHolder)holder).bind((ConfigMessageEntity)item, clickListener);
            }

        } else if (holder instanceof BackCollectHolder) {
            Object item = items.get(position);
            if (item instanceof ChatsEntity) {
                ((BackCollectHolder)holder).bind(footer, clickListener);
            }

        } else {
            if (holder instanceof SendHolder) {
                Object item = items.get(position);
                if (item instanceof ChatsEntity) {
                    ((SendHolder)holder).bind((ChatsEntity)item, clickListener);
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final void reset() {
    }

    /**
     * Sends one insertion notice per add, so with 3 items the chat lands at index 3 and the footer
     * at index 4.
     */
    public final void addChat( ChatsEntity chat) {
        items.add(chat);
        notifyItemInserted(getItemCount() - 1);
        items.add(footer);
        notifyItemInserted(getItemCount() - 1);
    }

    public final void replaceFooter( ChatsEntity chat) {
        // Removes the first element equal to the footer; if none is present, the list is left as
        // it was and no removal is reported.
        int index = items.indexOf(footer);
        if (items.remove(footer)) {
            notifyItemRemoved(index);
        }
        // A null reply only removes the footer. With [a, chat, footer], index 2 is removed and the
        // reply is appended at index 2.
        if (chat != null) {
            items.add(chat);
            notifyItemInserted(getItemCount() - 1);
        }

    }

    /**
     * Appends chats first and then configs after the current items without clearing them, skipping
     * null lists, and then redraws the whole list.
     */
    public final void addHistory( ArrayList configs,  ArrayList chats) {
        if (chats != null) {
            items.addAll(chats);
        }

        if (configs != null) {
            items.addAll(configs);
        }

        notifyDataSetChanged();
    }
}
