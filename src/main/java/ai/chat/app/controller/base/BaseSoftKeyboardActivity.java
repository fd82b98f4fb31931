package ai.chat.app.controller.base;

import app.ui.BaseModel;
import app.util.KeyboardHelper;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public abstract class BaseSoftKeyboardActivity<P extends Presenter, M extends BaseModel> extends BaseCheckVersionActivity<P, M> {

    /**
     * Points on the edges count as inside. The bounds come from the view's position in the window,
     * where the touch coordinates are measured too.
     */
    protected boolean isTouchInsideView(MotionEvent event, View view) {
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        return !(event.getX() < left) && !(event.getX() > view.getWidth() + left)
                && !(event.getY() < top) && !(event.getY() > view.getHeight() + top);
    }

    protected void onEditTextTouchOutside(MotionEvent event) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View focusedView;
        // Only ACTION_DOWN outside the bounds of a focused EditText hides the keyboard. The
        // event is always passed on.
        if (shouldHandleTouch(event) && event.getAction() == MotionEvent.ACTION_DOWN
                && (focusedView = getCurrentFocus()) != null
                && focusedView.getWindowToken() != null && (focusedView instanceof EditText) && !isTouchInsideView(event, focusedView)) {
            // Posted with a 50 ms delay, so the keyboard is hidden after this touch has been
            // dispatched; the framework recycles the event by then, so a copy goes along.
            final MotionEvent copy = MotionEvent.obtain(event);
            focusedView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardHelper.hideSoftKeyboard(BaseSoftKeyboardActivity.this);
                    onEditTextTouchOutside(copy);
                }
            }, 50L);
        }
        return super.dispatchTouchEvent(event);
    }
}
