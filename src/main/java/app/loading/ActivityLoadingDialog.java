/*
 * Shows a centred loading dialog with a spinning image for an Activity and serves as a
 * DialogController target with priority -2. The Activity is reached through a WeakReference, and
 * show does nothing once that Activity is gone or finishing. show starts an endless rotation.
 * dismiss uses the dismissing flag so that only one dismiss runs at a time, and the dismiss
 * listener stops the rotation and clears the flag. The cancel listener can be given at
 * construction or replaced later through registerCancelListener.
 */
package app.loading;

import ai.chat.sky.R;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import app.dialog.DialogController;

import java.lang.ref.WeakReference;

public class ActivityLoadingDialog implements DialogController.DialogTarget, DialogController.PriorityProvider,
        DialogController.Adjustable, DialogController.CancelListenerRegistrar {
    private Dialog dialog;
    private WeakReference activityRef;
    private View loadingView;
    private ObjectAnimator loadingAnimator;
    /**
     * Being volatile, together with the synchronized beginDismiss and endDismiss, makes the
     * test-and-set atomic across threads. The flag is true from a dismiss request until the
     * platform reports the dismissal.
     */
    private volatile boolean dismissing;

    public ActivityLoadingDialog(Activity activity, android.content.DialogInterface.OnCancelListener cancelListener) {
        this.activityRef = new WeakReference(activity);
        initDialog(activity, cancelListener);
    }

    private void initDialog(Activity activity, android.content.DialogInterface.OnCancelListener cancelListener) {
        this.dialog = new Dialog(activity, R.style.dialog_loading);
        // dismiss later checks this owner Activity and skips dismissing when it is destroyed.
        this.dialog.setOwnerActivity(activity);
        this.dialog.setContentView(R.layout.dialog_loading);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);

        // When no listener is given, cancelling still dismisses the dialog, but nothing is
        // notified.
        if (cancelListener != null) {
            this.dialog.setOnCancelListener(cancelListener);
        }

        // Installed so that the spinner stops and endDismiss runs once the platform finishes
        // dismissing.
        this.dialog.setOnDismissListener(dismissListener);
        // This lookup happens after setContentView. It yields null if the layout lacks this id,
        // and show then skips the animation.
        this.loadingView = this.dialog.findViewById(R.id.loadingDialog_iv_loading);
        Window window = this.dialog.getWindow();
        // getWindow can be null, in which case the default placement is kept.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * Cancelling here matters because the animator repeats forever and would otherwise keep
     * running after the dialog has gone.
     */
    private final android.content.DialogInterface.OnDismissListener dismissListener =
            new android.content.DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface dialog) {
                    if (loadingAnimator != null) {
                        loadingAnimator.cancel();
                    }
                    endDismiss();
                }
            };

    /**
     * Returns the previous flag value. For example, with two dismiss calls before onDismiss, the
     * first gets false and dismisses, and the second gets true and does nothing.
     */
    private synchronized boolean beginDismiss() {
        boolean dismissing = this.dismissing;
        if (!dismissing) {
            this.dismissing = true;
        }
        return dismissing;
    }

    /**
     * Called only from the dismiss listener, so a dialog shown again can be dismissed again.
     */
    private synchronized void endDismiss() {
        this.dismissing = false;
    }

    @Override
    public void registerCancelListener(android.content.DialogInterface.OnCancelListener cancelListener) {
        if (this.dialog != null) {
            this.dialog.setOnCancelListener(cancelListener);
        }
    }

    @Override
    public boolean isActive() {
        return this.dialog != null && this.dialog.isShowing();
    }

    @Override
    public Activity getTargetActivity() {
        // Returns null once the referenced Activity has been collected.
        return (Activity) this.activityRef.get();
    }

    @Override
    public int getPriority() {
        // Fixed priority value reported to DialogController. TextLoadingDialog reports the same
        // value.
        return -2;
    }

    @Override
    public void show() {
        Activity activity = (Activity) activityRef.get();
        // Showing a dialog for a collected or finishing Activity is skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Skipping when already showing also prevents a second animator from being started.
        if (dialog == null || dialog.isShowing()) {
            return;
        }

        try {
            dialog.show();
            if (this.loadingView != null) {
                // Rotates 0 to 359 degrees in 1200 ms, repeating until the dialog is dismissed.
                // Ending at 359 avoids showing the 0/360 frame twice at each wrap.
                loadingAnimator = ObjectAnimator.ofFloat(this.loadingView, "rotation", 0f, 359f).setDuration(1200l);
                loadingAnimator.setInterpolator(new LinearInterpolator());
                loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                loadingAnimator.start();
            }
        } catch (android.view.WindowManager.BadTokenException e) {
            // The window token is no longer valid; nothing is shown.
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        if (this.dialog != null) {
            this.dialog.setCancelable(cancelable);
        }
    }

    @Override
    public void dismiss() {
        // Short-circuit order means beginDismiss runs only for a dialog that is showing. If the
        // owner Activity is null or destroyed, nothing is dismissed and the flag stays set until a
        // dismissal is reported.
        if (this.dialog != null && this.dialog.isShowing() && !beginDismiss()) {
            Activity activity = dialog.getOwnerActivity();
            if (activity != null && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancelable) {
        if (this.dialog != null) {
            this.dialog.setCanceledOnTouchOutside(cancelable);
        }
    }
}
