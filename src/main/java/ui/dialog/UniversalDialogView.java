/*
 * Lets callers set a dialog's message and buttons and reach its root view without knowing its
 * layout.
 */
package ui.dialog;

import android.view.View;

import app.action.ButtonAction;

public interface UniversalDialogView {
    void setButtons(CharSequence confirmString, ButtonAction confirmAction, CharSequence cancelString, ButtonAction cancelAction);

    View getRootView();

    void setMessage(CharSequence message);
}
