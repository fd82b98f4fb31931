/*
 * Subclasses supply createModel, createPresenter, getLayoutId and bindRootView, and may override
 * initPresenter, since most lifecycle overrides are final. The arguments reach the presenter once
 * through onInit, as extras of an Intent, and later setArguments calls arrive as onNewIntent. The
 * root view is inflated and bound once, then reused each time the view is recreated.
 */
package ai.chat.app.controller.base;

import app.ui.BaseModel;
import app.ui.MainThreadExecutor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Forwards its lifecycle callbacks to a Presenter created in onCreate. Most forwarding methods call
 * super first.
 */
public abstract class MvpFragment<P extends Presenter, M extends BaseModel> extends FragmentBase
        implements MainThreadExecutor {

    /**
     * True after the first onStart for the current view, which lets a restart be told apart from a
     * first start.
     */
    private boolean viewWasStarted;
    protected P presenter;
    private final LinkedBlockingQueue pendingQueue = new LinkedBlockingQueue<>();
    private final int queueCapacity = 5;
    private int pendingState = 0;
    private View rootView;
    /**
     * Makes sure onInit runs once, whether from onCreate or from an earlier setArguments.
     */
    private boolean initialized = false;

    protected abstract M createModel();

    protected abstract P createPresenter();

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The presenter is created and attached before super.onCreate, so it already exists for anything
        // super triggers.
        presenter = createPresenter();
        presenter.attach(this, createModel());
        initPresenter();
        super.onCreate(bundle);
        Intent intent = new Intent();
        Bundle arguments = getArguments();
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        // A non-null saved bundle tells the presenter that the fragment is being recreated.
        presenter.onInit(intent, bundle != null, bundle);
        initialized = true;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Reset so that the next onStart counts as a first start, not a restart.
        viewWasStarted = false;
        if (rootView == null) {
            rootView = layoutInflater.inflate(getLayoutId(), viewGroup, false);
            // bindRootView runs only on the first inflation, so bindings made there carry over to
            // every later view creation.
            bindRootView(rootView);
        } else {
            // A reused view may still be attached to its old container, and a view that has a
            // parent cannot be added again, so it is detached first.
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroyView();
    }

    @Override
    public final void setArguments(Bundle bundle) {
        // Until onCreate has created the presenter, the call goes only to super.
        if (presenter == null) {
            super.setArguments(bundle);
            return;
        }
        // After onCreate, the bundle is not passed to super, so getArguments keeps returning the
        // earlier arguments; the presenter gets the new ones.
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (initialized) {
            presenter.onNewIntent(intent);
            return;
        }
        presenter.onInit(intent, false, null);
        initialized = true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        presenter.onSaveState(bundle);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Example: view created, start, stop, start again gives onStart, then onRestart followed
        // by onStart.
        if (viewWasStarted) {
            presenter.onRestart();
        }
        presenter.onStart();
        viewWasStarted = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public final void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        presenter.onRestoreState(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Tells the presenter that the fragment's view now exists.
        presenter.onViewReady();
    }

    protected void initPresenter() {

    }

    protected abstract void bindRootView(View root);

    protected abstract int getLayoutId();

}
