/*
 * Holds one lazily created, shared set of flags: whether button presses report a dismissal,
 * whether the dialog is cancelable, and whether an outside touch cancels it. DialogController
 * copies these flags when it builds a dialog, so later changes reach only dialogs built
 * afterwards.
 */
package app.dialog;

public class DialogOptions {
    private static volatile DialogOptions instance= null;
    boolean reportEnabled;
    boolean cancelable;
    boolean  cancelOnTouchOutside;

    public static DialogOptions getInstance(){
        if (instance == null) {
            synchronized (DialogOptions.class) {
                if (instance == null) {
                    instance = new DialogOptions();
                }
            }
        }

        return instance;
    }

    public DialogOptions setReportEnabled(boolean enabled){
        reportEnabled = enabled;
        return this;
    }
    public DialogOptions setCancelable(boolean enabled){
        cancelable = enabled;
        return this;
    }
    public DialogOptions setCancelOnTouchOutside(boolean enabled){
        cancelOnTouchOutside = enabled;
        return this;
    }
}
