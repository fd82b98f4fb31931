/*
 * Shows a settings panel that slides up over a dimmed backdrop and slides back down before the
 * screen closes. initData sets the layout, finds the dim layer and the panel, and calls show,
 * which posts the enter animation so the panel's height is known. dismiss runs the reverse
 * animation on the main thread and finishes the activity only when that animation ends. The
 * finishing flag lets dismiss start the exit only once, so taps, back presses and menu choices
 * that arrive during the exit are ignored. Each menu entry opens its own screen and then dismisses
 * the panel.
 */
package ai.chat.app.controller.activity.chat.setting;

import ai.chat.app.controller.activity.feedback.FeedbackActivity;
import ai.chat.app.controller.activity.user.agreement.AgreementActivity;
import ai.chat.app.controller.activity.user.policy.PolicyActivity;
import ai.chat.app.controller.base.AbsMVPFrameActivity;
import ai.chat.sky.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.clicks.ThrottledClickListener;

import setting.SettingPresenter;
import setting.SettingPresenterImpl;
import setting.SettingView;
import setting.SettingViewImpl;

public final class SettingActivity extends AbsMVPFrameActivity<SettingView, SettingPresenter> {

    private View rootView;
    private View dimView;

    /**
     * Set by the first dismiss call and never cleared, so a second exit animation can never start
     * while one is running.
     */
    private boolean finishing;

    /**
     * Shared by the dim layer and the three menu entries. Each menu choice starts its target
     * activity before calling dismiss, so the new screen is launched while this panel animates
     * away.
     */
    private final ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view == null) {
                return;
            }
            switch (view.getId()) {
                // Tapping the dimmed area outside the panel closes it.
                case R.id.li_blank -> dismiss();
                case R.id.chat_setting_feedback -> {
                    startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
                    dismiss();
                }
                case R.id.chat_setting_privacy_agreement -> {
                    startActivity(new Intent(SettingActivity.this, PolicyActivity.class));
                    dismiss();
                }
                case R.id.chat_user_agreement -> {
                    startActivity(new Intent(SettingActivity.this, AgreementActivity.class));
                    dismiss();
                }
            }
        }
    };

    /**
     * createModel supplies the SettingPresenterImpl and createPresenter the SettingViewImpl; the
     * base class decides when each is called.
     */
    @Override
    protected SettingPresenter createModel() {
        return new SettingPresenterImpl();
    }

    @Override
    protected SettingView createPresenter() {
        return new SettingViewImpl();
    }

    public final void dismiss() {
        if (finishing) {
            return;
        }
        // isFinishing catches a finish already requested by other code, which the local flag does
        // not record.
        if (this.isFinishing()) {
            return;
        }
        finishing = true;
        // The exit is wrapped in a Runnable so the same step can run directly or be queued with
        // runOnUiThread when dismiss is called from another thread, since animators need to start
        // on a Looper thread.
        Runnable exit = () -> runExitAnimation(this);
        Looper looper = Looper.myLooper();
        // Run right away when already on the main thread
        if (looper == Looper.getMainLooper() && looper != null) {
            exit.run();
        } else {
            runOnUiThread(exit);
        }
    }

    /**
     * Fades the dim layer and slides the panel together for 350 ms on an accelerating curve, the
     * reverse of runEnterAnimation. The panel moves down by its own height, e.g. from 0 to 900 px
     * for a 900 px panel, so it ends just below its resting place. Only onAnimationEnd hides the
     * panel and calls finish, so the activity stays open until the slide completes.
     */
    private static void runExitAnimation(SettingActivity activity) {
        final View root = activity.rootView;
        if (root != null) {
            int height = root.getHeight();
            ObjectAnimator dimAnimator = ObjectAnimator.ofFloat(activity.dimView, "alpha", 0.6f, 0.0f);
            dimAnimator.setDuration(350L);
            ObjectAnimator rootAnimator = ObjectAnimator.ofFloat(activity.rootView, "translationY", 0.0f, height * 1f);
            rootAnimator.setDuration(350L);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(dimAnimator).with(rootAnimator);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    super.onAnimationEnd(animation);
                    root.setVisibility(View.GONE);
                    // The listener removes itself once the exit is done, as it has no further use.
                    animation.removeListener(this);
                    activity.finish();
                }
            });
            animatorSet.start();
        }
    }

    @Override
    public synchronized void onBackPressed() {
        dismiss();
    }

    /**
     * colorResId is a color resource. post() defers the animation until after layout, so
     * getHeight() returns the measured height rather than 0.
     */
    public final void show(View targetView, int colorResId) {
        final View root = rootView;
        // Both views are needed: the panel to slide and the dim layer to fade. Alpha is reset to 1
        // so the panel is fully visible while it moves.
        if (root != null && dimView != null) {
            root.setAlpha(1f);
            root.post(() -> runEnterAnimation(SettingActivity.this, colorResId, root, targetView));
        }
    }

    /**
     * Mirrors runExitAnimation: the dim layer fades from 0 to 0.6 while the panel slides from its
     * own height back to 0, e.g. from 900 px below to its laid-out place, both over 350 ms.
     */
    private static void runEnterAnimation(SettingActivity activity,
                                          int colorResId,
                                          @NonNull View self,
                                          View targetView) {
        int color = ContextCompat.getColor(activity, colorResId);
        int height = self.getHeight();
        ObjectAnimator dimAnimator = ObjectAnimator.ofFloat(activity.dimView, "alpha", 0.0f, 0.6f);
        dimAnimator.setDuration(350L);
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(activity.rootView, "translationY", height, 0.0f);
        animator.setDuration(350L);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(dimAnimator).with(animator);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // The backdrop colour and the target's visibility are applied only when the
                // animation starts, so the dim layer becomes visible at alpha 0 and fades in
                // instead of appearing at full strength.
                if (activity.dimView != null) {
                    activity.dimView.setBackgroundColor(color);
                }
                if (targetView != null) {
                    targetView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // Unlike the exit listener, nothing else happens at the end; the panel simply
                // stays in place.
                animation.removeListener(this);
            }
        });
        animatorSet.start();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // The layout must be set before the findViewById calls below, and rootView must be
        // assigned before show, which does nothing while it is null.
        setContentView(R.layout.act_setting_layout);
        setTransparentStatusBar(true);
        dimView = findViewById(R.id.li_blank);
        if (dimView != null) {
            dimView.setOnClickListener(clickListener);
        }
        rootView = findViewById(R.id.root_view);
        // The dim layer is both the faded backdrop and the view made visible when the enter
        // animation starts, tinted with the black colour resource.
        show(dimView, R.color.black);
        findViewById(R.id.chat_setting_feedback).setOnClickListener(clickListener);
        findViewById(R.id.chat_user_agreement).setOnClickListener(clickListener);
        findViewById(R.id.chat_setting_privacy_agreement).setOnClickListener(clickListener);
    }
}
