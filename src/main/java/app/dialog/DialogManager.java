/*
 * Decides which dialog may show, keeping entries keyed by activity class name. tryShow routes by
 * priority: -1 goes to a single current slot and 150 notices go to pendingDialogs. 400 clears
 * lower entries and locks out further requests, and any other value competes for the class's slot
 * in keyedDialogs. Callbacks get onShown only when not yet active and onDismissed only when
 * active, with a level saying why (1 when a newer dialog displaces them). Entries leave through
 * dismissFor, the sweeps or replacement, and all of these are synchronized on the one instance.
 */
package app.dialog;

import android.app.Activity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DialogManager {
    /**
     * Implemented by each controller; the manager compares callbacks by identity to tell which
     * entry belongs to whom.
     */
    interface DialogCallback {
        void onDismissed(int level);

        boolean isActive();

        void onShown(String tag);

        Activity getActivity();
    }

    /**
     * The single slot for priority -1, not tied to any activity.
     */
    private volatile DialogEntry current;
    /**
     * Set when a priority 400 entry is shown and cleared when such an entry goes through
     * dismissShown; while set, tryShow refuses every request.
     */
    private volatile boolean locked;
    // Entries keyed by the owning activity's class name.
    private final ConcurrentHashMap keyedDialogs = new ConcurrentHashMap();
    /**
     * Priority 150 notices, at most one per activity class. Being kept apart from keyedDialogs, a
     * notice and a shown dialog of priority 250 or less can exist together for one class.
     */
    private final ConcurrentHashMap pendingDialogs = new ConcurrentHashMap();
    private static volatile DialogManager instance = null;

    /**
     * Pairs a callback with the priority it was shown with; the priority is final, so a later
     * setPriority does not change it.
     */
    private static class DialogEntry {
        private final DialogCallback callback;
        private final int priority;

        private DialogEntry(DialogCallback callback, int priority) {
            this.callback = callback;
            this.priority = priority;
        }

        private DialogCallback getCallback() {
            return this.callback;
        }

        private boolean isOwnedBy(DialogCallback other) {
            return this.callback == other;
        }
    }

    private DialogManager() {
    }

    /**
     * Double-checked locking: the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }

        return instance;
    }

    synchronized boolean tryShow(DialogCallback callback, int priority) {
        // Only a shown priority 400 entry sets this.
        if (this.locked) {
            return false;
        }
        boolean replaced = false;
        // -1 always returns true: any current entry is dismissed with level 1 first. The new entry
        // is stored only if its callback is not already active.
        if (priority == LEVEL_CURRENT) {
            // A single dialog that is not bound to any activity key.
            DialogEntry previous = this.current;
            if (previous != null) {
                this.dismissCurrent(previous, DialogManager.LEVEL_NEW);
            }
            this.enqueueCurrent(new DialogEntry(callback, priority));
            return true;
        }

        boolean shown;
        // A notice is dropped when the class's shown entry is active with priority above 250.
        // Otherwise an active older notice is dismissed with level 1 and this one is stored. The
        // return is true only when a shown entry existed and was inactive or displaced. For
        // example, over an active 200 entry the 200 is closed and true is returned. With no shown
        // entry, false is returned although the notice is shown.
        if (priority == DialogManager.LEVEL_NOTICE) {
            Activity activity = callback.getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
            String key = this.getKey(activity);
            DialogEntry existing = (DialogEntry) this.keyedDialogs.get(key);
            if (existing != null) {
                shown = !existing.getCallback().isActive();
                if (!shown) {
                    shown = existing.priority <= DialogManager.NOTICE_GUARD_THRESHOLD;
                    if (shown) {
                        this.dismissShown(key, existing, DialogManager.LEVEL_NEW);
                        replaced = true;
                    }
                } else {
                    replaced = true;
                }
            } else {
                shown = false;
                replaced = true;
            }

            if (replaced) {
                DialogEntry pending = (DialogEntry) this.pendingDialogs.remove(key);
                if (pending != null) {
                    DialogCallback oldCallback = pending.getCallback();
                    if (oldCallback != null && oldCallback.isActive()) {
                        this.dismissPending(key, pending, DialogManager.LEVEL_NEW);
                    }
                }
                this.enqueuePending(key, new DialogEntry(callback, priority));
            }
            return shown;
        }

        if (priority == DialogManager.LEVEL_CRITICAL) {
            Activity activity = callback.getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // Clears every entry of priority up to 300 and this class's shown entry, then shows
                // and locks. Other entries between 301 and 399 survive. The return is false even
                // when the dialog was shown.
                this.dismissUpToPriority(300, 1);
                String key = this.getKey(activity);
                DialogEntry existing = (DialogEntry) this.keyedDialogs.get(key);
                if (existing != null) {
                    this.dismissShown(key, existing, DialogManager.LEVEL_NEW);
                }
                // Stored under the activity key, so this entry's later dismissal through
                // dismissShown releases the lock.
                this.enqueueShown(key, new DialogEntry(callback, priority));
                return false;
            }
            return false;
        }

        Activity activity = callback.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        String activityKey = this.getKey(activity);
        // Priorities above 250 also displace the class's pending notice, dismissing it with level
        // 1 if active; 250 and below leave it in place.
        if (priority > 250) {
            DialogEntry pending = (DialogEntry) this.pendingDialogs.remove(activityKey);
            if (pending != null) {
                DialogCallback pendingCallback = pending.getCallback();
                if (pendingCallback != null && pendingCallback.isActive()) {
                    this.dismissPending(activityKey, pending, DialogManager.LEVEL_NEW);
                }
            }
        }

        DialogEntry existing = (DialogEntry) this.keyedDialogs.get(activityKey);
        if (existing == null) {
            this.enqueueShown(activityKey, new DialogEntry(callback, priority));
            return true;
        }

        DialogCallback existingCallback = existing.getCallback();
        // An entry whose dialog is no longer up is overwritten without a dismissal call.
        if (!existingCallback.isActive()) {
            this.enqueueShown(activityKey, new DialogEntry(callback, priority));
            return true;
        }

        // Showing the same controller again is accepted without registering it twice.
        if (existingCallback == callback) {
            return true;
        }

        // A strictly higher existing priority keeps its place, and equal or lower is replaced. For
        // example, existing 300 against new 200 returns false, while existing 200 against new 200
        // closes the old one with level 1 and shows the new.
        if (existing.priority > priority) {
            return false;
        }

        this.dismissShown(activityKey, existing, DialogManager.LEVEL_NEW);
        this.enqueueShown(activityKey, new DialogEntry(callback, priority));
        return true;
    }

    /**
     * Searches keyedDialogs, then pendingDialogs, then the current slot, and stops at the first
     * entry owned by this callback. An entry under the same tag owned by another controller is
     * left alone. Returns whether a match was found.
     */
    synchronized boolean dismissFor(String tag, DialogCallback callback, int level) {
        DialogEntry shown = tag == null ? null : (DialogEntry) this.keyedDialogs.get(tag);
        boolean matched = this.matches(shown, callback);

        if (matched) {
            this.keyedDialogs.remove(tag);
            this.dismissShown(tag, shown, level);
        }

        if (!matched) {
            DialogEntry pending = tag == null ? null : (DialogEntry) this.pendingDialogs.get(tag);
            if (matched = this.matches(pending, callback)) {
                this.pendingDialogs.remove(tag);
                this.dismissPending(tag, pending, level);
            }
        }

        if (!matched) {
            DialogEntry candidate = this.current;
            if (matched = this.matchesCurrent(callback)) {
                this.current = null;
                this.dismissCurrent(candidate, level);
            }
        }

        return matched;
    }

    /**
     * The keys of both maps, copied, so a sweep reaches a pending entry even when its key has no
     * shown entry, and may remove keys while it goes over them.
     */
    private Set dialogKeys() {
        Set keys = new HashSet(this.keyedDialogs.keySet());
        keys.addAll(this.pendingDialogs.keySet());
        return keys;
    }

    synchronized void dismissUpTo(int level) {
        // Goes over dialogKeys. Matches are dismissed with level 4, and the current slot at -1 is
        // included for any level of -1 or more.
        Iterator iterator = this.dialogKeys().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (key != null) {
                DialogEntry shown = (DialogEntry) this.keyedDialogs.get(key);
                // Uses "at most", so dismissUpTo(250) clears 150 and 200 entries but keeps 300 and
                // 400 ones. A sweep that reaches 400 also releases the lock through dismissShown.
                if (shown != null && shown.priority <= level) {
                    this.dismissShown(key, shown, 4);
                }
                DialogEntry pending = (DialogEntry) this.pendingDialogs.get(key);
                if (pending != null && pending.priority <= level) {
                    this.dismissPending(key, pending, 4);
                }
            }
        }

        if (this.current != null && this.current.priority <= level) {
            this.dismissCurrent(this.current, 4);
        }
    }

    /**
     * Same sweep as dismissUpTo, bounded by priority; tryShow calls it with 300 before showing a
     * critical dialog.
     */
    synchronized void dismissUpToPriority(int priority, int level) {
        Iterator iterator = this.dialogKeys().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (key != null) {
                DialogEntry shown = (DialogEntry) this.keyedDialogs.get(key);
                if (shown != null && shown.priority <= priority) {
                    this.dismissShown(key, shown, 4);
                }
                DialogEntry pendingDialog = (DialogEntry) this.pendingDialogs.get(key);
                if (pendingDialog != null && pendingDialog.priority <= priority) {
                    this.dismissPending(key, pendingDialog, 4);
                }
            }
        }
        if (this.current != null && this.current.priority <= priority) {
            this.dismissCurrent(this.current, 4);
        }
    }

    /**
     * Matches by activity instance as well as class key, so another instance of the same class
     * keeps its entries.
     */
    synchronized void dismissForActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        String key = this.getKey(activity);

        DialogEntry shown = (DialogEntry) this.keyedDialogs.get(key);
        if (shown != null) {
            DialogCallback sCallback = shown.getCallback();
            if (sCallback != null && sCallback.getActivity() == activity) {
                this.dismissShown(key, shown, 4);
            }
        }

        DialogEntry pending = (DialogEntry) this.pendingDialogs.get(key);
        if (pending != null) {
            DialogCallback pCallback = pending.getCallback();
            if (pCallback != null && pCallback.getActivity() == activity) {
                this.dismissPending(key, pending, 4);
            }
        }

        if (this.current != null) {
            DialogCallback cb = this.current.getCallback();
            if (cb.getActivity() == activity) {
                this.dismissCurrent(this.current, 4);
            }
        }
    }

    private String getKey(Activity activity) {
        // Instances of one activity class share a key, so they compete for one shown slot and one
        // pending slot.
        return activity != null ? activity.getClass().getName() : "";
    }

    private boolean matches(DialogEntry entry, DialogCallback callback) {
        return entry != null && entry.isOwnedBy(callback);
    }

    private boolean matchesCurrent(DialogCallback callback) {
        return this.current != null && this.current.isOwnedBy(callback);
    }

    /**
     * Notifies only an active callback. It removes the map entry only if that entry is still this
     * object, so a newer entry under the key survives. It releases the lock for a 400 entry
     * whether or not that entry was active.
     */
    private boolean dismissShown(String key, DialogEntry entry, int level) {
        DialogCallback callback = entry.getCallback();
        boolean dismissed = false;
        if (callback != null && callback.isActive()) {
            callback.onDismissed(level);
            dismissed = true;
        }

        if (entry == (key == null ? null : (DialogEntry) this.keyedDialogs.get(key))) {
            this.keyedDialogs.remove(key);
        }

        if (entry.priority == DialogManager.LEVEL_CRITICAL) {
            this.locked = false;
        }

        return dismissed;
    }

    /**
     * Same as dismissShown but for pendingDialogs, and it never touches the lock.
     */
    private boolean dismissPending(String key, DialogEntry entry, int level) {
        DialogCallback callback = entry.getCallback();
        boolean dismissed = false;
        if (callback != null && callback.isActive()) {
            callback.onDismissed(level);
            dismissed = true;
        }

        if (entry == (key == null ? null : (DialogEntry) this.pendingDialogs.get(key))) {
            this.pendingDialogs.remove(key);
        }

        return dismissed;
    }

    /**
     * Stores and notifies only a callback that is not already active; an active one is neither
     * stored nor told. The lock is set after onShown returns.
     */
    private void enqueueShown(String key, DialogEntry entry) {
        DialogCallback callback = entry.getCallback();
        if (callback != null && !callback.isActive()) {
            boolean queued = false;

            try {
                this.keyedDialogs.put(key, entry);
                queued = true;
            } catch (ClassCastException ignored) {

            }

            if (queued) {
                callback.onShown(key);
                if (entry.priority == DialogManager.LEVEL_CRITICAL) {
                    this.locked = true;
                }

            }
        }
    }

    /**
     * Like enqueueShown but for notices, and it never sets the lock.
     */
    private void enqueuePending(String key, DialogEntry entry) {
        DialogCallback callback = entry.getCallback();
        if (callback != null && !callback.isActive()) {
            boolean queued = false;

            try {
                this.pendingDialogs.put(key, entry);
                queued = true;
            } catch (ClassCastException ignored) {

            }

            if (queued) {
                callback.onShown(key);
            }
        }
    }

    /**
     * Calls onShown with a null key, so the controller's tag becomes null and dismissFor reaches
     * this entry through the current slot.
     */
    private void enqueueCurrent(DialogEntry entry) {
        DialogCallback callback = entry.getCallback();
        if (callback != null && !callback.isActive()) {
            boolean queued = false;

            try {
                this.current = entry;
                queued = true;
            } catch (ClassCastException ignored) {

            }

            if (queued) {
                callback.onShown(null);
            }
        }
    }

    private boolean dismissCurrent(DialogEntry entry, int level) {
        DialogCallback callback = entry.getCallback();
        boolean dismissed = false;
        if (callback != null && callback.isActive()) {
            callback.onDismissed(level);
            dismissed = true;
        }

        // Clears the slot only if it still holds this entry.
        if (entry == this.current) {
            this.current = null;
        }

        return dismissed;
    }

    /**
     * Level passed to onDismissed when a newer dialog displaces an entry.
     */
    public static final int LEVEL_NEW = 1;

    /**
     * Notices: stored in pendingDialogs by their own tryShow path.
     */
    public static final int LEVEL_NOTICE = 150;
    /**
     * Critical: clears lower entries and locks the manager while shown.
     */
    public static final int LEVEL_CRITICAL = 400;
    /**
     * Active shown entries at or below this priority give way to a notice.
     */
    private static final int NOTICE_GUARD_THRESHOLD = 250;
    /**
     * Priority of the single slot that is not tied to an activity.
     */
    private static final int LEVEL_CURRENT = -1;

    /**
     * Replaces the options a CancelMode carries; only controllers built afterwards read them.
     */
    public DialogManager setOptions(CancelMode options, DialogOptions op) {
        options.setOptions(op);
        return this;
    }
}
