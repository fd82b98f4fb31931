/*
 * A DialogFragment base that builds its content view once and reuses it each time the view is
 * created. It forwards that view's window attach and detach events to weakly held listeners, and
 * shows itself through a weakly held activity. Subclasses supply the style, theme, tag and content
 * view, and may override the onDialogCreated, onContentAttached and onContentDetached hooks.
 * setActivity must come before show, otherwise show does nothing. The showing flag set by show and
 * cleared by dismiss is what isActive reports.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import app.dialog.DialogController;

public abstract class BaseDialogFragment extends DialogFragment implements DialogController.DialogTarget, DialogController.AttachListenerRegistrar {
   /**
    * Weak, so the fragment does not keep the activity alive. It is null until setActivity is
    * called.
    */
   private WeakReference activityRef;
   /**
    * Holds WeakReferences to listeners. Entries whose listener has been collected are dropped
    * during the next dispatch.
    */
   private final LinkedBlockingQueue attachListeners;
   /**
    * A single dispatcher registered on the content view, which fans each event out to
    * attachListeners.
    */
   private final View.OnAttachStateChangeListener attachStateListener;
   /**
    * Built once by createContentView and kept across onDestroyView, so later onCreateView calls
    * reuse it.
    */
   private View contentView;
   private boolean showing;

   public BaseDialogFragment() {
      // getDialogStyle and getThemeResId run during this constructor, before the subclass's own
      // fields are initialized, so their overrides must not depend on those fields.
      this.setStyle(this.getDialogStyle(), this.getThemeResId());
      this.setCancelable(true);
      this.attachListeners = new LinkedBlockingQueue();
      this.attachStateListener = new View.OnAttachStateChangeListener() {
         public void onViewAttachedToWindow(View view) {
            // LinkedBlockingQueue iterators are weakly consistent, so a registration made during
            // dispatch does not throw. Listeners are called in registration order.
            Iterator iterator = BaseDialogFragment.this.attachListeners.iterator();

            while(iterator.hasNext()) {
               WeakReference reference = (WeakReference)iterator.next();
               if (reference == null) {
                  iterator.remove();
               } else {
                  View.OnAttachStateChangeListener listener = (View.OnAttachStateChangeListener)reference.get();
                  if (listener == null) {
                     iterator.remove();
                  } else {
                     listener.onViewAttachedToWindow(view);
                  }
               }
            }

         }

         public void onViewDetachedFromWindow(View view) {
            Iterator iterator = BaseDialogFragment.this.attachListeners.iterator();

            while(iterator.hasNext()) {
               WeakReference reference = (WeakReference)iterator.next();
               if (reference == null) {
                  iterator.remove();
               } else {
                  View.OnAttachStateChangeListener listener = (View.OnAttachStateChangeListener)reference.get();
                  if (listener == null) {
                     iterator.remove();
                  } else {
                     listener.onViewDetachedFromWindow(view);
                  }
               }
            }

         }
      };
   }

   /**
    * Does nothing while getDialog or its window is null, so it only has an effect once the dialog
    * exists.
    */
   protected final void applyImmersiveMode(boolean lightStatusBar, boolean hideNavigation) {
      Dialog dialog = this.getDialog();
      if (dialog != null) {
         Window window = dialog.getWindow();
         if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
               WindowManager.LayoutParams attributes = window.getAttributes();
               if (attributes != null) {
                  // From API 28, lets the dialog's content extend into short-edge display cutouts.
                  attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                  window.setAttributes(attributes);
               }
            }

            // The translucent flags are cleared because setStatusBarColor has no effect while
            // FLAG_TRANSLUCENT_STATUS is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The light variant keeps every default bit. hideNavigation then hides the navigation
            // bar, sticky, on top of either value.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (lightStatusBar) {
               flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            // For example, lightStatusBar true with hideNavigation true gives LAYOUT_STABLE,
            // LAYOUT_FULLSCREEN, LIGHT_STATUS_BAR, IMMERSIVE_STICKY and HIDE_NAVIGATION together.
            int visibility = hideNavigation ? flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : flags;
            window.getDecorView().setSystemUiVisibility(visibility);
            // draw the system bar backgrounds with a transparent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
         }
      }

   }

   /**
    * Subclasses override this to build their own dialog. onCreateDialog passes requireContext and
    * then calls onDialogCreated on the result.
    */
   protected Dialog createDialog(Context context, Bundle savedInstanceState) {
      // Calls the superclass version directly, because calling this.onCreateDialog would loop back through
      // createDialog.
      return super.onCreateDialog(savedInstanceState);
   }

   protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // When restored from saved state, the fragment dismisses itself and returns no view instead
      // of rebuilding its content.
      if (savedInstanceState != null) {
         this.dismiss();
         return null;
      } else {
         if (this.contentView == null) {
            this.contentView = this.createContentView(inflater, container);
         } else {
            // A reused view may still sit in its previous container, and a View can have only one
            // parent, so it is removed before being returned.
            ViewParent parent = this.contentView.getParent();
            if (parent instanceof ViewGroup) {
               ((ViewGroup)parent).removeView(this.contentView);
            }
         }

         // Added on every call and removed in onDestroyView, keeping one registration per cycle.
         this.contentView.addOnAttachStateChangeListener(this.attachStateListener);
         // Runs on every onCreateView, for a fresh view and for a reused one alike.
         this.onContentAttached();
         return this.contentView;
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      View view = this.contentView;
      if (view != null) {
         // Matches the registration in onCreateView, so attach events stop reaching listeners
         // until the view is created again.
         view.removeOnAttachStateChangeListener(this.attachStateListener);
      }

      // contentView is not cleared here, so the next onCreateView reuses the same view.
      this.onContentDetached();
   }

   @Override
   public void dismiss() {
      try {
         // Any exception is swallowed, and showing turns false only if dismiss returns normally.
         super.dismiss();
         this.showing = false;
      } catch (Exception e) {
      }

   }

   @Override
   public final Activity getTargetActivity() {
      // Returns null if setActivity was never called or the activity has been collected.
      WeakReference reference = this.activityRef;
      Activity activity;
      if (reference == null) {
         activity = null;
      } else {
         activity = (Activity)reference.get();
      }

      return activity;
   }

   protected abstract int getDialogStyle();

   protected abstract String getFragmentTag();

   protected abstract int getThemeResId();

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      // requireContext throws IllegalStateException if the fragment is not attached to a context.
      Dialog dialog = this.createDialog(this.requireContext(), savedInstanceState);
      this.onDialogCreated(dialog);
      return dialog;
   }

   @Override
   public final boolean isActive() {
      // Reports only the flag that show sets and that dismiss, or a failed show, clears.
      return this.showing;
   }

   protected void onContentAttached() {
   }

   protected void onContentDetached() {
   }

   protected void onDialogCreated(Dialog dialog) {
   }

   @Override
   public final void registerAttachListener(View.OnAttachStateChangeListener listener) {
      if (listener != null) {
         // Held weakly, so the caller must keep its own reference or the listener is dropped at
         // the next dispatch. Registering the same listener twice adds two entries, and it is then
         // called twice per event.
         this.attachListeners.offer(new WeakReference(listener));
      }

   }

   public final void setActivity(FragmentActivity activity) {
      // Replaces any earlier activity. Passing null wraps null, which makes show do nothing.
      this.activityRef = new WeakReference(activity);
   }

   @Override
   public final void show() {
      try {
         WeakReference reference = this.activityRef;
         FragmentActivity activity;
         if (reference == null) {
            activity = null;
         } else {
            activity = (FragmentActivity)reference.get();
         }

         // Nothing is shown when no activity is set, it was collected, or it is finishing. showing
         // is set before show and cleared again if show throws IllegalStateException.
         if (activity != null && !activity.isFinishing()) {
            this.showing = true;
            // Showing commits a fragment transaction, which throws IllegalStateException once the
            // activity has saved its state. The catch below handles that case.
            this.show(activity.getSupportFragmentManager(), this.getFragmentTag());
         }
      } catch (IllegalStateException e) {
         this.showing = false;
      }

   }
}
