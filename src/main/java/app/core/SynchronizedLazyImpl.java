package app.core;

import java.io.Serializable;

final class SynchronizedLazyImpl implements LazyValue, Serializable {
   private volatile Object _value;
   private c5.a_2 initializer;
   private final Object lock;

   public SynchronizedLazyImpl(c5.a_2 initializer, Object lock) {
      d5.i_2.e(initializer, "initializer");
      this.initializer = initializer;
      this._value = UninitializedValue.INSTANCE;
      if (lock == null) {
         lock = this;
      }

      this.lock = lock;
   }

   // Bit 2 of the mask means no lock was passed
   public SynchronizedLazyImpl(c5.a_2 initializer, Object lock, int mask, d5.g_2 marker) {
      this(initializer, (mask & 2) != 0 ? null : lock);
   }

   public Object getValue() {
      // Once a value is published, this fast path reads the volatile field without locking.
      Object value = this._value;
      UninitializedValue uninitialized = UninitializedValue.INSTANCE;
      if (value != uninitialized) {
         return value;
      } else {
         Object result;
         synchronized(this.lock) {
            result = this._value;
            // The value is rechecked under the lock so only one thread's initializer result is
            // kept. The initializer is then dropped to free what it holds. If it throws, _value
            // stays unset and the next call retries.
            if (result == uninitialized) {
               c5.a_2 function = this.initializer;
               d5.i_2.b(function);
               result = function.c();
               this._value = result;
               this.initializer = null;
            }
         }

         return result;
      }
   }

   public boolean isInitialized() {
      return this._value != UninitializedValue.INSTANCE;
   }

   public String toString() {
      String text;
      // Avoids forcing initialization just to print.
      if (this.isInitialized()) {
         text = String.valueOf(this.getValue());
      } else {
         text = "Lazy value not initialized yet.";
      }

      return text;
   }
}
