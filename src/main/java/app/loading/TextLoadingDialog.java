/*
 * Shows a centred loading dialog with a spinning image and a caller-supplied message, and serves
 * as a DialogController target with priority -2. show displays the dialog and starts an endless
 * rotation. dismiss claims the dismissing flag through beginDismiss, so only one dismiss proceeds,
 * and the dismiss listener stops the rotation and clears the flag. The Activity is reached through
 * a WeakReference for getTargetActivity, and the cancel listener can be replaced through
 * registerCancelListener.
 */
package app.loading;

import ai.chat.sky.R;
import ai.chat.widget.BaseTextView;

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

public class TextLoadingDialog implements DialogController.DialogTarget, DialogController.PriorityProvider,
        DialogController.Adjustable, DialogController.CancelListenerRegistrar {

    private Dialog dialog;
    private WeakReference activityRef;
    private View loadingView;
    private ObjectAnimator animator;
    /**
     * Set by beginDismiss and cleared by the dismiss listener, which also stops the spinner.
     */
    private boolean dismissing;

    public TextLoadingDialog(Activity activity, String message, android.content.DialogInterface.OnCancelListener cancelListener) {
        this.activityRef = new WeakReference(activity);
        initDialog(activity, message, cancelListener);
    }

    private void initDialog(Activity activity, String message, android.content.DialogInterface.OnCancelListener onCancelListener) {
        this.dialog = new Dialog(activity, R.style.dialog_loading);
        // This layout must contain both the spinner id and the content text id looked up below.
        this.dialog.setContentView(R.layout.dialog_loading2);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);
        // dismiss later checks this owner Activity and skips dismissing when it is destroyed.
        this.dialog.setOwnerActivity(activity);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }
        // Cancelling matters because the animator repeats forever. Clearing the flag lets a later
        // show and dismiss cycle work again.
        this.dialog.setOnDismissListener(d -> {
            if (animator != null) {
                animator.cancel();
            }
            dismissing = false;
        });

        // This yields null if the layout lacks this id, and show then skips the animation.
        this.loadingView = this.dialog.findViewById(R.id.loadingDialog_iv_loading);
        // The result is used without a null check, so setText throws NullPointerException if the
        // layout lacks this view.
        BaseTextView content = this.dialog.findViewById(R.id.loadingDialog_btv_content);
        content.setText(message);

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
     * Returns the previous flag: the first call returns false and sets it, and later calls return
     * true until the dialog has been dismissed.
     */
    private synchronized boolean beginDismiss() {
        boolean dismissing = this.dismissing;
        if (!dismissing) {
            this.dismissing = true;
        }
        return dismissing;
    }

    @Override
    public void registerCancelListener(android.content.DialogInterface.OnCancelListener onCancelListener) {
        if (this.dialog != null) {
            this.dialog.setOnCancelListener(onCancelListener);
        }
    }

    @Override
    public boolean isActive() {
        return this.dialog != null && this.dialog.isShowing();
    }

    @Override
    public Activity getTargetActivity() {
        // Returns null once the referenced Activity has been collected.
        return (Activity) activityRef.get();
    }

    @Override
    public int getPriority() {
        // Fixed priority value reported to DialogController. ActivityLoadingDialog reports the
        // same value.
        return -2;
    }

    @Override
    public void show() {
        // Only the dialog's own state is checked here, and an invalid window is handled by the
        // BadTokenException catch below. Skipping when already showing also avoids starting a
        // second animator.
        if (dialog == null || dialog.isShowing()) {
            return;
        }

        try {
            dialog.show();
            if (this.loadingView != null) {
                // Rotates 0 to 359 degrees in 1200 ms, repeating until the dialog is dismissed.
                // Ending at 359 avoids a duplicate frame at each wrap.
                animator = ObjectAnimator.ofFloat(this.loadingView, "rotation", 0f, 359f).setDuration(1200l);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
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
