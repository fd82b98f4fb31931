/*
 * Null-or-empty checks for arrays and collections, plus LockedSparseArray. In LockedSparseArray
 * each override takes one shared ReentrantLock around the SparseArray call, so single operations
 * from different threads don't interleave. Compound steps, such as a check followed by a put, or a
 * loop over size and valueAt, are not atomic as a whole. The lock field is package-private, so
 * only code in app.util can hold it across several calls.
 */
package app.util;

import android.util.SparseArray;

import java.util.Collection;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CollectionUtils {
   /**
    * True for null or length 0, so new Object[0] gives true.
    */
   public static boolean isEmptyArray(Object[] array) {
      boolean empty;
      if (array != null && array.length != 0) {
         empty = false;
      } else {
         empty = true;
      }

      return empty;
   }

   /**
    * True for null or size 0. It only asks for size and never iterates.
    */
   public static boolean isNullOrEmpty(Collection collection) {
      boolean empty;
      if (collection != null && collection.size() != 0) {
         empty = false;
      } else {
         empty = true;
      }

      return empty;
   }

   public static class LockedSparseArray extends SparseArray {
      /**
       * Reentrant, so a thread that already holds it can enter it again. remove goes through
       * delete, and superclass methods may call other overridden methods, without deadlocking.
       */
      final ReentrantLock lock = new ReentrantLock();

      public LockedSparseArray(int initialCapacity) {
         super(initialCapacity);
      }

      public SparseArray clone() {
         this.lock.lock();

         SparseArray copy;
         try {
            copy = super.clone();
         } finally {
            this.lock.unlock();
         }

         return copy;
      }

      /**
       * Returns null when the key is absent.
       */
      public Object get(int key) {
         this.lock.lock();

         Object value;
         try {
            value = super.get(key);
         } finally {
            this.lock.unlock();
         }

         return value;
      }

      /**
       * Returns valueIfKeyNotFound when the key is absent, not when the stored value is null.
       */
      public Object get(int key, Object valueIfKeyNotFound) {
         this.lock.lock();

         Object value;
         try {
            value = super.get(key, valueIfKeyNotFound);
         } finally {
            this.lock.unlock();
         }

         return value;
      }

      public void put(int key, Object value) {
         this.lock.lock();

         try {
            super.put(key, value);
         } finally {
            this.lock.unlock();
         }

      }

      /**
       * Delegates to delete, which takes the lock, so this needs no locking of its own.
       */
      public void remove(int key) {
         this.delete(key);
      }

      /**
       * append is meant for keys larger than any present, though it still accepts any key. The
       * whole call runs under the lock.
       */
      public void append(int key, Object value) {
         this.lock.lock();

         try {
            super.append(key, value);
         } finally {
            this.lock.unlock();
         }

      }

      public void clear() {
         this.lock.lock();

         try {
            super.clear();
         } finally {
            this.lock.unlock();
         }

      }

      public void delete(int key) {
         this.lock.lock();

         try {
            super.delete(key);
         } finally {
            this.lock.unlock();
         }

      }

      /**
       * Returns a negative number when the key is absent.
       */
      public int indexOfKey(int key) {
         this.lock.lock();

         int index;
         try {
            index = super.indexOfKey(key);
         } finally {
            this.lock.unlock();
         }

         return index;
      }

      /**
       * Matches by identity (==), not equals, and returns -1 when the value is not found.
       */
      public int indexOfValue(Object value) {
         this.lock.lock();

         int index;
         try {
            index = super.indexOfValue(value);
         } finally {
            this.lock.unlock();
         }

         return index;
      }

      /**
       * Valid indices are 0..size()-1. Another thread can change the size between a size() call
       * and this one.
       */
      public int keyAt(int index) {
         this.lock.lock();

         int key;
         try {
            key = super.keyAt(index);
         } finally {
            this.lock.unlock();
         }

         return key;
      }

      public void removeAt(int index) {
         this.lock.lock();

         try {
            super.removeAt(index);
         } finally {
            this.lock.unlock();
         }

      }

      /**
       * Removes size consecutive entries, starting at index, in one locked step.
       */
      public void removeAtRange(int index, int size) {
         this.lock.lock();

         try {
            super.removeAtRange(index, size);
         } finally {
            this.lock.unlock();
         }

      }

      /**
       * Replaces the value at a position without changing its key.
       */
      public void setValueAt(int index, Object value) {
         this.lock.lock();

         try {
            super.setValueAt(index, value);
         } finally {
            this.lock.unlock();
         }

      }

      /**
       * Locked like the rest, so the count never reflects a half-finished put or delete.
       */
      public int size() {
         this.lock.lock();

         int size;
         try {
            size = super.size();
         } finally {
            this.lock.unlock();
         }

         return size;
      }

      /**
       * Built under the lock, so the text shows one consistent state.
       */
      public String toString() {
         this.lock.lock();

         String text;
         try {
            text = super.toString();
         } finally {
            this.lock.unlock();
         }

         return text;
      }

      public Object valueAt(int index) {
         this.lock.lock();

         Object value;
         try {
            value = super.valueAt(index);
         } finally {
            this.lock.unlock();
         }

         return value;
      }
   }
}
