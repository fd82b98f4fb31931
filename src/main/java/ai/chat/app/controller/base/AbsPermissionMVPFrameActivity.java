/*
 * Gives BasePermissionActivity subclasses the same presenter wiring as AbsMVPFrameActivity.
 * onCreate creates the presenter and attaches this activity and a new model. It then records the
 * saved state and enables volume handling, all before super.onCreate, since initPresenter reads
 * those fields. Each lifecycle callback, activity result and finish calls the framework first and
 * forwards to the presenter afterwards. setContentView overloads store the view that was set, and
 * subclasses hook in through onPreInit, createModel and createPresenter.
 */
package ai.chat.app.controller.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.ui.BaseModel;
import app.ui.MainThreadExecutor;

public abstract class AbsPermissionMVPFrameActivity<P extends Presenter, M extends BaseModel> extends BasePermissionActivity implements MainThreadExecutor {

	private View contentView;

	private Bundle savedState;

	private boolean hasSavedState = false;

	protected P presenter;

	protected abstract M createModel();

	protected abstract P createPresenter();

	@Override
	public void finish() {
		super.finish();
		presenter.onDestroyView();
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, because initPresenter uses the presenter and the
		// saved-state fields set below.
		presenter = createPresenter();
		presenter.attach(this, createModel());
		onPreInit();
		savedState = savedInstanceState;
		hasSavedState = savedInstanceState != null;
		setVolumeHandling(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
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
	public void setContentView(int layoutResID) {
		// Inflated against the decor view without attaching it, so the root's layout params are
		// applied.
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

	/**
	 * Passes the launch intent, whether state was restored, and the restored bundle, which is null
	 * on a fresh start.
	 */
	@Override
	public final void initPresenter() {
		presenter.onInit(getIntent(), hasSavedState, savedState);
	}

	protected void onPreInit() {}
}
