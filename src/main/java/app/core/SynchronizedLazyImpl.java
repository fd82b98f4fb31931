/*
 * Computes a value on the first request and caches it, implementing kotlin.Lazy. _value holds the
 * UNINITIALIZED_VALUE sentinel until the initializer has run. getValue reads _value without a lock
 * first, then checks it again while holding the lock, so concurrent callers run the initializer at
 * most once. The lock defaults to the instance itself.
 */
package app.core;

import java.io.Serializable;

final class SynchronizedLazyImpl implements kotlin.Lazy, Serializable {
   /**
    * Volatile, so a value written inside the lock is visible to the unlocked fast-path read in
    * getValue.
    */
   private volatile Object _value;
   /**
    * Set to null after a successful run, so the initializer and anything it captures can be
    * garbage collected.
    */
   private kotlin.jvm.functions.Function0 initializer;
   private final Object lock;

   public SynchronizedLazyImpl(kotlin.jvm.functions.Function0 initializer, Object lock) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
      this.initializer = initializer;
      this._value = kotlin.UNINITIALIZED_VALUE.INSTANCE;
      if (lock == null) {
         // With no lock given, the instance itself is the monitor.
         lock = this;
      }

      this.lock = lock;
   }

   // Bit 2 of the mask means no lock was passed
   public SynchronizedLazyImpl(kotlin.jvm.functions.Function0 initializer, Object lock, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
      // For example, mask 2 ignores the given lock and synchronizes on this, while mask 0 uses the
      // lock that was passed.
      this(initializer, (mask & 2) != 0 ? null : lock);
   }

   public Object getValue() {
      Object value = this._value;
      kotlin.UNINITIALIZED_VALUE uninitialized = kotlin.UNINITIALIZED_VALUE.INSTANCE;
      if (value != uninitialized) {
         return value;
      } else {
         Object result;
         synchronized(this.lock) {
            // Checked again under the lock, because another thread may have initialized the value
            // while this one waited.
            result = this._value;
            if (result == uninitialized) {
               kotlin.jvm.functions.Function0 function = this.initializer;
               kotlin.jvm.internal.Intrinsics.checkNotNull(function);
               // If invoke throws, _value keeps the sentinel and the initializer is kept, so a
               // later getValue tries again.
               result = function.invoke();
               this._value = result;
               this.initializer = null;
            }
         }

         return result;
      }
   }

   public boolean isInitialized() {
      return this._value != kotlin.UNINITIALIZED_VALUE.INSTANCE;
   }

   public String toString() {
      String text;
      if (this.isInitialized()) {
         // getValue is reached only when the value is already initialized, so toString never
         // triggers initialization.
         text = String.valueOf(this.getValue());
      } else {
         text = "Lazy value not initialized yet.";
      }

      return text;
   }
}
