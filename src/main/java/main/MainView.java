package main;

import app.ui.MainThreadExecutor;

/**
 * The splash screen.
 */
public interface MainView extends MainThreadExecutor {
    /**
     * Leaves the splash for the guide or the chat after a short delay.
     */
    void navigateAfterDelay();
}
