package ai.chat.app.controller.base;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.c_2;

import app.ui.LifecycleUtils;

/**
 * Each callback passes one fixed Lifecycle.State to LifecycleUtils.observe. c and f share CREATED,
 * and e and g share STARTED.
 */
public final class AbsHolder$1 implements c_2 {
  @Override 
  public void a(LifecycleOwner owner) {
    LifecycleUtils.observe(null, Lifecycle.State.RESUMED);
    throw null;
  }

  @Override 
  public void b(LifecycleOwner owner) {
    LifecycleUtils.observe(null, Lifecycle.State.DESTROYED);
    throw null;
  }

  @Override 
  public void c(LifecycleOwner owner) {
    LifecycleUtils.observe(null, Lifecycle.State.CREATED);
    throw null;
  }

  @Override 
  public void e(LifecycleOwner owner) {
    LifecycleUtils.observe(null, Lifecycle.State.STARTED);
    throw null;
  }

  @Override 
  public void f(LifecycleOwner owner) {
    LifecycleUtils.observe(null, Lifecycle.State.CREATED);
    throw null;
  }

  @Override 
  public void g(LifecycleOwner owner) {
    LifecycleUtils.observe(null, Lifecycle.State.STARTED);
    throw null;
  }
}
