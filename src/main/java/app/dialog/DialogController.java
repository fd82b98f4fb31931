/*
 * Wraps one dialog and routes its showing and closing through the DialogManager singleton. The
 * dialog is either a themed platform Dialog with a UniversalDialogHolder content view or a
 * caller-supplied DialogTarget. show() calls tryShow with the priority. The manager then calls
 * back onShown to display the dialog or onDismissed to close it, and it uses callback as the
 * controller's identity. Cancel, view detach, dismiss() and button presses (when reporting is on)
 * end in reportDismiss. That method sets DISMISSED and asks dismissFor to drop the entry under the
 * tag that the manager handed to onShown.
 */
package app.dialog;

import ai.chat.sky.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import app.action.ButtonAction;
import app.loading.ActivityLoadingDialog;
import app.loading.TextLoadingDialog;

import java.lang.ref.WeakReference;

import ui.dialog.UniversalDialogHolder;
import ui.dialog.UniversalDialogView;

public class DialogController {

    /**
     * Lets a target supply its own priority, which is read once when the controller is built
     * around it.
     */
    public interface PriorityProvider {
        int getPriority();
    }

    /**
     * A caller-supplied dialog: the manager's callbacks call show and dismiss on it, and isActive
     * reports whether it counts as showing.
     */
    public interface DialogTarget {
        void show();

        void dismiss();

        boolean isActive();

        Activity getTargetActivity();
    }

    /**
     * Optional for targets: receives the controller's cancel handler, but only when the target
     * does not also implement AttachListenerRegistrar.
     */
    public interface CancelListenerRegistrar {
        void registerCancelListener(DialogInterface.OnCancelListener listener);
    }

    /**
     * Optional for targets: receives the detach listener, so the target's view leaving its window
     * reports level 3.
     */
    public interface AttachListenerRegistrar {
        void registerAttachListener(View.OnAttachStateChangeListener listener);
    }

    /**
     * Optional for targets: lets setCancelable and setCanceledOnTouchOutside reach them.
     */
    public interface Adjustable {
        void setCancelable(boolean cancelable);

        void setCanceledOnTouchOutside(boolean canceledOnTouchOutside);
    }

    /**
     * Weak, so the controller that the manager holds through its callback does not keep the
     * activity alive; every use reads it and checks for null.
     */
    private final WeakReference activityRef;

    /**
     * Set only by the CancelMode constructor, and null for target-based controllers.
     */
    private Dialog dialog;

    /**
     * Set only by the target constructor; a controller uses either dialog or target, never both.
     */
    private DialogTarget target;

    /**
     * Holds REPORT_ENABLED, DISMISSED and NOT_AVAILABLE. DISMISSED is never cleared, so after the
     * first report, button presses and a later detach do nothing more.
     */
    private int state;

    // Bit flags kept in state.
    private static final int REPORT_ENABLED = 1;
    private static final int DISMISSED = 1 << 1;
    /**
     * Set when the CancelMode constructor got a null mode or activity; show then returns false and
     * reportDismiss does nothing.
     */
    private static final int NOT_AVAILABLE = 1 << 2;

    /**
     * The key handed to onShown: the activity class name, or null for the manager's current slot.
     * dismissFor looks up the entry by it.
     */
    private String tag;
    private UniversalDialogView contentView;
    /**
     * Forwarded from cancelListenerCallback after the dismissal has been reported.
     */
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Passed to DialogManager.tryShow as the priority: the priority a message dialog is created
     * with, else the target's, else 200. The default 200 takes the general per-activity path: it
     * is below the 250 that clears a pending entry and differs from the special values -1, 150
     * and 400.
     */
    private int priority = 200;

