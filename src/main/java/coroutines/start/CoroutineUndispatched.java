package coroutines.start;

import app.core.Result;
import app.core.ResultKt;

import continuations.ExecutionContext;
import continuations.ValueType;

import functions.Lambda2;

import intrinsics.CoroutineIntrinsics;

import jobs.CompletedExceptionally;
import jobs.JobStates;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

import probes.CoroutineProbes;

import typecheck.TypeChecks;

public abstract class CoroutineUndispatched {
   public static final void startCoroutineUndispatched(Lambda2 block, Object receiver, ValueType completion) {
      // The block receives and resumes the probed continuation, not the raw completion.
      ValueType probeCompletion = CoroutineProbes.probeCoroutineCreated(completion);
      Object result;
      try {
         ExecutionContext context = completion.getContext();
         // The thread context is installed only for the block call and is restored in finally,
         // even when the block throws.
         Object oldValue = ThreadContextKt.updateThreadContext(context, null);
         try {
            result = ((Lambda2) TypeChecks.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, probeCompletion);
         } finally {
            ThreadContextKt.restoreThreadContext(context, oldValue);
         }
      } catch (Throwable e) {
         Result.Companion companion = Result.Companion;
         probeCompletion.resumeWith(Result.of(ResultKt.createFailure(e)));
         return;
      }

      // The suspended marker means the block resumes the completion itself later, so resuming here
      // would deliver twice.
      if (result != CoroutineIntrinsics.getCoroutineSuspended()) {
         Result.Companion companion = Result.Companion;
         probeCompletion.resumeWith(Result.of(result));
      }
   }

   public static final Object startUndispatchedOrReturn(ScopeCoroutine scope, Object receiver, Lambda2 block) {
      Object result;
      try {
         result = ((Lambda2) TypeChecks.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
      } catch (Throwable e) {
         // Exceptions become a CompletedExceptionally state so they take the same completion path
         // as normal results.
         result = new CompletedExceptionally(e, false, 2, null);
      }

      if (result == CoroutineIntrinsics.getCoroutineSuspended()) {
         return CoroutineIntrinsics.getCoroutineSuspended();
      } else {
         Object state = scope.makeCompletingOnce$kotlinx_coroutines_core(result);
         // Children are still running: the caller suspends and the scope delivers the final result
         // later.
         if (state == JobStates.COMPLETING_WAITING_CHILDREN) {
            return CoroutineIntrinsics.getCoroutineSuspended();
         }
         if (state instanceof CompletedExceptionally) {
            // A failed final state is rethrown to the caller rather than returned.
            throw sneakyThrow(((CompletedExceptionally) state).cause);
         }
         return JobStates.unboxState(state);
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
