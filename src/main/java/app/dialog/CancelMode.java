/*
 * Two cancel modes, each carrying the DialogOptions that a controller reads its flags from when
 * built; setOptions replaces them.
 */
package app.dialog;

public enum CancelMode {
    Cancelable(DialogOptions.getInstance()),
    UnCancelable(DialogOptions.getInstance());

    DialogOptions options;

    CancelMode(DialogOptions options){
        this.options = options;
    }

    synchronized void setOptions(DialogOptions options){
        this.options = options;
    }
}
