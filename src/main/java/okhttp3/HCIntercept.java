/*
 * Handler lookup with a wrapping exception: getHandler returns null, and Companion.onFailure calls
 * it and does nothing else.
 */
package okhttp3;

import java.io.IOException;

import okhttp3.Call;

public abstract class HCIntercept {
    public static final Companion Companion = new Companion();

    /**
     * Checked exception that keeps the IOException as its cause, together with a message.
     */
    public static final class HCInterceptException extends Exception {
        public HCInterceptException(IOException cause, String message) {
            super(message, cause);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final void onFailure(Call call, IOException exception) {
            getHandler();
        }
    }

    public static final HCIntercept getHandler() {
        return null;
    }
}
