package app.styleable;

import ai.chat.sky.R;

public abstract class StyleableIds {
    /**
     * BaseTextView's attributes, in the order its code reads them.
     */
    public static final int[] baseTextView = R.styleable.BaseTextView;
}
