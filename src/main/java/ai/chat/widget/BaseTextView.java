/*
 * Text view that can resize each compound drawable from styled attributes and, when enabled,
 * rewrites ellipsized text so its final character stays visible after "...". At construction the
 * styled attributes fill the size fields and the flag, then the current compound drawables get new
 * bounds and are set back on the view. Each measure pass runs the ellipsis rewrite after the
 * normal measure, and setNeedLastTextShow runs it too. Exceptions from the superclass in measure,
 * draw, onDraw and setText are caught, and only setText logs them.
 */
package ai.chat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.styleable.StyleableIds;

import app.util.Logger;

public class BaseTextView extends AppCompatTextView {
    //设置图片大小

    private int leftDrawableWidth = -1;

    private int leftDrawableHeight = -1;

    private int rightDrawableWidth = -1;

    private int rightDrawableHeight = -1;

    private int topDrawableWidth = -1;

    private int topDrawableHeight = -1;

    private int bottomDrawableWidth = -1;

    private int bottomDrawableHeight = -1;

    /**
     * When true, ellipsized text is rewritten to end with "..." plus the original last character.
     */
    private boolean needLastTextShow = false;

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyledAttributes(context, attrs, 0);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyledAttributes(context, attrs, defStyle);
    }

    // Shortens the text so that "..." is followed by its last character when ellipsized
    private void ellipsizeWithLastChar() {
        if (needLastTextShow) {
            // Without lines or a layout there is no ellipsis information to read, and the rewrite
            // only proceeds when the last line reports ellipsized characters.
            if (getLineCount() == 0) {
                return;
            }
            if (getLayout() == null) {
                return;
            }
            if (getLayout().getEllipsisCount(getLineCount() - 1) == 0) {
                return;
            }

            String textStr = getText().toString();
            int len = textStr.length();
            String lastStr = textStr.substring(len - 1);
            // The budget is the full view width summed over every line, e.g. a 300 px wide view
            // with 2 lines allows 600 px for the rewritten string.
            int maxWidth = getMeasuredWidth() * getLineCount();
            // Trims two characters per pass until the text, "..." and the kept last character fit
            // in that budget, or fewer than two characters are left.
            while (textStr.length() >= 2 && getPaint().measureText(textStr + "..." + lastStr) > maxWidth) {
                textStr = textStr.substring(0, textStr.length() - 2);
            }

            // The shortened string replaces the view's text, so the full text is no longer held by
            // this view afterwards.
            setText(textStr + "..." + lastStr);
        }
    }

    private void readStyledAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Attributes are visited in the order the array reports them, and each integer index
        // selects a field: 0 and 1 bottom, 2 and 3 left, 5 and 6 right, 7 and 8 top width and
        // height, 4 the last-character flag.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.baseTextView, defStyle, 0);
        if (typedArray != null) {
            int count = typedArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = typedArray.getIndex(i);
                if (attr == 0) {
                    bottomDrawableWidth = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == 1) {
                    bottomDrawableHeight = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == 2) {
                    leftDrawableWidth = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == 3) {
                    leftDrawableHeight = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == 5) {
                    rightDrawableWidth = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == 6) {
                    rightDrawableHeight = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == 7) {
                    topDrawableWidth = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == 8) {
                    topDrawableHeight = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == 4) {
                    needLastTextShow = typedArray.getBoolean(attr, false);
                }
            }
            // A start or end drawable takes precedence over left or right in slots 0 and 2, and
            // the slots follow the left, top, right, bottom order that setDrawableBounds uses to
            // pick sizes.
            Drawable[] leftRightTopBottomDrawable = getCompoundDrawables();
            Drawable[] startEndDrawable = getCompoundDrawablesRelative();
            Drawable[] drawables = new Drawable[4];
            drawables[0] = startEndDrawable[0] == null ? leftRightTopBottomDrawable[0] : startEndDrawable[0];
            drawables[1] = leftRightTopBottomDrawable[1];
            drawables[2] = startEndDrawable[2] == null ? leftRightTopBottomDrawable[2] : startEndDrawable[2];
            drawables[3] = leftRightTopBottomDrawable[3];
            for (int i = 0, size = drawables.length; i < size; i++) {
                setDrawableBounds(drawables[i], i);
            }
            // Setting them back through the absolute setter applies the new bounds; drawables
            // without configured sizes keep the bounds they already had.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            // The array is recycled only inside the non-null branch, after every read.
            typedArray.recycle();
        }
    }

    private void setDrawableBounds(Drawable drawable, int index) {
        if (drawable == null) {
            return;
        }
        int width = -1;
        int height = -1;
        switch (index) {
            case 0:
                width = leftDrawableWidth;
                height = leftDrawableHeight;
                break;
            case 1:
                width = topDrawableWidth;
                height = topDrawableHeight;
                break;
            case 2:
                width = rightDrawableWidth;
                height = rightDrawableHeight;
                break;
            case 3:
                width = bottomDrawableWidth;
                height = bottomDrawableHeight;
                break;
            default:
                break;
        }
        // Both dimensions are required; if either is missing the bounds stay untouched rather than
        // being derived from the other.
        if (height == -1 || width == -1) {
            return;
        }
        drawable.setBounds(0, 0, width, height);
    }

    public void setTextSizePx(float size) {
        // Treats size as raw pixels instead of the scaled unit that plain setTextSize uses.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The rewrite must follow super.onMeasure, which supplies the layout, line count and
            // measured width it reads.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ellipsizeWithLastChar();
        } catch (Exception e) {
        }
    }

    public void setFakeBoldText(boolean isFakeBoldText) {
        TextPaint tp = getPaint();
        // The paint is changed only when the requested value differs from its current one.
        if (tp != null && tp.isFakeBoldText() != isFakeBoldText) {
            tp.setFakeBoldText(isFakeBoldText);
        }
    }

    public void setNeedLastTextShow(boolean needLastTextShow) {
        this.needLastTextShow = needLastTextShow;
        // Applies the rewrite at once against the current layout, so it only takes effect if the
        // view already has a layout and lines.
        ellipsizeWithLastChar();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (Exception e) {
            // Failures are logged under the BaseTextView tag with only the exception message.
            Logger.warnTagged("BaseTextView", e.getMessage());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }
}
