package chat.list;

import ai.chat.app.controller.activity.chat.ChatsEntity;
import ai.chat.sky.R;
import ai.chat.widget.BaseTextView;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

//收藏
public final class CollectHolder extends RecyclerView.ViewHolder {
    private final BaseTextView textView;
    private final ImageView copyButton;
    private final ColorStateList defaultColors;

    public CollectHolder( View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.chat_collect_text);
        defaultColors = textView.getTextColors();
        copyButton = itemView.findViewById(R.id.chat_collect_copy);
    }

    /**
     * The text and the copy button carry the same entity as their tag and share one listener. The
     * listener tells them apart by the view that was clicked.
     */
    public final void bind( ChatsEntity any,  View.OnClickListener click) {
        textView.setText(any.getContent());
        textView.setTag(any);
        textView.setOnClickListener(click);

        // Color.parseColor throws on strings it cannot read; the error is ignored. With a null or
        // unreadable color the row keeps the layout's color, not one from a previous bind of a
        // reused holder.
        textView.setTextColor(defaultColors);
        try {
            String color = any.getColor();
            if (color != null)
                textView.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
        }


        copyButton.setTag(any);
        copyButton.setOnClickListener(click);
    }
}
