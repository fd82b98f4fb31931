package v;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public abstract class KeyActionHandler {

    /**
     * Sends the editor action (for example EditorInfo.IME_ACTION_DONE) to the focused text field,
     * so that typing there is finished.
     */
    public static void handle(Activity activity, int editorAction) {
        View focused = activity != null ? activity.getCurrentFocus() : null;
        if (focused instanceof TextView) {
            ((TextView) focused).onEditorAction(editorAction);
        }
    }
}
