/*
 * Hides the soft keyboard when a touch starts outside the focused EditText, then calls
 * onTouchOutside. The check runs on each ACTION_DOWN that shouldHandleTouch accepts. Hiding is
 * posted 50 ms later on a copy of the event, and the original event always continues to normal
 * dispatch.
 */
package ai.chat.app.controller.base;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.ui.BaseModel;

import app.util.KeyboardHelper;

public abstract class AbsSoftKeyboardMVPFrameActivity<P extends Presenter, M extends BaseModel> extends AbsMVPFrameActivity<P, M> {


    protected void onTouchOutside(MotionEvent event) {

    }

    private void hideKeyboardAndDispatch(MotionEvent event) {
        KeyboardHelper.hideSoftKeyboard(this);
        onTouchOutside(event);
    }

    /**
     * Compares the event's coordinates with the view's bounds in the window, edges included.
     * Example: a 300x50 view at (100,200) covers x 100–400 and y 200–250, so a touch at (400,250)
     * counts as inside.
     */
    protected boolean isTouchInsideView(MotionEvent event, View view) {
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        int viewLeft = location[0], viewTop = location[1];
        int viewRight = viewLeft + view.getWidth(), viewBottom = viewTop + view.getHeight();
        return !(event.getX() < viewLeft) && !(event.getX() > viewRight) &&
                !(event.getY() < viewTop) && !(event.getY() > viewBottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (shouldHandleTouch(ev)) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View view = getCurrentFocus();
                if (view != null && view.getWindowToken() != null) {
                    if (view instanceof EditText) {
                        if (!isTouchInsideView(ev, view)) {
                            // A copy is taken because the posted action runs after this dispatch
                            // has finished with the original event.
                            MotionEvent copy = MotionEvent.obtain(ev);
                            view.postDelayed(() -> hideKeyboardAndDispatch(copy), 50);
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
