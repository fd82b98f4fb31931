/*
 * Dialog options with reporting enabled, which the user can cancel, including by touching outside.
 */
package app.loading;

import app.dialog.DialogOptions;

public class CancelableLoadingDialog extends DialogOptions {
    public CancelableLoadingDialog() {
        setReportEnabled(true)
                .setCancelable(true)
                .setCancelOnTouchOutside(true);
    }
}
