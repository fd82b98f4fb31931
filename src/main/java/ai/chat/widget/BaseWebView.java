/*
 * WebView that drops certain framework failures and adds its own two-finger zoom on top of normal
 * touch handling. Touch events reach the superclass first; the position fields then track both
 * pointers across move events and call zoomIn or zoomOut when their distance changes enough. URL
 * loading drops NullPointerException, and setOverScrollMode drops any throwable.
 */
package ai.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.Map;

import app.util.Logger;

public class BaseWebView extends WebView {
    /**
     * Last sampled positions of pointers 0 and 1; -1 in both X values means no two-finger start is
     * recorded.
     */
    private float prevFirstX, prevFirstY;
    private float prevSecondX, prevSecondY;
    /**
     * Positions from the current move event, read only within that same move.
     */
    private float curFirstX, curFirstY;
    private float curSecondX, curSecondY;

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseWebView(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(String url) {
        try {
            super.loadUrl(url);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void loadUrl(String url, Map additionalHttpHeaders) {
        try {
            super.loadUrl(url, additionalHttpHeaders);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event first, and its result is returned unless the zoom logic
        // below forces true.
        boolean consumed = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Positions are cleared only when fewer than two pointers remain at the up event.
                if (event.getPointerCount() < 2) {
                    prevFirstX = -1;
                    prevFirstY = -1;
                    prevSecondX = -1;
                    prevSecondY = -1;
                }
                break;

            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger landing records both start positions for the pinch.
                if (event.getPointerCount() == 2) {
                    prevFirstX = event.getX(0);
                    prevFirstY = event.getY(0);
                    prevSecondX = event.getX(1);
                    prevSecondY = event.getY(1);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    if (prevFirstX == -1 && prevSecondX == -1) {
                        // no start positions recorded, nothing to compare against
                    } else {
                        curFirstX = event.getX(0);
                        curFirstY = event.getY(0);
                        curSecondX = event.getX(1);
                        curSecondY = event.getY(1);
                        // Distances are compared with the previous sample rather than the gesture
                        // start, e.g. prev 100 px and cur 70 px gives a 30 px drop, at least 25,
                        // so zoomOut fires once, while a pinch moving under 25 px per event never
                        // zooms.
                        float prevTouchDist = (float) Math.sqrt(Math.pow(prevSecondX - prevFirstX, 2) + Math.pow(prevSecondY - prevFirstY, 2));
                        float curTouchDist = (float) Math.sqrt(Math.pow(curSecondX - curFirstX, 2) + Math.pow(curSecondY - curFirstY, 2));
                        if (prevTouchDist - curTouchDist >= 25) {
                            zoomOut();
                            Logger.warnTagged("onTouch", "zoomOut");
                            consumed = true;
                        } else if (curTouchDist - prevTouchDist >= 25) {
                            zoomIn();
                            Logger.warnTagged("onTouch", "zoomIn");
                            consumed = true;
                        }
                        // Updated whether or not a zoom fired, so each step is measured from the
                        // last move event.
                        prevFirstX = curFirstX;
                        prevSecondX = curSecondX;
                        prevFirstY = curFirstY;
                        prevSecondY = curSecondY;
                    }
                }
                break;
        }

        return consumed;
    }

    @Override
    public void setOverScrollMode(int overscrollMode) {
        try {
            super.setOverScrollMode(overscrollMode);
        } catch (Throwable th) {
            String log = Log.getStackTraceString(th);
            // Every branch is empty, so any throwable is dropped whether or not its stack trace
            // matches one of these messages.
            if (log.contains("android.content.pm.PackageManager$NameNotFoundException")) {
                //pm容错
            } else if (log.contains("java.lang.RuntimeException: Cannot load WebView")) {
                //WebView加载失败容错
            } else if (log.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
                //未安装WebView容错
            }
        }
    }
}
