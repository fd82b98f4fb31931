/*
 * Shows a cancelable message dialog with a single confirm button, built through DialogController,
 * when the given context is an Activity.
 */
package app.util;

import ai.chat.sky.R;

import android.app.Activity;
import android.content.Context;

import app.dialog.CancelMode;
import app.dialog.DialogController;

abstract public class DialogHelper {

    public static void showConfirmDialog(Context sourceCtx, String alertMessage) {

        // Any other context, including null, does nothing, because the dialog needs an Activity to
        // be shown.
        if (sourceCtx instanceof Activity) {
            Activity activity = (Activity) sourceCtx;
            DialogController.createWithMessage(
                    CancelMode.Cancelable,
                    activity,
                    alertMessage,
                    R.string.confirm,
                    null
            ).show();
        }
    }
}
