/*
 * Creates and unwraps failures for Result. failure wraps a non-null throwable in Result.Failure.
 * getThrowOrThrow throws the wrapped throwable for a failure and returns quietly for any other
 * value, using rethrow so checked throwables pass through without a throws clause.
 */
package app.core;

public abstract class ResultKt {
   public static final Object failure(Throwable exception) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
      return new Result.Failure(exception);
   }

   public static final void getThrowOrThrow(Object value) {
      if (value instanceof Result.Failure) {
         // rethrow never returns normally, and the leading throw only makes this statement end the
         // method's control flow.
         throw rethrow(((Result.Failure)value).exception);
      }
   }

   // Throws a checked throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
