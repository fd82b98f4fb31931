package app.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * The screen as its presenter sees it: runs work on the main thread, closes the screen and gives
 * the activity it lives in.
 */
public interface MainThreadExecutor {
    void post(Runnable runnable);

    void finishScreen();

    FragmentActivity getActivity();
}
