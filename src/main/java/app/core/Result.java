package app.core;

import java.io.Serializable;

public abstract class Result<T> implements Serializable {
   public static final Result.Companion Companion = new Result.Companion((d5.g_2)null);

   /**
    * Successes are stored bare and only failures are wrapped in Failure. Any non-Failure value,
    * null included, counts as success.
    */
   public static Object of(Object value) {
      return value;
   }

   public static final Throwable exceptionOrNull(Object value) {
      // Returns null for every success value.
      return value instanceof Result.Failure ? ((Result.Failure)value).exception : null;
   }

   public static final boolean isFailure(Object value) {
      return value instanceof Result.Failure;
   }

   public static final boolean isSuccess(Object value) {
      return !(value instanceof Result.Failure);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(d5.g_2 marker) {
         this();
      }
   }

   public static final class Failure implements Serializable {
      public final Throwable exception;

      public Failure(Throwable exception) {
         d5.i_2.e(exception, "exception");
         this.exception = exception;
      }

      public boolean equals(Object other) {
         // Two failures are equal only when their exceptions compare equal.
         return other instanceof Result.Failure && d5.i_2.a(this.exception, ((Result.Failure)other).exception);
      }

      public int hashCode() {
         return this.exception.hashCode();
      }

      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append("Failure(");
         builder.append(this.exception);
         builder.append(')');
         return builder.toString();
      }
   }
}
