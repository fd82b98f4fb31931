/*
 * Connects a presenter and its model to the activity lifecycle. onCreate builds the presenter and
 * attaches this activity and a new model before the base onCreate runs, because that base onCreate
 * calls initPresenter, which needs the presenter and the saved state. Each lifecycle callback then
 * calls the framework first and forwards to the presenter afterwards. The view set through
 * setContentView is kept so delayed finishes can post on it. Helpers make the status bar
 * transparent and pad views below it, using a status bar height cached in a static field shared by
 * all instances.
 */
package ai.chat.app.controller.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.ui.BaseModel;
import app.ui.MainThreadExecutor;

import app.util.CommonToast;

public abstract class AbsMVPFrameActivity<P extends Presenter, M extends BaseModel> extends AbsActivity implements MainThreadExecutor {

	/**
	 * Last view passed to or inflated by setContentView; the delayed finishes post on it.
	 */
	private View contentView;

	private Bundle savedState;

	private boolean hasSavedState = false;

	protected P presenter;

	public final void showToast(int textResId, int style) {
		CommonToast.showResourceWithStyle(textResId, style);
	}

	protected abstract M createModel();

	protected abstract P createPresenter();

	/**
	 * Clearing the translucent flags and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
	 * setStatusBarColor to take effect. The layout flags let content draw under the status bar,
	 * and the light-status-bar flag switches to dark icons.
	 */
	protected final void setTransparentStatusBar(boolean statusBarDarkFont) {
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		int flags;
		if (statusBarDarkFont) {
			flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		} else {
			flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}
		window.getDecorView().setSystemUiVisibility(flags);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);

		// On API 28 and up, content also extends into a display cutout on the short edges.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = window.getAttributes();
			if (lp != null) {
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				window.setAttributes(lp);
			}
		}
	}

	/**
	 * A fixed height grows by the status bar height, while WRAP_CONTENT and MATCH_PARENT are left
	 * as they are. Example: 48px tall with a 72px status bar gives 120px, and with toTop the top
	 * padding also grows by 72px so the content sits below the bar.
	 */
	protected final void applyStatusBarPadding(View statusBarV, boolean toTop) {
		if (statusBarV == null) {
			return;
		}
		ViewGroup.LayoutParams lp = statusBarV.getLayoutParams();
		if (lp != null) {
			if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT
					&& lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
				lp.height = lp.height + getStatusBarHeight();
			}
		}
		statusBarV.setFitsSystemWindows(false);
		if (toTop) {
			statusBarV.setPadding(statusBarV.getPaddingLeft(),
					statusBarV.getPaddingTop() + getStatusBarHeight(),
					statusBarV.getPaddingRight(),
					statusBarV.getPaddingBottom());
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after the base finish has handled the activity's dialogs.
		presenter.onDestroyView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The presenter and model must exist before super.onCreate, which reaches initPresenter.
		presenter = createPresenter();
		presenter.attach(this, createModel());
		onPreInit();
		savedState = savedInstanceState;
		hasSavedState = savedInstanceState != null;
		// Volume keys are always handled for these activities.
		setVolumeHandling(true);
		super.onCreate(savedInstanceState);
	}

	private void deliverResult(int resultCode, Intent data) {
		finishWithResult(resultCode, data);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
	}

	/**
	 * Does nothing when no content view has been set or delayMillis is 0 or negative; otherwise
	 * finishes after the delay on the UI thread.
	 */
	public final void finishDelayed(int delayMillis) {
		if (contentView != null && delayMillis > 0) {
			contentView.postDelayed(this::finishScreen, delayMillis);
		}
	}

	/**
	 * Same guards as finishDelayed; the result code and intent are captured by the posted action.
	 */
	public final void finishWithResultDelayed(int resultCode, Intent data, int delayMillis) {
		if (contentView != null && delayMillis > 0) {
			contentView.postDelayed(() -> deliverResult(resultCode, data), delayMillis);
		}
	}

	public final void finishWithResult(int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		presenter.onNewIntent(intent);
	}

	@Override
	public final void onPause() {
		super.onPause();
		presenter.onPause();
	}

	@Override
	protected final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		presenter.onViewReady();
	}

	protected void onPreInit() {}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		presenter.onPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected final void onRestart() {
		super.onRestart();
		presenter.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		presenter.onRestoreState(savedInstanceState);
	}

	@Override
	public final void onResume() {
		super.onResume();
		presenter.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		presenter.onSaveState(outState);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		presenter.onStart();
	}

	@Override
	protected final void onStop() {
		super.onStop();
		presenter.onStop();
	}

	@Override
	public final void post(final Runnable action) {
		if (action != null) {
			// Runs the action on the UI thread, immediately if already on it; null actions are
			// ignored.
			runOnUiThread(action);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with the decor view as the parent but without attaching it keeps the root's
		// layout params from the XML.
		contentView = getLayoutInflater().inflate(layoutResID, (ViewGroup) getWindow().getDecorView(), false);
		super.setContentView(contentView);
	}

	@Override
	public void setContentView(View view) {
		contentView = view;
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentView = view;
		super.setContentView(view, params);
	}

	@TargetApi(21)
	@Override
	public final void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	@Override
	public final FragmentActivity getActivity() {
		return this;
	}

	@Override
	public final void finishScreen() {
		finish();
	}

	@Override
	public final void initPresenter() {
		// Called from the base onCreate with the fields captured before super.onCreate.
		presenter.onInit(getIntent(), hasSavedState, savedState);
	}

	public final void showToast(int textResId) {
		showToast(textResId, 0);
	}

	/**
	 * Resolves the platform status_bar_height dimension once for all instances. If the identifier
	 * is not found, the value stays -1 and the lookup is retried on the next call.
	 */
	protected final int getStatusBarHeight() {
		if (statusBarHeight == -1) {
			synchronized (AbsMVPFrameActivity.class) {
				if (statusBarHeight == -1) {
					Resources res = getResources();
					int statusBarHeightId = res.getIdentifier("status_bar_height", "dimen", "android");
					if (statusBarHeightId > 0) {
						statusBarHeight = res.getDimensionPixelSize(statusBarHeightId);
					}
				}
			}
		}
		return statusBarHeight;
	}

	/**
	 * -1 means not yet resolved.
	 */
	static int statusBarHeight = -1;

}
