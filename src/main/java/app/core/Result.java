/*
 * Represents an outcome as a plain Object. A success is the value itself, and a failure is that
 * value wrapped in Result.Failure. The static helpers tell the two apart with instanceof alone. No
 * success wrapper exists, so a caller must keep the raw Object and pass it back to these helpers
 * or to ResultKt.
 */
package app.core;

import java.io.Serializable;

public abstract class Result<T> implements Serializable {
   public static final Result.Companion Companion = new Result.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);

   /**
    * Returns the value unchanged, so a success costs no allocation, and only a Failure instance
    * ever marks a failure.
    */
   public static Object of(Object value) {
      return value;
   }

   /**
    * Null and any value that isn't a Failure yield null, so a null result does not mean success
    * carried a null.
    */
   public static final Throwable exceptionOrNull(Object value) {
      return value instanceof Result.Failure ? ((Result.Failure)value).exception : null;
   }

   public static final boolean isFailure(Object value) {
      return value instanceof Result.Failure;
   }

   /**
    * Null counts as success, because instanceof is false for null.
    */
   public static final boolean isSuccess(Object value) {
      return !(value instanceof Result.Failure);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }

   public static final class Failure implements Serializable {
      public final Throwable exception;

      public Failure(Throwable exception) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
         this.exception = exception;
      }

      /**
       * Two failures are equal when their exceptions are equal, and hashCode uses the same
       * exception, which keeps the two consistent.
       */
      public boolean equals(Object other) {
         return other instanceof Result.Failure && kotlin.jvm.internal.Intrinsics.areEqual(this.exception, ((Result.Failure)other).exception);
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
