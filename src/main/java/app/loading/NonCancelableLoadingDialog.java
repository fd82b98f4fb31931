/*
 * Dialog options with reporting enabled, where neither cancelling nor touching outside closes the
 * dialog.
 */
package app.loading;

import app.dialog.DialogOptions;

public class NonCancelableLoadingDialog extends DialogOptions {
    public NonCancelableLoadingDialog() {
        setReportEnabled(true)
                .setCancelable(false)
                .setCancelOnTouchOutside(false);
    }
}
