/*
 * Starts or resumes coroutines through their dispatcher in cancellable mode, with Unit as the
 * start value. When creating, intercepting or dispatching throws, the failure is passed to the
 * completion continuation and then rethrown to the caller, so both see it.
 */
package coroutines.start;

import app.core.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStarter {
    /**
     * Completion is resumed first, so the coroutine's owner is failed before the exception leaves
     * the starter.
     */
    private static final void resumeWithException(Continuation completion, Throwable exception) {
        completion.resumeWith(Result.of(ResultKt.createFailure(exception)));
        throw sneakyThrow(exception);
    }

    /**
     * Builds the coroutine from the two-argument block and its receiver, then intercepts it so the
     * context's dispatcher runs it. The optional onCancellation is passed on to the cancellable
     * resume.
     */
    public static final void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(
                    IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Result.of(Unit.INSTANCE), onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Default-argument bridge: bit 4 of the mask means onCancellation was omitted.
    public static void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // With mask 4 the onCancellation argument becomes null; with mask 0 it passes through
        // unchanged.
        startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    public static final void resumeCancellable(Continuation continuation, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Result.of(Unit.INSTANCE), null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets a checked exception escape undeclared; the RuntimeException return
        // type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