    /**
     * The controller's identity inside DialogManager: entries are matched to their owner by this
     * object, which is fixed for the controller's life.
     */
    private final DialogManager.DialogCallback callback = new DialogManager.DialogCallback() {
        @Override
        public void onDismissed(int level) {
            Activity activity = (Activity) DialogController.this.activityRef.get();
            // Runs inside the manager's synchronized methods. It closes whichever of dialog and
            // target is showing, and does nothing once the activity is gone or destroyed.
            if (activity != null) {
                try {
                    if (!activity.isDestroyed()) {
                        if (DialogController.this.dialog != null && DialogController.this.dialog.isShowing()) {
                            DialogController.this.dialog.dismiss();
                        }

                        if (DialogController.this.target != null && DialogController.this.target.isActive()) {
                            DialogController.this.target.dismiss();
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        }

        @Override
        public void onShown(String key) {
            // The key is stored first because the manager puts the entry in place before calling
            // onShown. That lets a reportDismiss from within this call, or any later one, find the
            // entry.
            DialogController.this.tag = key;
            Activity activity = (Activity) DialogController.this.activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                try {
                    if (DialogController.this.dialog != null && !DialogController.this.dialog.isShowing()) {
                        DialogController.this.dialog.show();
                    }

                    if (DialogController.this.target != null && !DialogController.this.target.isActive()) {
                        DialogController.this.target.show();
                    }
                } catch (Exception ignored) {

                }
            } else {
                // The activity is gone, so the just-registered entry is released with level 3
                // instead of being shown. isActive is false here, so onDismissed is not called
                // back.
                DialogController.this.reportDismiss(3);
            }
        }

        @Override
        public boolean isActive() {
            return DialogController.this.isActive();
        }

        @Override
        public Activity getActivity() {
            return (Activity) DialogController.this.activityRef.get();
        }
    };

    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // The listener fires once per registration because it removes itself. It reports only
            // if nothing has reported yet, so a dialog closed by another path is not reported
            // twice.
            v.removeOnAttachStateChangeListener(this);
            if ((DialogController.this.state & DISMISSED) == 0) {
                DialogController.this.reportDismiss(3);
            }
        }
    };

    private final DialogInterface.OnCancelListener cancelListenerCallback = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Reports level 2 before the caller's listener runs, so the manager entry is already
            // gone when that listener acts.
            DialogController.this.reportDismiss(2);
            if (DialogController.this.cancelListener != null) {
                DialogController.this.cancelListener.onCancel(dialog);
            }
        }
    };

    /**
     * Closes every registered dialog whose priority is at most level, telling each one level 4.
     * For example, dismissByLevel(200) closes a 150 notice and a default 200 dialog but leaves a
     * 300 one.
     */
    public static void dismissByLevel(int level) {
        DialogManager.getInstance().dismissUpTo(level);
    }

    /**
     * Closes only the entries owned by this activity instance, not every entry of its class.
     */
    public static void dismissForActivity(Activity activity) {
        DialogManager.getInstance().dismissForActivity(activity);
    }

    public static DialogController create(Activity activity) {
        return createKeyed(activity, null, null);
    }

    /**
     * A tag with text picks TextLoadingDialog; any other tag picks ActivityLoadingDialog. Either
     * one becomes the controller's target.
     */
    public static DialogController createKeyed(Activity activity, String tag, DialogInterface.OnCancelListener cancelListener) {
        if (!TextUtils.isEmpty(tag)) {
            return new DialogController(new TextLoadingDialog(activity, tag, cancelListener));
        }
        return new DialogController(new ActivityLoadingDialog(activity, cancelListener));
    }

    /**
     * Uses priority 1, so a dialog of priority 200 that is still showing for the same activity
     * class makes show return false.
     */
    public static DialogController createWithMessage(CancelMode options, Activity activity, CharSequence message, int buttonNameRes, ButtonAction action) {
        return createWithButton(options, 1, activity, message, buttonNameRes, action);
    }

    /**
     * resolveString yields null when the activity is null or the lookup fails, and the button then
     * gets a null title. A null mode or activity gives a controller whose setters do nothing and
     * whose show returns false.
     */
    public static DialogController createWithButton(CancelMode options, int priority, Activity activity, CharSequence message, int buttonNameRes, ButtonAction action) {
        String btnTitle = resolveString(activity, buttonNameRes);
        CharSequence title = asCharSequence(message);
        return new DialogController(options, priority, activity).setMessage(title).setButtons(btnTitle, action, null, null);
    }

    public static DialogController createWithTarget(DialogTarget target) {
        return new DialogController(target);
    }

    private static CharSequence asCharSequence(CharSequence content) {
        return content;
    }

    /**
     * Formats with formatArgs only when some are given; createWithButton passes none.
     */
    private static String resolveString(Activity activity, int resId, Object... formatArgs) {
        if (activity == null) {
            return null;
        } else {
            try {
                return formatArgs != null && formatArgs.length > 0 ? activity.getResources().getString(resId, formatArgs)
                        : activity.getResources().getString(resId);
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    private static boolean isActivityAlive(Activity activity) {
        // True when the activity has window focus or is not finishing. For example, a finishing
        // activity that still holds focus counts as alive, while a null one never does.
        return activity != null && (activity.hasWindowFocus() || !activity.isFinishing());
    }

    /**
     * A dialog counts as showing when dialog or target is up and the activity exists and is not
     * destroyed. The manager calls this to decide whether to store, replace or notify an entry.
     */
    public boolean isActive() {
        Activity activity = (Activity) this.activityRef.get();
        boolean notShowing = false;
        if ((this.dialog == null || !this.dialog.isShowing()) && (this.target == null || !this.target.isActive())) {
            notShowing = true;
        }

        return !notShowing && activity != null && !activity.isDestroyed();
    }

    private void reportIfEnabled(int level) {
        // Button presses release the manager entry only when the mode's options enabled reporting;
        // otherwise the entry stays registered after a press.
        if ((this.state & REPORT_ENABLED) > 0) {
            this.reportDismiss(level);
        }
    }

    private void onPositive(ButtonAction handler) {
        // After any report the press is ignored, so a second tap does not run the handler again.
        if ((this.state & DISMISSED) > 0) {
            return;
        }
        // With reporting on, the slot is freed before the handler runs, so a dialog the handler
        // shows is not weighed against this one.
        this.reportIfEnabled(2);

        if (handler != null) {
            handler.onClick();
        }
    }

    private void onNegative(ButtonAction handler) {
        // Same rules as onPositive.
        if ((this.state & DISMISSED) > 0) {
            return;
        }
        this.reportIfEnabled(2);
        if (handler != null) {
            handler.onClick();
        }
    }

    /**
     * Reads the mode's options at this moment; swapping the mode's options later does not affect
     * this dialog.
     */
    private DialogController(CancelMode options, int priority, Activity activity) {
        this.activityRef = new WeakReference(activity);
        this.priority = priority;
        // A null mode or activity leaves dialog and contentView null, so setMessage and setButtons
        // do nothing and show returns false.
        if (options==null || activity == null) {
            this.state |= NOT_AVAILABLE;
        } else {
            if (options.options.reportEnabled) {
                this.state |= REPORT_ENABLED;
            } else {
                this.state &= ~REPORT_ENABLED;
            }

            this.dialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
            this.dialog.setCancelable(options.options.cancelable);
            this.dialog.setCanceledOnTouchOutside(options.options.cancelOnTouchOutside);
            // Cancelling by back key or outside touch reports level 2 through
            // cancelListenerCallback.
            this.dialog.setOnCancelListener(this.cancelListenerCallback);
            this.contentView = new UniversalDialogHolder(activity, this.dialog);
            // When the content view leaves its window, however the dialog closed, the listener
            // reports level 3 unless a report came first.
            this.contentView.getRootView().addOnAttachStateChangeListener(this.attachListener);
        }
    }

    private DialogController(DialogTarget target) {
        // A target is never marked NOT_AVAILABLE. If its activity is null, show returns false
        // because isActivityAlive rejects null.
        this.activityRef = new WeakReference(target.getTargetActivity());
        this.target = target;
        if (this.target instanceof PriorityProvider) {
            // A PriorityProvider replaces the default priority; setPriority can still override it
            // before show.
            this.priority = ((PriorityProvider) this.target).getPriority();
        }

        // Only one registrar is used: a target that implements both gets the detach listener and
        // not the cancel one.
        if (this.target instanceof AttachListenerRegistrar) {
            ((AttachListenerRegistrar) this.target).registerAttachListener(this.attachListener);
        } else if (this.target instanceof CancelListenerRegistrar) {
            ((CancelListenerRegistrar) this.target).registerCancelListener(this.cancelListenerCallback);
        }

    }

    /**
     * Applies to whichever of dialog or target exists; a target that is not Adjustable is left
     * unchanged.
     */
    public DialogController setCancelable(boolean cancelable) {
        if (this.dialog != null) {
            this.dialog.setCancelable(cancelable);
        }

        if (this.target instanceof Adjustable) {
            ((Adjustable) this.target).setCancelable(cancelable);
        }

        return this;
    }

    /**
     * Same split as setCancelable.
     */
    public DialogController setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        if (this.dialog != null) {
            this.dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }

        if (this.target instanceof Adjustable) {
            ((Adjustable) this.target).setCanceledOnTouchOutside(canceledOnTouchOutside);
        }

        return this;
    }

    /**
     * Takes effect only for the next show; an entry already in the manager keeps the priority it
     * was made with.
     */
    public DialogController setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Returns the manager's answer. That answer is false for priority 400 even when the dialog
     * shows, and false for priority 150 when no dialog was registered for the activity class. A
     * refused call stores nothing.
     */
    public boolean show() {
        boolean shown = false;
        if ((this.state & NOT_AVAILABLE) == 0) {
            Activity activity = (Activity) this.activityRef.get();
            if (isActivityAlive(activity)) {
                shown = DialogManager.getInstance().tryShow(this.callback, this.priority);
            }
        }

        return shown;
    }

    public DialogController setButtons(final CharSequence posText, final ButtonAction posListener, final CharSequence negText, final ButtonAction negListener) {
        // Each press goes through onPositive or onNegative, which apply the DISMISSED check and
        // reporting before the caller's action. Controllers without a content view skip this.
        if (this.contentView != null) {
            try {
                this.contentView.setButtons(posText, new ButtonAction() {
                    public void onClick() {
                        DialogController.this.onPositive(posListener);
                    }
                }, negText, new ButtonAction() {
                    public void onClick() {
                        DialogController.this.onNegative(negListener);
                    }
                });
            } catch (Exception ignored) {

            }
        }

        return this;
    }

    public DialogController setMessage(CharSequence message) {
        // Does nothing for target-based or unavailable controllers, which have no content view.
        if (this.contentView != null) {
            try {
                this.contentView.setMessage(message);
            } catch (Exception ignored) {

            }
        }

        return this;
    }

    public void dismiss() {
        // Explicit close at level 4. The window closes only if the manager finds this callback's
        // entry and the dialog is active.
        this.reportDismiss(4);
    }

    private void reportDismiss(int level) {
        // Marks DISMISSED, then has the manager look for this callback's entry by tag in the shown
        // map, then the pending map, then the current slot. With a null tag, as before onShown or
        // for the current slot, only the current slot is checked.
        if ((this.state & NOT_AVAILABLE) == 0) {
            this.state |= DISMISSED;
            DialogManager.getInstance().dismissFor(this.tag, this.callback, level);
        }

    }
}
