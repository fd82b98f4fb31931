/*
 * Base presenter whose lifecycle hooks are all empty, so a subclass overrides only what it needs.
 * attach stores the host, seen only as a MainThreadExecutor, together with its model.
 * MvpFragment.onCreate calls attach before any hook, so view and model are set whenever a hook
 * runs from that host.
 */
package ai.chat.app.controller.base;

import app.ui.BaseModel;
import app.ui.MainThreadExecutor;

import android.content.Intent;
import android.os.Bundle;

public abstract class Presenter {
    protected MainThreadExecutor view;
    protected BaseModel model;

    /**
     * Package-private and final, so only hosts in this package can wire up a presenter.
     */
    final void attach(MainThreadExecutor view, BaseModel model) {
        this.view = view;
        this.model = model;
    }

    protected void onViewReady() {
    }

    protected void onDestroyView() {
    }

    protected void onInit(Intent intent, boolean isConfigChanged, Bundle savedInstanceState) {
    }

    protected void onNewIntent(Intent intent) {
    }

    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    protected void onRestart() {
    }

    protected void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
