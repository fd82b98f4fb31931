package coroutines.start;

import app.core.Result;
import app.core.ResultKt;
import app.core.UnitValue;

import continuations.ValueType;

import functions.Lambda1;
import functions.Lambda2;

import intrinsics.CoroutineIntrinsics;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStarter {
    private static final void resumeWithException(ValueType completion, Throwable exception) {
        Result.Companion companion = Result.Companion;
        // The completion is told of the failure first, then the same throwable is rethrown so the
        // caller sees it too.
        completion.resumeWith(Result.of(ResultKt.createFailure(exception)));
        throw sneakyThrow(exception);
    }

    public static final void startCoroutineCancellable(Lambda2 block, Object receiver, ValueType completion, Lambda1 onCancellation) {
        try {
            // Creating, intercepting and resuming all sit inside the try, so a failure in any step
            // reaches the completion.
            ValueType intercepted = CoroutineIntrinsics.intercepted(
                    CoroutineIntrinsics.createCoroutineUnintercepted(block, receiver, completion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Result.of(UnitValue.INSTANCE), onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Default-argument bridge: bit 4 of the mask means onCancellation was omitted.
    public static void startCoroutineCancellable(Lambda2 block, Object receiver, ValueType completion, Lambda1 onCancellation, int mask, Object marker) {
        // When the mask has value 4 set, any onCancellation passed in is dropped; marker is never
        // read.
        startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    public static final void resumeCancellable(ValueType continuation, ValueType completion) {
        try {
            ValueType intercepted = CoroutineIntrinsics.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            // Unlike the overload above, this passes no onCancellation handler.
            DispatchedContinuationKt.resumeCancellableWith$default(intercepted, Result.of(UnitValue.INSTANCE), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape without a throws clause; the return
        // type only lets callers write throw.
        throw (T) thrown;
    }
}
