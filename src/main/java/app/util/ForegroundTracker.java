/*
 * A process-wide singleton that follows every activity through
 * Application.ActivityLifecycleCallbacks. It keeps a stack of created, not yet destroyed
 * activities, and counts started activities to detect moves between foreground and background,
 * notifying each ForegroundListener on each change. Nothing is tracked until register is called
 * with the Application, so until then inBackground stays true and the stack stays empty. The stack
 * and the ActivityListener are changed under one ReentrantLock. startedCount is changed only
 * inside the start and stop callbacks.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import crashreport.CrashReporter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public final class ForegroundTracker {
   /**
    * Created eagerly. Every public static method works on this one instance.
    */
   private static final ForegroundTracker instance = new ForegroundTracker();
   /**
    * Starts true, so the first activity start produces a foreground event. Volatile, so
    * isInBackground sees the latest value from any thread.
    */
   private static volatile boolean inBackground = true;
   /**
    * Ordered by creation, with the most recent activity last.
    */
   private final LinkedList activityStack = new LinkedList();
   /**
    * Listeners are held strongly and stay for the tracker's lifetime, because only an add method
    * exists.
    */
   private final LinkedBlockingQueue foregroundListeners = new LinkedBlockingQueue();
   private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
      // For example, start A gives 1 and a foreground event, start B gives 2, stop A gives 1, and
      // stop B gives 0 and a background event.
      private int startedCount;

      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
         ForegroundTracker.this.pushActivity(activity);
         if (ForegroundTracker.this.listener != null) {
            ForegroundTracker.this.listener.onActivityCreated(activity, savedInstanceState);
         }

      }

      public void onActivityDestroyed(Activity activity) {
         ForegroundTracker.this.removeActivity(activity);
      }

      public void onActivityPaused(Activity activity) {
      }

      public void onActivityResumed(Activity activity) {
         if (ForegroundTracker.this.listener != null) {
            ForegroundTracker.this.listener.onActivityResumed(activity);
         }

      }

      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      public void onActivityStarted(Activity activity) {
         int count = this.startedCount;
         this.startedCount = count + 1;
         // Notifies only on the step from zero to one, and only when the app was in the
         // background.
         if (count + 1 == 1 && ForegroundTracker.inBackground) {
            Logger.verboseTagged("ActivityStack", "app on foreground");
            ForegroundTracker.inBackground = false;
            Iterator iterator = ForegroundTracker.this.foregroundListeners.iterator();

            while(iterator.hasNext()) {
               ForegroundTracker.ForegroundListener foregroundListener = (ForegroundTracker.ForegroundListener)iterator.next();
               if (foregroundListener == null) {
                  iterator.remove();
               } else {
                  try {
                     foregroundListener.onForeground();
                  } catch (Exception e) {
                     // An exception from one listener is reported, and the remaining listeners are
                     // still notified.
                     CrashReporter.reportException(e);
                  }
               }
            }
         }

      }

      public void onActivityStopped(Activity activity) {
         int count = this.startedCount;
         this.startedCount = count - 1;
         // Uses <= 0 rather than == 0, so a count that drops below zero also counts as background.
         if (count - 1 <= 0 && !ForegroundTracker.inBackground) {
            Logger.verboseTagged("ActivityStack", "app on background");
            ForegroundTracker.inBackground = true;
            Iterator iterator = ForegroundTracker.this.foregroundListeners.iterator();

            while(iterator.hasNext()) {
               ForegroundTracker.ForegroundListener foregroundListener = (ForegroundTracker.ForegroundListener)iterator.next();
               if (foregroundListener == null) {
                  iterator.remove();
               } else {
                  try {
                     foregroundListener.onBackground();
                  } catch (Exception e) {
                     CrashReporter.reportException(e);
                  }
               }
            }
         }

      }
   };
   private final ReentrantLock lock = new ReentrantLock();
   private volatile ForegroundTracker.ActivityListener listener;

   private ForegroundTracker() {
   }

   /**
    * Drains the stack from the newest activity to the oldest, finishing each one that is not
    * already finishing. Later destroy callbacks then find nothing left to remove.
    */
   private void clearActivityStack() {
      this.lock.lock();

      try {
         while(this.activityStack.size() > 0) {
            Activity activity = null;

            try {
               activity = (Activity)this.activityStack.removeLast();
            } catch (NoSuchElementException e) {
            }

            if (activity != null && !activity.isFinishing()) {
               try {
                  // An exception from finish is ignored, so the loop still empties the whole
                  // stack.
                  activity.finish();
               } catch (Exception e) {
               }
            }
         }
      } finally {
         this.lock.unlock();
      }

   }

   private void pushActivity(Activity activity) {
      if (activity != null) {
         this.lock.lock();

         try {
            // Duplicates are not checked. An activity pushed twice needs two removals.
            this.activityStack.add(activity);
         } finally {
            this.lock.unlock();
         }

      }
   }

   /**
    * Replaces the ActivityListener on every call. The lifecycle callbacks are registered once per
    * call.
    */
   private void registerCallbacks(Application application, ForegroundTracker.ActivityListener activityListener) {
      this.lock.lock();

      try {
         if (application != null) {
            application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
         }

         this.listener = activityListener;
      } finally {
         this.lock.unlock();
      }

   }

   private void removeActivity(Activity activity) {
      if (activity != null) {
         this.lock.lock();

         try {
            // Searches from the newest end and removes only the most recent matching entry.
            int index = this.activityStack.size();

            while(true) {
               --index;
               if (index < 0) {
                  break;
               }

               Activity current = (Activity)this.activityStack.get(index);
               if (current != null && current.equals(activity)) {
                  this.activityStack.remove(index);
                  return;
               }
            }
         } catch (IndexOutOfBoundsException e) {
         } finally {
            this.lock.unlock();
         }

      }
   }

   /**
    * Clears the ActivityListener only. The stack, startedCount, inBackground and the foreground
    * listeners keep their state.
    */
   private void unregisterCallbacks(Application application) {
      this.lock.lock();

      try {
         if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
         }

         this.listener = null;
      } finally {
         this.lock.unlock();
      }

   }

   /**
    * Null is ignored. Adding the same listener twice makes it notified twice per change.
    */
   public static void addForegroundListener(ForegroundTracker.ForegroundListener foregroundListener) {
      if (foregroundListener != null) {
         instance.foregroundListeners.offer(foregroundListener);
      }

   }

   /**
    * Finishes every tracked activity, from newest to oldest, and empties the stack.
    */
   public static void finishAllActivities() {
      instance.clearActivityStack();
   }

   /**
    * True before register and whenever no tracked activity is started.
    */
   public static boolean isInBackground() {
      return inBackground;
   }

   public static void register(Application application, ForegroundTracker.ActivityListener activityListener) {
      instance.registerCallbacks(application, activityListener);
   }

   public static void unregister(Application application) {
      instance.unregisterCallbacks(application);
   }

   /**
    * Only one ActivityListener exists at a time. It is set by register and cleared by unregister.
    */
   public interface ActivityListener {
      void onActivityCreated(Activity activity, Bundle savedInstanceState);

      void onActivityResumed(Activity activity);
   }

   public interface ForegroundListener {
      void onBackground();

      void onForeground();
   }
}
