/*
 * Passes each lifecycle callback's resulting state to LifecycleUtils.observe, with a null first
 * argument. The states follow the androidx lifecycle model, in which an event leaves the owner in
 * a state rather than naming one of its own.
 */
package ai.chat.app.controller.base;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;

import app.ui.LifecycleUtils;

/**
 * Each callback passes one fixed Lifecycle.State to LifecycleUtils.observe. onCreate and onStop share
 * CREATED, and onStart and onPause share STARTED.
 */
public final class LifecycleStateObserver implements DefaultLifecycleObserver {
  @Override 
  public void onResume(LifecycleOwner owner) {
    LifecycleUtils.observe(null, Lifecycle.State.RESUMED);
    throw null;
  }

  @Override 
  public void onDestroy(LifecycleOwner owner) {
    // DESTROYED is the final state and is reached only through onDestroy.
    LifecycleUtils.observe(null, Lifecycle.State.DESTROYED);
    throw null;
  }

  @Override 
  public void onCreate(LifecycleOwner owner) {
    LifecycleUtils.observe(null, Lifecycle.State.CREATED);
    throw null;
  }

  @Override 
  public void onStart(LifecycleOwner owner) {
    LifecycleUtils.observe(null, Lifecycle.State.STARTED);
    throw null;
  }

  @Override 
  public void onStop(LifecycleOwner owner) {
    // After ON_STOP the owner falls back to CREATED, the same state that ON_CREATE leads to.
    LifecycleUtils.observe(null, Lifecycle.State.CREATED);
    throw null;
  }

  @Override 
  public void onPause(LifecycleOwner owner) {
    // After ON_PAUSE the owner falls back to STARTED, the same state that ON_START leads to.
    LifecycleUtils.observe(null, Lifecycle.State.STARTED);
    throw null;
  }
}
