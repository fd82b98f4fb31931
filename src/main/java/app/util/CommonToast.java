/*
 * Shows short toasts with a custom layout holding one text view, built from a string resource or
 * from text. Toasts are skipped while the app is in the background. Each static entry point
 * creates a new wrapper and shows it. The static instance field holds the last wrapper shown, and
 * showing a new one cancels that toast first, so a new toast replaces the previous one. Calls off
 * the main thread are handed to a DelayTask with zero delay. On API 25 the toast view's context is
 * swapped by reflection for a wrapper whose window manager swallows errors when the view is added
 * or removed.
 */
package app.util;

import ai.chat.app.controller.BaseApplication;
import ai.chat.sky.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Objects;
import tasks.DelayTask;

public class CommonToast {
  private Toast toast;
  private static volatile CommonToast instance;

  private CommonToast(Toast toast) {
    // Callers check the context first, because the create methods return null for a null context
    // and a null toast throws here.
    Objects.requireNonNull(toast, "Boast.Boast(Toast) requires a non-null parameter.");
    this.toast = toast;
  }

  public static void showResource(int resId) {
    showResourceWithStyle(resId, 0);
  }

  public static void showResourceWithStyle(int resId, int style) {
    Context context = BaseApplication.getAppContext();
    showResourceWithContext(context, resId, style);
  }

  public static void showResourceWithContext(Context context, int resId, int style) {
    // isAppInBackground returns false for a null context, so it is the null check after it that
    // stops a null context.
    if (!ProcessUtils.isAppInBackground(context) && context != null) {
      CommonToast.newFromResource(context, resId, Toast.LENGTH_SHORT, style).show();
    }
  }

  public static void showTextWithStyle(CharSequence text, int style) {
    Context context = BaseApplication.getAppContext();
    if (context != null && !TextUtils.isEmpty(text) && !ProcessUtils.isAppInBackground(context)) {
      CommonToast.newFromText(context, text, Toast.LENGTH_SHORT, style).show();
    }
  }

  public static void showText(final CharSequence text) {
    // On the main thread the toast is shown directly. Otherwise a DelayTask with zero delay runs
    // showFromCallback, which shows the text with style 0.
    if (Looper.getMainLooper() == Looper.myLooper()) {
      showTextWithStyle(text, 0);
    } else {
      new DelayTask(0, (task, type, params) ->
          showFromCallback(text, task, type, params))
          .start();
    }
  }

  private static Toast createToastFromResource(int style, Context context, int resId,
      int duration) {
    if (context != null) {
      return createToast(style, context, context.getString(resId), duration);
    }
    return null;
  }

  private static CommonToast newFromResource(Context context, int resId, int duration, int style) {
    return new CommonToast(createToastFromResource(style, context, resId, duration));
  }

  private static CommonToast newFromText(Context context, CharSequence text, int duration,
      int style) {
    return new CommonToast(createToast(style, context, text, duration));
  }


  @SuppressLint("InflateParams")
  private static Toast createToast(int style, Context context, CharSequence text, int duration) {
    if (context != null) {
      View layout = LayoutInflater.from(context).inflate(R.layout.common_toast_layout, null);

      TextView textView = layout.findViewById(R.id.tvContent);
      textView.setText(text);
      textView.bringToFront();
      // The toast is built on the application context, while the inflated layout keeps the passed
      // context.
      Toast toast = new Toast(context.getApplicationContext());
      // The 300-pixel bottom offset is applied only below Android 11 (API 30); later versions keep
      // the default position.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        toast.setGravity(Gravity.BOTTOM, 0, 300);
      }
      toast.setDuration(duration);
      toast.setView(layout);
      fixToastContext(toast, context);
      return toast;
    }
    return null;
  }

  // API 25 上替换 Toast 视图的 Context, 吞掉窗口添加/移除时的异常
  private static void fixToastContext(Toast toast, Context context) {
    // On API 25 (N_MR1) only, the view's private mContext field is replaced so that the window
    // manager reached through it is the error-swallowing wrapper below. If reflection fails, the
    // toast is shown unchanged.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && toast != null
        && toast.getView() != null) {
      ToastContextWrapper toastContext = new ToastContextWrapper(context, toast);
      try {
        Field mContext = View.class.getDeclaredField("mContext");
        mContext.setAccessible(true);
        mContext.set(toast.getView(), toastContext);
      } catch (Throwable e) {
        // ignore
      }
    }
  }

  private void show() {
    showToast(true);
  }

  private static void showFromCallback(CharSequence text, DelayTask task, int type,
      Object[] params) {
    CommonToast.showTextWithStyle(text, 0);
  }

  private void showToast(boolean restart) {
    // show always passes true, so the previous toast is cancelled before this one becomes the
    // instance. An exception from Toast.show is swallowed.
    if (restart && instance != null) {
      instance.cancel();
    }
    instance = this;
    try {
      toast.show();
    } catch (Exception e) {
      // noop
    }
  }


  private void cancel() {
    toast.cancel();
  }

  public static class ToastContextWrapper extends ContextWrapper {
    ToastContextWrapper(Context base, Toast toast) {
      super(base);
    }

    /**
     * Each call returns a new wrapper around the real application context, whose window service is
     * wrapped.
     */
    @Override
    public Context getApplicationContext() {
      return new CommonToast.ToastContextWrapper.WindowServiceContextWrapper(
          getBaseContext().getApplicationContext());
    }

    private static final class WindowServiceContextWrapper extends ContextWrapper {
      private WindowServiceContextWrapper(Context base) {
        super(base);
      }

      @Override
      public Object getSystemService(String name) {
        if (Context.WINDOW_SERVICE.equals(name)) {
          return new CommonToast.ToastContextWrapper.WindowManagerWrapper(
              (WindowManager) getBaseContext().getSystemService(name));
        }
        return super.getSystemService(name);
      }
    }

    private static final class WindowManagerWrapper implements WindowManager {
      private final WindowManager delegate;

      private WindowManagerWrapper(WindowManager delegate) {
        this.delegate = delegate;
      }

      /**
       * addView and removeViewImmediate swallow errors thrown by the real window manager. The
       * other methods pass straight through to it.
       */
      @Override
      public void addView(View view, ViewGroup.LayoutParams params) {
        try {
          delegate.addView(view, params);
        } catch (Throwable e) {
        }
      }

      @Override
      public Display getDefaultDisplay() {
        return delegate.getDefaultDisplay();
      }

      @Override
      public void removeView(View view) {
        delegate.removeView(view);
      }

      @Override
      public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        delegate.updateViewLayout(view, params);
      }

      @Override
      public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
        delegate.requestAppKeyboardShortcuts(receiver, deviceId);
      }

      @Override
      public android.graphics.Region getCurrentImeTouchRegion() {
        return delegate.getCurrentImeTouchRegion();
      }

      @Override
      public void removeViewImmediate(View view) {
        try {
          delegate.removeViewImmediate(view);
        } catch (Exception e) {
        }
      }
    }
  }

}
