/*
 * Runs a suspending block at once in the calling thread instead of dispatching it, then routes its
 * outcome. One entry point resumes a completion continuation with the value or the failure. The
 * other completes a scope coroutine and returns its result, or the suspension marker, straight to
 * the caller.
 */
package coroutines.start;

import app.core.Result;
import kotlin.ResultKt;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.internal.TypeIntrinsics;

public abstract class CoroutineUndispatched {
   public static final void startCoroutineUndispatched(Function2 block, Object receiver, Continuation completion) {
      // The debug probe wraps completion; this wrapped continuation is both handed to the block
      // and resumed here.
      Continuation probeCompletion = DebugProbesKt.probeCoroutineCreated(completion);
      Object result;
      try {
         CoroutineContext context = completion.getContext();
         // The coroutine's thread context elements are installed for the call and restored in
         // finally, even when the block throws.
         Object oldValue = ThreadContextKt.updateThreadContext(context, null);
         try {
            result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, probeCompletion);
         } finally {
            ThreadContextKt.restoreThreadContext(context, oldValue);
         }
      } catch (Throwable e) {
         // Unlike the dispatched starter, the failure goes only to the completion and is not
         // rethrown.
         probeCompletion.resumeWith(Result.of(ResultKt.createFailure(e)));
         return;
      }

      // A suspended block resumes the completion itself later, so only an immediate value is
      // delivered here.
      if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         probeCompletion.resumeWith(Result.of(result));
      }
   }

   public static final Object startUndispatchedOrReturn(ScopeCoroutine scope, Object receiver, Function2 block) {
      Object result;
      try {
         result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
      } catch (Throwable e) {
         result = new CompletedExceptionally(e, false);
      }

      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return IntrinsicsKt.getCOROUTINE_SUSPENDED();
      } else {
         // Because a throwing block became CompletedExceptionally above, value and failure both
         // pass through makeCompletingOnce. While children still run, the caller gets the
         // suspension marker; a failed state rethrows its cause; otherwise the unboxed value is
         // returned.
         Object state = scope.makeCompletingOnce$kotlinx_coroutines_core(result);
         if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
         }
         if (state instanceof CompletedExceptionally) {
            throw sneakyThrow(((CompletedExceptionally) state).cause);
         }
         return JobSupportKt.unboxState(state);
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
