/*
 * Loads a fixed layout into the given Dialog, finds its views, and makes the window centred, as
 * tall as its content and limited in width. setButtons shows or hides the confirm and cancel
 * buttons and the separators based on which labels are non-empty. Each ButtonAction is stored as
 * its button's tag, so one shared throttled listener can dispatch both clicks. The two dp-based
 * sizes are converted to pixels once and kept in static fields shared by every instance.
 */
package ui.dialog;

import ai.chat.sky.R;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.action.ButtonAction;
import app.clicks.ThrottledClickListener;
import app.dialog.DialogController;

/**
 * <pre>
 *     desc   : 通用对话框的视图，并设置窗口的位置和宽度
 * </pre>
 */
public class UniversalDialogHolder implements UniversalDialogView {

    private final View rootView;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelView;
    private final TextView confirmView;
    private final View buttonDivider;
    private final TextView extraHintView;
    private final View lineView;

    /**
     * -1 means not yet computed. After the first conversion, the first activity's display metrics
     * fix both values for the rest of the process.
     */
    private static int maxWidth = -1;
    private static int sideMargin = -1;

    /**
     * Shared by both buttons. The action comes from the clicked view's tag, so a button whose tag
     * was cleared does nothing.
     */
    private final View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onSingleClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof ButtonAction) {
                ((ButtonAction) tag).onClick();
            }
        }
    };

    public UniversalDialogHolder(Activity activity, Dialog dialog) {
        // Must come first: the findViewById calls below search the dialog's content and would find
        // nothing before the layout is set.
        dialog.setContentView(R.layout.dialog_universal_old);
        rootView = dialog.findViewById(R.id.universalDialog_ll_root);
        titleView = dialog.findViewById(R.id.universalDialog_tv_title);
        contentView = dialog.findViewById(R.id.universalDialog_tv_content);
        cancelView = dialog.findViewById(R.id.universalDialog_tv_cancel);
        confirmView = dialog.findViewById(R.id.universalDialog_tv_confirm);
        buttonDivider = dialog.findViewById(R.id.universalDialog_v_buttonDivider);
        extraHintView = dialog.findViewById(R.id.universalDialog_tv_extraHint);
        lineView = dialog.findViewById(R.id.universalDialog_v_line);

        /* center, width, height */
        Window window = dialog.getWindow();
        // With no window, the dialog keeps its default position and size.
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.gravity = Gravity.CENTER;
            windowParams.width = getDialogWidth(activity);
            windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowParams);
        }
    }


    /**
     * Converts 60 dp to pixels once, locking the same class as getMaxWidth; at density 3.0 this
     * gives 180 px.
     */
    private static int getSideMargin(Activity context) {
        if (sideMargin == -1) {
            synchronized (DialogController.class) {
                if (sideMargin == -1) {
                    sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
                }
            }
        }
        return sideMargin;
    }

    /**
     * 315 dp converted once; at density 3.0 this gives 945 px, the widest the dialog can get.
     */
    private static int getMaxWidth(Activity context) {
        if (maxWidth == -1) {
            synchronized (DialogController.class) {
                if (maxWidth == -1) {
                    maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 315, context.getResources().getDisplayMetrics());
                }
            }
        }
        return maxWidth;
    }

    @Override
    public void setButtons(CharSequence confirmString, ButtonAction confirmAction, CharSequence cancelString, ButtonAction cancelAction) {
        boolean hasConfirmButton = false;
        if (!TextUtils.isEmpty(confirmString)) {
            hasConfirmButton = true;
            confirmView.setVisibility(View.VISIBLE);
            confirmView.setText(confirmString);
            confirmView.setOnClickListener(clickListener);
            confirmView.setTag(confirmAction);
        } else {
            // Hiding the divider here is not final: the cancel branch below always sets it again.
            buttonDivider.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            confirmView.setOnClickListener(null);
            confirmView.setTag(null);
        }

        if (!TextUtils.isEmpty(cancelString)) {
            // Set visible, then immediately decided by hasConfirmButton, so the divider ends up
            // visible only when both buttons show.
            buttonDivider.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText(cancelString);
            cancelView.setOnClickListener(clickListener);
            cancelView.setTag(cancelAction);

            if (hasConfirmButton) {
                buttonDivider.setVisibility(View.VISIBLE);
            } else {
                buttonDivider.setVisibility(View.GONE);
            }

            // Final states: both labels give divider and line visible; one label gives divider
            // gone and line visible; neither label hides both.
            lineView.setVisibility(View.VISIBLE);

        } else {
            buttonDivider.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            cancelView.setOnClickListener(null);
            cancelView.setTag(null);

            if (hasConfirmButton) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 获取屏幕的宽度
     */
    @SuppressWarnings("deprecation")
    private static int getScreenWidth(Activity context) {
        // Default display width in pixels, read through the deprecated Display.getWidth, hence the
        // suppression.
        return context.getWindowManager().getDefaultDisplay().getWidth();
    }


    private static int getDialogWidth(Activity context) {
        // The margin is doubled for both sides. With a 1080 px screen at density 3.0: min(945,
        // 1080 - 360 = 720) = 720. A 1440 px screen gives min(945, 1080) = 945.
        return Math.min(getMaxWidth(context), getScreenWidth(context) - (getSideMargin(context) << 1));
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void setMessage(CharSequence message) {
        // Only the content text is set; no method here writes the title or extra hint view.
        contentView.setText(message);
    }
}
